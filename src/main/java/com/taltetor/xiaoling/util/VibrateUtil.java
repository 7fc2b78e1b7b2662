/*
 * Vibrates the device once for the given number of milliseconds through the system vibrator
 * service.
 */
package com.taltetor.xiaoling.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
