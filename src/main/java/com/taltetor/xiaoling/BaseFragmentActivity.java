/*
 * Template for the app's screens: onCreate fixes one set-up sequence, and each subclass supplies
 * the five abstract steps, which run once per creation in the order called there.
 */
package com.taltetor.xiaoling;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: onCreate runs the set-up steps in this order.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set to this before any step runs, so every step can use it as a Context.
     */
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initContentView();
        initData();
        initTitle();
        // Only this step gets the saved state, which is null on a fresh start.
        initView(savedInstanceState);
        initListener();
    }

    protected abstract void initContentView();

    protected abstract void initData();

    protected abstract void initTitle();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initListener();
}
