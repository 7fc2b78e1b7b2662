/*
 * Feeds CaptureActivity generated camera frames and checks its result, both on its own and when
 * started from the web screen's JavaScript bridge. frame builds an NV21 buffer with a QR code
 * drawn into its luminance plane. scan starts the scanner and fires the surface callback by hand.
 * It then pulls the private camera out by reflection and pushes a blank frame and then a coded one
 * through the preview callback. The bridge test walks through the camera consent dialog and the
 * permission grant before the first scan, then shows a second scan going straight to the scanner.
 */
package com.taltetor.xiaoling.barcodescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltetor.xiaoling.R;
import com.taltetor.xiaoling.util.PreferenceUtils;
import com.taltetor.xiaoling.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;

/** The scanner on camera preview frames, and its round trip from the bridge. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** An NV21 640x480 preview frame whose luminance shows a QR code of the text, or nothing. */
    private static byte[] frame(String text) throws Exception {
        // 640 × 480 × 3 / 2 = 460800 bytes: 307200 luminance bytes, then chroma bytes left at
        // zero, which the luminance source does not read.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // With no text the 1×1 matrix is never read, because dark short-circuits on text != null.
        BitMatrix qr = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Offsets 120 and 40 centre the 400×400 code, as (640 − 400) / 2 and (480 − 400) /
                // 2, so pixel (120, 40) maps to module (0, 0).
                int qx = x - 120;
                int qy = y - 40;
                boolean dark = text != null && qx >= 0 && qx < 400 && qy >= 0 && qy < 400 && qr.get(qx, qy);
                // Dark modules become 0 and everything else 255, giving full contrast; a null text
                // yields an all-white frame.
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    /** Runs CaptureActivity as started by the intent, hands it a blank frame, then one with the text, and gives back its result. */
    private static Intent scan(Intent intent, String text) throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = capture.findViewById(R.id.sv_preview);
        // The fake holder does not announce a surface on its own, so its callbacks are called here
        // to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // camera is private and set in onResume; reflection reaches it so that its shadow can be
        // driven.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        // A blank frame must not decode and must leave the screen open.
        shadowCamera.invokePreviewCallback(frame(null));
        assertFalse(capture.isFinishing());
        shadowCamera.invokePreviewCallback(frame(text));
        assertTrue(capture.isFinishing());
        assertTrue(shadowCamera.isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    @Test
    public void qrCodeInPreviewFrameIsReturned() throws Exception {
        Intent result = scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), "ORDER-42");
        assertEquals("ORDER-42", result.getStringExtra("CaptureActivity.BARCODE"));
    }

    @Test
    public void payScanCodeAfterCameraConsentAndScanCodeCallPageWithResult() throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        WebViewActivity.AndroidtoJs bridge =
                (WebViewActivity.AndroidtoJs) shadowOf(webView).getJavascriptInterface("androidToJs");
        bridge.payScanCode();
        // Presses the positive button of the consent dialog that payScanCode shows, after which
        // the camera permission is requested.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The granted permission is remembered as agreeCamera = 1.
        assertEquals(1, PreferenceUtils.getInt(web, "agreeCamera", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        // 11001 marks the pay scan and the plain scan below uses 11000; each result goes to its
        // own page function.
        assertEquals(11001, started.requestCode);
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, scan(started.intent, "PAY-7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setPayScanCode('PAY-7')", shadowOf(webView).getLastLoadedUrl());

        // No dialog or permission step here: the consent saved above is enough.
        bridge.scanCode();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(11000, started.requestCode);
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, scan(started.intent, "it's 1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The apostrophe reaches the page escaped with a backslash, so it cannot end the quoted
        // argument.
        assertEquals("javascript:setScanCode('it\\'s 1')", shadowOf(webView).getLastLoadedUrl());
    }
}
