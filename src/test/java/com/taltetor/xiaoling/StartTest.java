/*
 * Follows the launch path from the launcher entry through the welcome screen to the web screen,
 * and checks which page the web screen loads. loadedPage is shared by both tests. It builds the
 * web screen from an intent, expects a JavaScript call as the first load, lets 200 ms of
 * main-looper time pass and returns the page loaded by then. The page comes from the url extra,
 * else from the saved index address, else from the default.
 */
package com.taltetor.xiaoling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.taltetor.xiaoling.util.PreferenceUtils;
import com.taltetor.xiaoling.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app from its launcher entry to the loaded page; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    public static String loadedPage(Intent intent) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // The script call goes out first; the real page follows on a delayed main-thread message.
        assertEquals("javascript:backAwaken()", shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void launcherOpensWebShellAfterTwoSeconds() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.taltetor.xiaoling");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // Nothing starts before the delay has passed.
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        String page = loadedPage(next);
        // Printed so that a run from the command line shows where the app ended up.
        System.out.println("WelcomeActivity -> WebViewActivity, page loaded: " + page);
        assertEquals("https://m.shop-app.example/", page);
    }

    @Test
    public void pageComesFromExtraElseSavedIndexElseDefault() {
        // Stored under savedIndexUrl, this address is used when the intent has no url extra.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "savedIndexUrl", "https://saved.example/");
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        assertEquals("https://saved.example/", loadedPage(plain));
        // A url extra takes precedence over the saved address.
        assertEquals("https://extra.example/", loadedPage(new Intent(plain).putExtra("url", "https://extra.example/")));
    }
}
