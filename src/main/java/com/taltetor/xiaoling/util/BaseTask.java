/*
 * Runs one piece of work off the main thread and delivers its outcome on the activity's main
 * thread. execute starts a fresh thread for runTask, and its result or exception is then posted
 * through the activity. There onSuccess gets the result, and onError gets an exception thrown by
 * either runTask or onSuccess.
 */
package com.taltetor.xiaoling.util;

import android.app.Activity;

/**
 * runTask() runs on a background thread; onSuccess or onError then runs on the main thread.
 */
public abstract class BaseTask<T> {

    protected Activity context;

    protected BaseTask(Activity activity) {
        this.context = activity;
    }

    public abstract T runTask() throws Exception;

    public abstract void onSuccess(T result) throws Exception;

    /**
     * Default handling shows the exception's message as a short toast; subclasses may override it.
     */
    protected void onError(Exception ex) throws RuntimeException {
        CommonUtils.showToast(context, ex.getMessage());
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = runTask();
                } catch (Exception e) {
                    error = e;
                }
                // Copies into final locals, since the inner Runnable can only capture variables
                // that are never reassigned.
                final T finalResult = result;
                final Exception finalError = error;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed runTask skips onSuccess entirely.
                        if (finalError != null) {
                            onError(finalError);
                            return;
                        }
                        try {
                            onSuccess(finalResult);
                        } catch (Exception e) {
                            onError(e);
                        }
                    }
                });
            }
        }).start();
    }
}
