/*
 * Sends the user from the given activity to the system's details page for this app, where its
 * permissions can be changed.
 */
package com.taltetor.xiaoling.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's settings page, where the user grants its permissions.
 */
public class PermissionPageUtils {

    private Activity activity;

    public PermissionPageUtils(Activity activity) {
        this.activity = activity;
    }

    public void jumpPermissionPage() {
        // The package: URI picks which app's details page the settings screen shows.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
