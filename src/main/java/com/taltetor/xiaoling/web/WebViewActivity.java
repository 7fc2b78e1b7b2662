/*
 * Runs the app as one full-screen WebView page and gives that page a JavaScript bridge,
 * AndroidtoJs, for native features: QR scanning, WeChat and WeCom text sharing, SMS, Baidu
 * location, saving images, file upload and process restart. Native results go back to the page by
 * loading "javascript:" URLs that call functions the page defines, such as setScanCode, setPushId
 * or isSaveImageSuccess. Most of these loads are posted to the WebView's thread. initListener uses
 * the webView set in initView and the indexUrl set in initData. The SDKs and the custom
 * WebViewClient start only once the agreeSecret preference is 1. Numeric request codes link each
 * request to its handler: permission codes 1, 2, 2222 and 3333, and activity codes 10000, 30000,
 * 11000 and 11001.
 */
package com.taltetor.xiaoling.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWBaseMessage;
import com.tencent.wework.api.model.WWMediaText;
import com.taltetor.xiaoling.BaseFragmentActivity;
import com.taltetor.xiaoling.R;
import com.taltetor.xiaoling.barcodescanner.CaptureActivity;
import com.taltetor.xiaoling.util.CommonUtils;
import com.taltetor.xiaoling.util.Config;
import com.taltetor.xiaoling.util.PermissionPageUtils;
import com.taltetor.xiaoling.util.PreferenceUtils;
import com.taltetor.xiaoling.util.VibrateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

public class WebViewActivity extends BaseFragmentActivity {
    private WebView webView;
    private AppBroadcastReceiver receiver;
    private IntentFilter receiverFilter;
    private IWXAPI wxApi;
    /**
     * Passed both to createWXAPI and to registerApp in initSdkAndWebClient, so the two calls
     * always use the same ID.
     */
    private String wxAppId = "YOUR_WECHAT_APP_ID";
    /**
     * Stays null until initSdkAndWebClient runs. That happens only after agreeSecret is 1, either
     * from a stored preference or from the page calling agreeSecret.
     */
    private IWWAPI wwApi;

    private RelativeLayout chooseTypeLayout;
    private TextView takePhotoView;

    /**
     * Pending upload callback for the Lollipop+ file chooser. It is set in onShowFileChooser and
     * cleared after handleFileChooserResult delivers a result.
     */
    private ValueCallback<Uri[]> filesCallback;
    private ValueCallback<Uri> singleFileCallback;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast instead of exiting.
     */
    private long lastBackPressTime;
    /**
     * Pending single-Uri upload callback for the older openFileChooser overloads. onActivityResult
     * answers it directly and then sets it to null.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * URL loaded at startup. initData fills it from the "url" extra or from the saved preference,
     * and initListener falls back to the default address if it is still null.
     */
    private String indexUrl;
    /**
     * Path of the file the camera was last told to write. It is the result when the camera returns
     * RESULT_OK with no Intent.
     */
    private String photoPath = "";
    /**
     * Base64 image kept while storage permission request 3333 is open. onRequestPermissionsResult
     * saves it if the permission is granted.
     */
    private String pendingImage;
    /**
     * True between onPageStarted and onPageFinished of the client installed in
     * initSdkAndWebClient.
     */
    private boolean pageLoading;
    /**
     * Created only when location permission request 2222 is granted. LocationCallback stops it
     * after the first fix.
     */
    public LocationClient locationClient = null;
    private LocationCallback locationListener = new LocationCallback();

    /**
     * Exposed to page scripts as "androidToJs". Its methods run on a WebView bridge thread, not
     * the UI thread, so every call back into webView is wrapped in webView.post.
     */
    public class AndroidtoJs {

        @JavascriptInterface
        public void showIndexUrl() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Sends the current start URL back by calling the page's showIndexUrl
                    // function.
                    webView.loadUrl("javascript:showIndexUrl('" + indexUrl + "')");
                }
            });
        }

        @JavascriptInterface
        public void getPushId() {
            // Reads the stored "registrationID". If none is stored, the page gets an empty string.
            final String pushId = PreferenceUtils.getString(WebViewActivity.this,
                    "registrationID", "");

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setPushId('" + pushId + "')");
                }
            });
        }


        @JavascriptInterface
        public void getAppBrand() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The brand value is a fixed literal, not read from resources or preferences.
                    webView.loadUrl("javascript:setAppBrand('xiaoling')");
                }
            });
        }

        @JavascriptInterface
        public void sendMsg(String number, String message) {
            // Only opens the system SMS composer with the number and text filled in. The user
            // still sends the message.
            sendSmsMessage(number, message);
        }

        @JavascriptInterface
        public void sendFav(String text) {
            // The scene constant picks the target: favourites here, timeline and chat session in
            // the next two methods. The text and sending are the same in all three.
            shareTextToWx(SendMessageToWX.Req.WXSceneFavorite, text);
        }

        @JavascriptInterface
        public void sendTimeLine(String text) {
            shareTextToWx(SendMessageToWX.Req.WXSceneTimeline, text);
        }

        @JavascriptInterface
        public void sendTextContent(String text) {
            shareTextToWx(SendMessageToWX.Req.WXSceneSession, text);
        }

        @JavascriptInterface
        public void sendWWKTextContent(String text) {
            // Wraps the text as a WeCom media text with fixed app and agent IDs and hands it to
            // wwApi, which initSdkAndWebClient must have created first.
            WWBaseMessage message = new WWMediaText(text);
            message.appId = "YOUR_WEWORK_CORP_ID";
            message.agentId = "YOUR_WEWORK_AGENT_ID";
            wwApi.sendMessage(message);// 发送给企业微信
        }

        @JavascriptInterface
        public void share(String text) {


        }

        @JavascriptInterface
        public void address(String arg0, String arg1, String arg2) {
            Set<String> set = new TreeSet<String>();
            set.add(arg0);
            set.add(arg1);
            set.add(arg2);
        }

        // 改变最新状态栏颜色
        @JavascriptInterface
        public void titleColor(String data) {

            // The colour goes out as a broadcast, so the window change happens in
            // AppBroadcastReceiver.onReceive on the main thread, not on this bridge thread.
            Intent mIntent = new Intent();
            mIntent.setAction("com.taltetor.xiaoling.changeTitleColor");
            mIntent.putExtra("color", data);
            sendBroadcast(mIntent);
        }

        // 扫一扫
        @JavascriptInterface
        public void scanCode() {
            // "agreeCamera" is 0 until a camera grant is recorded. On first use this shows a
            // consent dialog, then re-reads the flag, finds it still 0 (showing a dialog does not
            // block), and returns. Scanning then continues in onRequestPermissionsResult with code
            // 1.
            int agreeCamera = PreferenceUtils.getInt(WebViewActivity.this,
                    "agreeCamera", 0);
            if (agreeCamera == 0) {
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage("扫一扫功能，需要向您申请使用摄像头权限")
                        .setNegativeButton("不同意",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d,
                                                        int which) {
                                        Toast.makeText(WebViewActivity.this,
                                                "抱歉，您不同意摄像头权限使用申请",
                                                Toast.LENGTH_SHORT).show();
                                        d.dismiss();
                                    }
                                }).setPositiveButton("同意",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface d,
                                                int which) {
                                ActivityCompat.requestPermissions(
                                        WebViewActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        1);

                                d.dismiss();
                            }
                        }).create().show();
            }
            // Re-reading after the dialog only changes the outcome when the flag was already 1. In
            // that case the dialog was never shown.
            agreeCamera = PreferenceUtils.getInt(WebViewActivity.this,
                    "agreeCamera", 0);
            if (agreeCamera == 0) {
                return;
            }
            // If the camera cannot be opened, camera permission is requested again under code 1. A
            // grant for that code also starts the scanner from onRequestPermissionsResult.
            if (!isCameraAvailable()) {
                ActivityCompat.requestPermissions(WebViewActivity.this,
                        new String[]{Manifest.permission.CAMERA}, 1);
            }

            // The scanner starts after 300 ms under request code 11000. onActivityResult passes
            // its barcode to setScanCode.
            new Handler().postDelayed(new Runnable() { //使用handler的postDelayed实现延时跳转
                public void run() {
                    Intent it = new Intent(WebViewActivity.this,
                            CaptureActivity.class);
                    startActivityForResult(it, 11000);
                }
            }, 300);
        }

        // 扫一扫支付
        @JavascriptInterface
        public void payScanCode() {
            // Same flow as scanCode, but it uses permission code 2 and scan request code 11001, so
            // the result goes to setPayScanCode instead.
            int agreeCamera = PreferenceUtils.getInt(WebViewActivity.this,
                    "agreeCamera", 0);
            if (agreeCamera == 0) {
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage("扫一扫支付功能，需要向您申请使用摄像头权限")
                        .setNegativeButton("不同意",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d,
                                                        int which) {
                                        Toast.makeText(WebViewActivity.this,
                                                "抱歉，您不同意摄像头权限使用申请",
                                                Toast.LENGTH_SHORT).show();
                                        d.dismiss();
                                    }
                                }).setPositiveButton("同意",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface d,
                                                int which) {
                                ActivityCompat.requestPermissions(
                                        WebViewActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        2);
                                d.dismiss();
                            }
                        }).create().show();
            }
            agreeCamera = PreferenceUtils.getInt(WebViewActivity.this,
                    "agreeCamera", 0);
            if (agreeCamera == 0) {
                return;
            }
            if (!isCameraAvailable()) {
                ActivityCompat.requestPermissions(WebViewActivity.this,
                        new String[]{Manifest.permission.CAMERA}, 2);
            }

            new Handler().postDelayed(new Runnable() { //使用handler的postDelayed实现延时跳转
                public void run() {
                    Intent it = new Intent(WebViewActivity.this,
                            CaptureActivity.class);
                    startActivityForResult(it, 11001);
                }
            }, 300);
        }

        // save image
        @JavascriptInterface
        public void saveImage(final String base64image) {

            //  检测是否有写的权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime storage permission exists only from Android 6.0. Below that the image is
                // saved at once.
                if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Only one pending image is kept. A second call before the permission result
                    // replaces the first.
                    pendingImage = base64image; // 获准后保存
                    ActivityCompat.requestPermissions(
                            WebViewActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            3333);
                } else {
                    notifyImageSaved(base64image);
                }
            } else {
                // 6.0以下版本直接保存
                notifyImageSaved(base64image);
            }


        }

        @JavascriptInterface
        public void closeApp() {
            // Kills the whole process right away, without finishing the activity or running
            // onDestroy.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @JavascriptInterface
        public void changeIndexUrl(String url) {
            // The URL is saved first and the process is then killed. On the next launch without
            // extras, initData reads "savedIndexUrl" and loads it.
            PreferenceUtils.putString(WebViewActivity.this,
                    "savedIndexUrl", url);
            android.os.Process.killProcess(android.os.Process.myPid());

        }

        @JavascriptInterface
        public void showVersion() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // getAppVersion returns an empty string on any failure, so the page always
                    // gets a string.
                    String str = getAppVersion(WebViewActivity.this);
                    webView.loadUrl("javascript:setVersion('" + str + "')");

                }
            });
        }

        @JavascriptInterface
        public void jumpPermissionPage() {
            // PermissionPageUtils opens the settings page where the user can change this app's
            // permissions.
            PermissionPageUtils permissionHelper = new PermissionPageUtils(WebViewActivity.this);
            permissionHelper.jumpPermissionPage();
        }

        @JavascriptInterface
        public void baiduLocation() {
            //动态获取定位权限
            String[] locationPermissions = {Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            // Only asks for permission. The location fix starts in onRequestPermissionsResult
            // under code 2222, which checks the third entry of this array.
            ActivityCompat.requestPermissions(WebViewActivity.this, locationPermissions, 2222);
        }

        @JavascriptInterface
        public void getShowSecret() {
            // Defaults to 1, so the page is told to show the privacy notice until agreeSecret
            // stores 0.
            final int showSecret = PreferenceUtils.getInt(WebViewActivity.this, "showSecret", 1);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setShowSecret('" + showSecret + "')");
                }
            });
        }

        @JavascriptInterface
        public void agreeSecret() {
            // Stores consent so the notice stays hidden and later launches run initSdkAndWebClient
            // from initListener. The SDK setup for this session is posted to the UI thread because
            // it installs a WebViewClient.
            PreferenceUtils.putInt(WebViewActivity.this, "showSecret", 0);
            PreferenceUtils.putInt(WebViewActivity.this,
                    "agreeSecret", 1); // 0 为默认未点击
            webView.post(new Runnable() {
                @Override
                public void run() {
                    initSdkAndWebClient();
                }
            });
        }

    }

    //百度定位
    public class LocationCallback extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Sends the fix to the page's getLocationSuccess as a JSON text with lat, lng and
            // addrStr, inside single quotes.
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            String addr = location.getAddrStr();
            String msg = "{\"lat\":" + lat + ",\"lng\":" + lng + ",\"addrStr\":\"" + addr + "\"}";
            webView.loadUrl("javascript:getLocationSuccess('" + msg + "')");
            System.out.println("a------------->" + msg);
            Toast.makeText(WebViewActivity.this, msg, Toast.LENGTH_LONG).show();
            // Stopping after the first callback means each granted baiduLocation request produces
            // one report.
            locationClient.stop();
        }
    }

    /**
     * 版本号
     *
     * @param context
     * @return
     */
    private String getAppVersion(Context context) {
        // Looks up the fixed package name. Both a lookup failure and an empty versionName give "".
        String version_name = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.taltetor.xiaoling", 0); // application package name
            version_name = info.versionName;
            if (TextUtils.isEmpty(version_name)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version_name;
    }

    private void initSdkAndWebClient() {
        // Asks for all of these in one system request under code 1111. onRequestPermissionsResult
        // has no branch for 1111, so the user's answers are not acted on here.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.GET_TASKS

                },
                1111);

        // The WeChat API must be created and registered before shareTextToWx can send a request.
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
        wwApi = WWAPIFactory.createWWAPI(this);
        wwApi.registerApp("YOUR_WEWORK_SCHEMA");

        // Until this runs, the page loaded by initListener uses the WebView's default client, so
        // the tel: and new-window handling below is not active yet.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with an invalid certificate is not
                // shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                // tel: links open the dialer through ACTION_VIEW instead of loading inside the
                // WebView.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    // This checks the URL of the page now shown, not the target. On the
                    // Config.NEW_WINDOW_PAGE_URL page, every link opens a new WebViewActivity
                    // whose initData reads the "url" extra. Anywhere else, returning false lets
                    // the WebView load the link itself.
                    if (Config.NEW_WINDOW_PAGE_URL.equals(WebViewActivity.this.webView.getUrl())) {
                        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        WebViewActivity.this.startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageLoading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoading = false;
            }
        });
    }

    /**
     * Opens the default camera and writes its parameters back. Any exception means the camera is
     * not usable. An opened camera is always released, so the check does not keep the device busy.
     */
    public static boolean isCameraAvailable() {
        Camera mCamera = null;
        boolean isCameraAvailable = true;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCameraAvailable = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }

        return isCameraAvailable;
    }

    /**
     * Registered in initListener for three actions: status bar colour, push payload and
     * notification tone. Because it is registered on the context, onReceive runs on the main
     * thread.
     */
    class AppBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.taltetor.xiaoling.changeTitleColor")) {

                String title_color = intent.getStringExtra("color");

                // setStatusBarColor exists only from Lollipop. The system-bar background flag must
                // be set before the colour takes effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    try {
                        window.setStatusBarColor(Color.parseColor(title_color));
                    } catch (Exception e) { // 颜色为空或无效时不改
                        e.printStackTrace();
                    }
                }

            } else if (intent.getAction().equals("com.taltetor.xiaoling.jpushDataStr")) {
                // The push payload goes to setJpushDataStr after 2 seconds, and only if it is not
                // empty. escapeJs keeps quotes and line breaks from ending the JS string early.
                new Handler().postDelayed(new Runnable() { //使用handler的postDelayed实现延时跳转
                    public void run() {
                        String daStr = intent.getStringExtra("extra");
                        if (!CommonUtils.isEmpty(daStr)) {
                            webView.loadUrl("javascript:setJpushDataStr('" + escapeJs(daStr) + "')");

                        }
                    }
                }, 2000);

            } else if (intent.getAction().equals("com.taltetor.xiaoling.rowtone")) {
                // 通知开启时才播放提示音
                int audioState = NotificationManagerCompat.from(context)
                        .areNotificationsEnabled() ? 1 : 0;
                // When notifications are on, the tone plays and the phone vibrates for 2000 ms,
                // both after a 2-second delay.
                if (audioState == 1) {
                    new Handler().postDelayed(new Runnable() { //使用handler的postDelayed实现延时跳转
                        public void run() {
                            String rowtoneType = intent.getStringExtra("rowtoneType");
                            playRingtone(rowtoneType, context);
                            VibrateUtil.vibrate(context, 2000L);
                        }
                    }, 2000);
                }
            }
        }
    }

    //发送通知播放声音；
    private void playRingtone(String rowtoneType, Context context) {
        MediaPlayer mp;
        // Maps the type to a raw sound: SERVICE_APPOINTMENT, PURCHASE_DELIVER_NOTICE and DEFAULT
        // each have their own sound, and any other value uses R.raw.sound.
        if (rowtoneType.equals("SERVICE_APPOINTMENT")) {
            mp = MediaPlayer.create(context, R.raw.sound_appointment);
        } else if (rowtoneType.equals("PURCHASE_DELIVER_NOTICE")) {
            mp = MediaPlayer.create(context, R.raw.sound_purchase);
        } else if (rowtoneType.equals("DEFAULT")) {
            mp = MediaPlayer.create(context, R.raw.sound_default);
        } else {
            mp = MediaPlayer.create(context, R.raw.sound);
        }

        // The player releases itself once playback finishes, so each notice creates one player and
        // frees it.
        try {
            mp.start();
            //释放资源
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every WebView upload request either to the camera or to the in-page picker layout. The
     * result returns through onActivityResult.
     */
    private class FileChooserClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        // For Android 5.0+
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means this class owns the callback, which must get exactly one
            // onReceiveValue. handleFileChooserResult makes that call and then clears it.
            filesCallback = filePathCallback;
            // When the page asks for capture, the camera opens directly. Otherwise
            // chooseTypeLayout lets the user pick. Its gallery option starts request 10000.
            if (fileChooserParams.isCaptureEnabled()) {
                //die interne Kamera nutzen
                startCameraCapture();
            } else {
                // den User zwischen Kamera und Galerie entscheiden lassen
                chooseTypeLayout.setVisibility(View.VISIBLE);
            }
            return true;
        }

        // For Android 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The older overloads always open the camera, whatever type is accepted. Their result
            // is delivered in the request 30000 branch of onActivityResult.
            fileCallback = uploadMsg;
            startCameraCapture();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            startCameraCapture();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            startCameraCapture();
        }
    }

    /**
     * Builds the Uri array for filesCallback. Gallery results (10000) take every ClipData item,
     * but a non-null data string replaces them with a single Uri. Camera results (30000) with no
     * Intent use photoPath. Example: three items picked with no data string give three Uris. A
     * cancelled pick gives null, which tells the WebView nothing was chosen.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {
            if (filesCallback == null) {
                return;
            }
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int j = 0; j < clipData.getItemCount(); j++) {
                        ClipData.Item item = clipData.getItemAt(j);
                        results[j] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }

            // Clearing the callback after delivery lets the next onShowFileChooser store a new
            // one.
            filesCallback.onReceiveValue(results);
            filesCallback = null;
        } else if (requestCode == 30000) {
            if (filesCallback == null) {
                return;
            }
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int j = 0; j < clipData.getItemCount(); j++) {
                            ClipData.Item item = clipData.getItemAt(j);
                            results[j] = item.getUri();
                        }
                    }

                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }

            filesCallback.onReceiveValue(results);
            filesCallback = null;
        }

    }

    private void startCameraCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = new File(Environment.getExternalStorageDirectory()
                + "/bxt_image/", System.currentTimeMillis() + ".jpg");
        if (!photoFile.exists()) {
            File f = new File(photoFile.getParent());
            f.mkdirs();
        } else if (photoFile.exists()) {
            photoFile.delete();
        }

        // Saved because camera apps given EXTRA_OUTPUT may return no Intent. onActivityResult then
        // builds the Uri from this path.
        photoPath = photoFile.getPath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(takePictureIntent, 30000);
    }

    @Override
    protected void initListener() {
        // Both options hide the picker layout. Only the gallery option starts a request, and the
        // take-photo option is itself hidden further down.
        chooseTypeLayout = findViewById(R.id.rl_choosePhotoType);
        takePhotoView = findViewById(R.id.tv_takePhoto);
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTypeLayout.setVisibility(View.GONE);
            }
        });
        TextView choosePhotoView = findViewById(R.id.tv_choosePhoto);
        choosePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTypeLayout.setVisibility(View.GONE);
                // Opens any app that can return an image, under request code 10000, which
                // onActivityResult sends to the pending upload callback.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 10000);
            }
        });

        // Dark status bar icons are set only on API levels above 23, because the check uses a
        // strict greater-than.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        takePhotoView.setVisibility(View.GONE);
        // 注册广播接收
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.taltetor.xiaoling.changeTitleColor");
        receiverFilter.addAction("com.taltetor.xiaoling.jpushDataStr");
        receiverFilter.addAction("com.taltetor.xiaoling.rowtone");

        // 越快注册越好
        receiver = new AppBroadcastReceiver();
        // Registered before the page loads so that broadcasts caused by the page, such as
        // titleColor, are caught. onDestroy unregisters it.
        this.registerReceiver(receiver, receiverFilter);

        // 初始化 WebView
        WebSettings settings = webView.getSettings(); // 声明WebSettings子类

        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // JavaScript must be on for both the bridge and the "javascript:" callbacks used
        // throughout this class to work.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(true);// 保存密码
        settings.setSaveFormData(true);// 保存表单数据

        settings.setBlockNetworkImage(false);
        // 设置在App的缓存中
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);// 开启 database storage API 功能
        settings.setTextZoom(100);// 字体缩放100%
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        webView.setVerticalScrollBarEnabled(false); // 不显示垂直滚动条
        webView.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条

        // Page scripts reach AndroidtoJs through window.androidToJs.
        webView.addJavascriptInterface(new AndroidtoJs(), "androidToJs"); // JS调用android的方法

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Covers an intent whose extras exist but have no "url" key. initData leaves indexUrl null
        // in that case.
        if (null == indexUrl) {
            indexUrl = "https://m.shop-app.example/";
        }
        // Runs before the delayed load, so the first request starts with the cookie store reset by
        // syncCookies.
        syncCookies(this, indexUrl);
        webView.setWebChromeClient(new FileChooserClient());
        // The first load waits 200 ms after setup and happens whether or not consent has been
        // given.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(indexUrl);
            }
        }, 200);


        // Without stored consent, setting up the SDK and WebViewClient waits until the page calls
        // agreeSecret through the bridge.
        int agreeSecret = PreferenceUtils.getInt(WebViewActivity.this,
                "agreeSecret", 0);
        if (agreeSecret == 1) {
            initSdkAndWebClient();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        webView = findViewById(R.id.webView);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_webview);
    }

    /**
     * 通过WXMediaMessage.IMediaObject对象构造需要发送的消息，这里以分享文本为例：
     *
     * @param flag        分享的方式
     * @param textContent 文本内容
     */
    private void shareTextToWx(int flag, String textContent) {
        // The same text is used as the message body and the description. The transaction is the
        // current time in milliseconds.
        WXTextObject textObj = new WXTextObject();
        textObj.text = textContent;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textContent;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag;
        wxApi.sendReq(req);
    }

    // 调用短信发信接口
    private void sendSmsMessage(String number, String message) {
        // smsto: with ACTION_SENDTO targets SMS apps, and sms_body fills in the message text.
        Uri uri = Uri.parse("smsto:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", message);
        startActivity(it);
    }

    // 初始化同步
    @SuppressWarnings("deprecation")
    private void syncCookies(Context context, String url) {
        // Clears every cookie on each startup, then sets a cookie for the URL that holds only a
        // path attribute of "/" and syncs it. The getCookie results are not used, and any
        // exception is ignored.
        try {
            CookieSyncManager.createInstance(context);// WebView Cookies同步
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true); // 设置可接受cookie
            cookieManager.removeSessionCookie();// 删除sessioncookie
            cookieManager.removeAllCookie(); // 移除cookie
            cookieManager.getCookie(url);

            cookieManager.setCookie(url, "" +
                    String.format(";path=%s", "/"));
            CookieSyncManager.getInstance().sync(); // 同步
            cookieManager.getCookie(url);
        } catch (Exception e) {
        }
    }

    /**
     * 两秒内再按一次返回键退出应用
     */
    public void exitOnDoubleBack() {
        // Example: with lastBackPressTime at 10000, a press at 11500 (1500 ms later) finishes and
        // exits. A press at 12500 (2500 ms later) shows the toast again and resets the time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(WebViewActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the escapes added after them are not doubled again.
        // Example: a'b\c becomes a\'b\\c. A null input returns null, which becomes the text "null"
        // when concatenated.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both upload request codes end early when neither callback is pending, for example when
        // an activity result arrives after the upload was already answered.
        if (requestCode == 10000) { //文件选择
            if (null == this.fileCallback && null == filesCallback) return;
            // Only the older single-Uri path uses this. It is null when the user cancelled or no
            // Intent came back.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (filesCallback != null) {
                //android 5.0+
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {
                //android 4.0-4.4
                fileCallback.onReceiveValue(result);
                fileCallback = null;


            }
        } else if (requestCode == 30000) { //拍照
            if (null == this.fileCallback && null == filesCallback) return;
            // Camera result for the older path: not OK gives null. OK with no Intent gives the
            // file at photoPath. Otherwise the Intent's data is used.
            Uri result = resultCode != RESULT_OK ? null : intent == null ? Uri.fromFile(new File(photoPath)) : intent.getData();
            if (filesCallback != null) {
                //android 5.0+
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (this.fileCallback != null) {
                //android 4.0-4.4
                this.fileCallback.onReceiveValue(result);
                this.fileCallback = null;
            }
        } else if (requestCode == 11000) { //扫一扫结果
            if (resultCode == RESULT_OK) { //扫描成功
                // The barcode is escaped before being put inside the quoted argument to
                // setScanCode.
                final String barcode = escapeJs(intent.getStringExtra("CaptureActivity.BARCODE"));
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:setScanCode('" + barcode + "')");

                    }
                });
            }
        } else if (requestCode == 11001) { //扫一扫支付结果
            if (resultCode == RESULT_OK) { //扫描成功
                final String barcode = escapeJs(intent.getStringExtra("CaptureActivity.BARCODE"));
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("javascript:setPayScanCode('" + barcode + "')");
                        webView.loadUrl("javascript:setPayScanCode('" + barcode + "')");

                    }
                });
            }
        } else if (requestCode == 20000) {
            // The "result" extra is escaped and quoted, then passed to setResult.
            // evaluateJavascript exists only from KitKat, so older devices get no callback.
            Bundle bundle = intent.getExtras();

            String result = "'" + escapeJs(bundle.getString("result")) + "'";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:setResult(" + result + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy() {
        // The WebView is removed from its parent before destroy, so it is never destroyed while
        // attached to the view tree.
        this.unregisterReceiver(receiver);
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the photo-type layout is showing, back is swallowed and the layout stays on
            // screen. Otherwise back moves through WebView history, and at its start it asks for a
            // second press to exit.
            if (chooseTypeLayout.getVisibility() == View.VISIBLE) {
                return true;
            } else if (webView.canGoBack()) {
                webView.goBack(); //WebView回退
                return true;
            } else {
                exitOnDoubleBack();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 || requestCode == 2) { //动态获取拍照权限，2 为扫一扫支付
            // Code 1 is a normal scan and code 2 is a payment scan. Example: a grant for code 2
            // stores agreeCamera=1 and starts CaptureActivity with 11001, whose result goes to
            // setPayScanCode.
            final int scanRequest = requestCode == 1 ? 11000 : 11001;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 6.0以上才有请求权限回调
                PreferenceUtils.putInt(WebViewActivity.this,
                        "agreeCamera", 1);
                new Handler().postDelayed(new Runnable() { //使用handler的postDelayed实现延时跳转
                    public void run() {
                        Intent it = new Intent(WebViewActivity.this,
                                CaptureActivity.class);
                        startActivityForResult(it, scanRequest);
                    }
                }, 300);
            } else {
                Toast.makeText(WebViewActivity.this,
                        "抱歉，您不同意摄像头权限使用申请", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2222) { //动态获取定位权限，[2] 为 ACCESS_COARSE_LOCATION，精确或大致位置获准时都已授予
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) { // 6.0以上才有请求权限回调
                //百度定位初始化
                locationClient = new LocationClient(getApplicationContext());
                LocationClientOption mOption = new LocationClientOption();
                // bd09ll sets the coordinate system of the reported lat and lng. Asking for the
                // address is what fills getAddrStr in LocationCallback.
                mOption.setCoorType("bd09ll");
                mOption.setIsNeedAddress(true);
                locationClient.setLocOption(mOption);
                locationClient.registerLocationListener(locationListener);
                locationClient.start();
            } else {
                Toast.makeText(WebViewActivity.this,
                        "抱歉，您不同意位置权限使用申请", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3333) { //动态获取存储权限
            // On a grant, the image kept by saveImage is saved and reported. If the user refuses,
            // nothing is reported to the page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notifyImageSaved(pendingImage);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one, so the page's backAwaken is called
        // whenever the activity returns to the foreground.
        super.onResume();
        //call another javascript for resume
        webView.loadUrl("javascript:backAwaken()");
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData() {
        // A "url" extra, used when this activity opens itself for the new-window page, takes
        // priority over the saved index URL. If neither is set, the default address is used.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            indexUrl = extras.getString("url");
        } else {
            String savedIndex = PreferenceUtils.getString(this, "savedIndexUrl");
            if (CommonUtils.isEmpty(savedIndex)) {
                indexUrl = "https://m.shop-app.example/";
            } else {
                indexUrl = savedIndex;
            }
        }
    }


    /**
     * Saves the image, then reports success as '1' or failure as '0' to the page's
     * isSaveImageSuccess. The report is posted because callers may be on the bridge thread.
     */
    private void notifyImageSaved(String base64image) {
        if (saveBase64Image(base64image)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:isSaveImageSuccess('1')");
                }
            });
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:isSaveImageSuccess('0')");
                }
            });
        }
    }

    /**
     * 保存图片到相册
     *
     * @param imgStr
     * @return
     */
    private boolean saveBase64Image(String imgStr) {
        // Removes a data-URL header. Example: "data:image/png;base64,AAAA" becomes "AAAA". With no
        // comma, indexOf gives -1, so the whole string is kept.
        imgStr = imgStr.substring(imgStr.indexOf(",") + 1, imgStr.length());

        String imagePath = Environment
                .getExternalStorageDirectory()
                + File.separator
                + Environment.DIRECTORY_DCIM
                + File.separator
                + "Camera" + File.separator;
        // Saved in DCIM/Camera under a millisecond-timestamp name with a .png extension, whatever
        // format the bytes are in.
        File file = new File(imagePath, System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        String imgFilePath = file.toString();
        byte[] b = Base64.decode(imgStr, Base64.DEFAULT);
        for (int i = 0; i < b.length; ++i) {
            if (b[i] < 0) {
                // 调整异常数据
                b[i] += 256;
            }
        }
        // try-with-resources closes the stream even if writing fails. A write failure returns
        // false, so the page gets '0'.
        try (OutputStream out = new FileOutputStream(imgFilePath)) {
            // 生成图片
            out.write(b);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The media scanner broadcast adds the new file to the gallery, which is why the success
        // toast mentions the album.
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        CommonUtils.showToast(context, "图片已保存在相册中");
        return true;
    }

}
