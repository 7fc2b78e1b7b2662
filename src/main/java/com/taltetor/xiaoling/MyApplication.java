/*
 * Application subclass that keeps the default startup; HttpClientImpl casts to it.
 */
package com.taltetor.xiaoling;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
