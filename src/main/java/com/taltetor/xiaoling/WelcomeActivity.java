/*
 * Splash screen that waits 2000 ms on a main-thread Handler, then opens the web screen and closes
 * itself.
 */
package com.taltetor.xiaoling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.taltetor.xiaoling.web.WebViewActivity;

public class WelcomeActivity extends BaseFragmentActivity {

    private Handler handler;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initData() {
        // The handler is kept in a field so onDestroy can remove the pending runnable.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                startActivity(intent);
                // Finishing here means pressing back on the web screen does not return to the
                // splash.
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen early cancels the pending start of the web screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }
}
