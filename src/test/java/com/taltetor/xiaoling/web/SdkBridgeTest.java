/*
 * Checks the web screen's JavaScript bridge calls that hand text to two messaging apps and report
 * the device location to the page. start builds the web screen, takes the bridge registered as
 * androidToJs and calls agreeSecret. Each test then calls one bridge method and inspects the
 * intent started, the page loaded or the toast shown.
 */
package com.taltetor.xiaoling.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.taltetor.xiaoling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The bridge's WeChat, WeWork and location calls, after agreeSecret registered the APIs. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WebViewActivity activity;
    private WebView webView;
    private WebViewActivity.AndroidtoJs bridge;

    private void start() {
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        bridge = (WebViewActivity.AndroidtoJs) shadowOf(webView).getJavascriptInterface("androidToJs");
        bridge.agreeSecret();
        // Lets the work posted by agreeSecret run before any test calls the bridge.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textGoesToWeChatThroughItsSdk() throws Exception {
        // The SDK checks the installed app's signature, so the SDK's own expected value is read by
        // reflection and given to a fake package.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        start();
        // With that package installed, the SDK starts the app's activity with the text in an
        // extra.
        bridge.sendTextContent("hi");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("hi", sent.getExtras().getString("_wxtextobject_text"));
    }

    @Test
    public void textGoesToWeWorkByIntent() {
        start();
        // This app is reached by a plain share intent aimed at its package.
        bridge.sendWWKTextContent("hi");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.wework", sent.getPackage());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void locationReachesPageWhenGrantedElseToast() {
        start();
        // Grants location to the app itself; the test still answers the activity's permission
        // request by hand below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An enabled provider with a last known fix gives the bridge the position 31.5, 120.25 to
        // report.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        bridge.baiduLocation();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // The extra-commands permission is a normal one, granted even when the user denies location.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted, denied, denied});
        assertEquals("抱歉，您不同意位置权限使用申请", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted, granted, granted});
        // addrStr is the text null, not a JSON null, and the same message also shows as a toast.
        String msg = "{\"lat\":31.5,\"lng\":120.25,\"addrStr\":\"null\"}";
        assertEquals("javascript:getLocationSuccess('" + msg + "')", shadowOf(webView).getLastLoadedUrl());
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }
}
