/*
 * Drives WebViewActivity under Robolectric the way Android would start it, and checks only what
 * the activity hands back to the outside. Each test first calls start, which builds the activity
 * with a url extra and keeps its WebView and the object the activity exposed to page JavaScript.
 * The test then fires links, back presses, broadcasts, bridge calls or file-chooser callbacks. It
 * reads the results from shadows: loaded URLs (including javascript: calls back into the page),
 * started intents, status bar color, preferences, toasts and killed processes. Work the activity
 * posts to the main looper only runs when a test idles it, so every check that depends on it
 * follows idle or lastUrl.
 */
package com.taltetor.xiaoling.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltetor.xiaoling.R;
import com.taltetor.xiaoling.StartTest;
import com.taltetor.xiaoling.util.Config;
import com.taltetor.xiaoling.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

/** The web shell, run through WebViewActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Set by start, so it stays null in a test that never calls start.
     */
    private WebViewActivity activity;
    private WebView webView;
    /**
     * The object the activity registered with addJavascriptInterface under the name androidToJs.
     * Calling its methods directly does what page JavaScript calling them would do.
     */
    private WebViewActivity.AndroidtoJs bridge;

    /**
     * setup runs create, start and resume, so the activity goes through its whole startup with the
     * url extra. Idling 200 ms afterwards lets main-looper tasks posted during startup run before
     * the test looks at anything.
     */
    private void start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView);
        bridge = (WebViewActivity.AndroidtoJs) shadowOf(webView).getJavascriptInterface("androidToJs");
        idle(200);
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due by then. With
     * 0, only tasks that are already due run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles first so that a loadUrl still queued on the main looper is recorded. The shadow keeps
     * the latest loadUrl argument, and javascript: calls count as loads too.
     */
    private String lastUrl() {
        idle(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Takes the next intent from the shadow's queue of started activities, oldest first. Each
     * intent is returned once, and null comes back when the queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes the same consent flag that bridge.agreeSecret is shown to store below, so the
     * activity starts as if the user had already agreed.
     */
    private void agreeSecret() {
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "agreeSecret", 1);
    }

    @Test
    public void linksDialOpenNewWindowAndSslErrorsCancel() {
        agreeSecret();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // Only create runs here, with no url extra. Even so, its client returns false for an https
        // link, so the WebView loads that link itself.
        WebView first = Robolectric.buildActivity(WebViewActivity.class, intent).create().get().findViewById(R.id.webView);
        assertFalse(shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "https://m.shop-app.example/a"));
        start(Config.NEW_WINDOW_PAGE_URL);
        // The page may mix https and http resources, in compatibility mode.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A tel: link is taken over: the client returns true and starts ACTION_VIEW with the
        // number unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // While the page is Config.NEW_WINDOW_PAGE_URL, an https link is not loaded in place. It
        // starts a new WebViewActivity with the link as its url extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.shop-app.example/item"));
        Intent window = nextStarted();
        assertEquals(WebViewActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("https://m.shop-app.example/item", window.getStringExtra("url"));
        // Once the view has moved to another URL, the same link loads in place. The new-window
        // choice therefore depends on the current URL, not on the link.
        webView.loadUrl("https://m.shop-app.example/other");
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.shop-app.example/item"));
        // Shadow.newInstanceOf builds the handler without running a real constructor. The client
        // cancels even when given a null SslError, so the page fails to load rather than going on.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(webView, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void backKeyIsSwallowedGoesBackOrAsksAgain() {
        start("https://m.shop-app.example/");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        View chooser = activity.findViewById(R.id.rl_choosePhotoType);
        // While the photo-type chooser panel is showing, back is consumed and the WebView history
        // is left untouched.
        chooser.setVisibility(View.VISIBLE);
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        // With the panel hidden and history present, one back press gives exactly one goBack.
        chooser.setVisibility(View.GONE);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // With no history, the press shows a toast asking for a second press. The activity stays
        // open, so a single press never finishes it.
        shadowOf(webView).setCanGoBack(false);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void broadcastsSetTitleColorCallPageAndRing() {
        start("https://m.shop-app.example/");
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        // Keeps the shadow of the MediaPlayer the activity creates, so the test can check its
        // state and data source afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        DataSource sound = DataSource.toDataSource("android.resource://com.taltetor.xiaoling/" + R.raw.sound_appointment);
        // ShadowMediaPlayer only accepts data sources it has media info for, so the raw sound
        // resource is registered here with a 200 ms duration.
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(200, 0));
        activity.sendBroadcast(new Intent("com.taltetor.xiaoling.changeTitleColor").putExtra("color", "#FF0000"));
        // The apostrophe in the extra is there to check the escaping shown below.
        activity.sendBroadcast(new Intent("com.taltetor.xiaoling.jpushDataStr").putExtra("extra", "it's"));
        activity.sendBroadcast(new Intent("com.taltetor.xiaoling.rowtone")
                .putExtra("rowtoneType", "SERVICE_APPOINTMENT"));
        // Runs the receivers for the three broadcasts sent above.
        idle(0);
        // The color extra #FF0000 ends up as Color.RED on the status bar.
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        // The push data is not loaded straight away: after idle(0) the last load is still the
        // start page.
        assertEquals("https://m.shop-app.example/", lastUrl());
        idle(2000);
        // After 2 s the data reaches setJpushDataStr with the quote escaped, so "it's" becomes
        // 'it\'s' and the JavaScript string stays closed.
        assertEquals("javascript:setJpushDataStr('it\\'s')", lastUrl());
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
        assertEquals(sound, played[0].getDataSource());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The SERVICE_APPOINTMENT ring also vibrates, for 2000 ms.
        assertEquals(2000L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void bridgeCallsBackWithValues() {
        // Stored before start so that getPushId has a registration ID to report.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "registrationID", "reg1");
        start("https://m.shop-app.example/");
        // Each getter answers by loading a javascript: URL that calls a page function with the
        // value in single quotes.
        bridge.showIndexUrl();
        assertEquals("javascript:showIndexUrl('https://m.shop-app.example/')", lastUrl());
        bridge.getPushId();
        assertEquals("javascript:setPushId('reg1')", lastUrl());
        bridge.getAppBrand();
        assertEquals("javascript:setAppBrand('xiaoling')", lastUrl());
        bridge.showVersion();
        assertEquals("javascript:setVersion('1.0')", lastUrl());
        bridge.getShowSecret();
        // Before any consent the page is told '1'. Compare the '0' it gets after agreeSecret in
        // the next test.
        assertEquals("javascript:setShowSecret('1')", lastUrl());
    }

    @Test
    public void agreeSecretSavesPrefsAndSetsUpClient() {
        start("https://m.shop-app.example/");
        // Consent from the page writes showSecret 0 and agreeSecret 1, and sets up a client that
        // takes over tel: links. idle(0) lets any part of that which is posted to the main looper
        // run.
        bridge.agreeSecret();
        idle(0);
        assertEquals(0, PreferenceUtils.getInt(activity, "showSecret", 1));
        assertEquals(1, PreferenceUtils.getInt(activity, "agreeSecret", 0));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:1"));
        bridge.getShowSecret();
        assertEquals("javascript:setShowSecret('0')", lastUrl());
    }

    @Test
    public void bridgeStartsSmsSettingsAndBroadcastsTitleColor() {
        start("https://m.shop-app.example/");
        bridge.sendMsg("10086", "hello");
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number becomes an smsto: URI and the text goes in the sms_body extra.
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        bridge.jumpPermissionPage();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Opens this app's own details page in system settings.
        assertEquals("package:com.taltetor.xiaoling", settings.getDataString());
        bridge.titleColor("#00FF00");
        idle(0);
        assertEquals(Color.GREEN, activity.getWindow().getStatusBarColor());
        // An empty color is ignored, so the bar keeps the green set just before.
        bridge.titleColor("");
        idle(0);
        assertEquals(Color.GREEN, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void saveImageWritesPngToCameraFolderOnceWriteIsGranted() throws Exception {
        start("https://m.shop-app.example/");
        // The bytes only need to survive the base64 round trip unchanged; the saved file is
        // compared with them byte for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
        // Sent as a data URL. Since write permission is not granted yet, the activity first asks
        // for WRITE_EXTERNAL_STORAGE.
        bridge.saveImage("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The permission is granted in the shadow application before the result is delivered, so a
        // permission check inside the callback also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting storage leaves the agreeCamera preference at 0.
        assertEquals(0, PreferenceUtils.getInt(activity, "agreeCamera", 0));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        // Exactly one file appears under DCIM/Camera in external storage, and it holds the decoded
        // bytes.
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
        assertEquals("javascript:isSaveImageSuccess('1')", lastUrl());
        assertEquals("图片已保存在相册中", ShadowToast.getTextOfLatestToast());
        // get(0) relies on the media-scan broadcast for the saved file being the first broadcast
        // in this test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void changeIndexUrlIsLoadedOnNextStartAndCloseAppEndsProcess() {
        start("https://m.shop-app.example/");
        // Changing the index URL kills the process, which ShadowProcess records by pid, and stores
        // the URL. From then on, an intent without a url extra leads StartTest.loadedPage to that
        // URL.
        bridge.changeIndexUrl("https://new.example/");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("https://new.example/",
                StartTest.loadedPage(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)));
        // Clears the kill record so the closeApp check cannot pass because of the earlier kill.
        ShadowProcess.clearKilledProcesses();
        bridge.closeApp();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void fileUploadChoosesPhotoOrTakesOne() throws Exception {
        start("https://m.shop-app.example/");
        // One-slot arrays let the lambdas store their results where the test can read them
        // afterwards.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View chooser = activity.findViewById(R.id.rl_choosePhotoType);
        assertEquals(View.GONE, chooser.getVisibility());
        // Without capture, the panel for choosing the photo type appears and nothing is started
        // yet.
        chrome.onShowFileChooser(webView, callback, new Params(false));
        assertEquals(View.VISIBLE, chooser.getVisibility());
        activity.findViewById(R.id.tv_choosePhoto).performClick();
        assertEquals(View.GONE, chooser.getVisibility());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, pick.requestCode);
        Intent picker = pick.intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        // receiveResult delivers the result to the activity under that request. The picked URI
        // reaches the callback as a one-element array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, got[0]);

        // With capture enabled, the panel is skipped and the camera starts directly, with request
        // code 30000.
        chrome.onShowFileChooser(webView, callback, new Params(true));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(30000, capture.requestCode);
        Intent camera = capture.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data intent, so the callback gets the EXTRA_OUTPUT URI that the
        // activity put into the capture intent.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), got[0][0]);

        Uri[] old = new Uri[1];
        ValueCallback<Uri> oldCallback = value -> old[0] = value;
        // WebChromeClient does not declare this single-Uri openFileChooser, so it is called
        // through reflection. getMethod only finds it if the client's class declares it public.
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        openFileChooser.setAccessible(true);
        openFileChooser.invoke(chrome, oldCallback, "image/*", "");
        camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), old[0]);
    }

    private static class Params extends WebChromeClient.FileChooserParams {
        private final boolean capture;

        Params(boolean capture) {
            this.capture = capture;
        }

        @Override
        public boolean isCaptureEnabled() {
            return capture;
        }

        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
