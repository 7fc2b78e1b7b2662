/*
 * Reads a barcode from live camera frames and hands its text back to the caller. The camera is
 * opened on every resume and released on every pause, while the preview surface arrives separately
 * through the holder callbacks. The preview starts once both are present, whichever comes second.
 * Each preview frame goes to one shared reader. The first frame that decodes sets the result,
 * releases the camera and closes the screen, and frames without a code are dropped.
 */
package com.taltetor.xiaoling.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taltetor.xiaoling.R;

import java.io.IOException;

/**
 * Scans a barcode or QR code from the camera preview and returns its text as RESULT_OK with extra
 * "CaptureActivity.BARCODE". Back leaves it with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String BARCODE = "CaptureActivity.BARCODE";

    /**
     * Reused for every frame and reset after each decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * Read once per resume; every frame is wrapped with these dimensions.
     */
    private Camera.Size previewSize;
    /**
     * Null until the surface exists, and null again after it is destroyed.
     */
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView preview = findViewById(R.id.sv_preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // Null while paused; onResume then starts the preview instead.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21: the first width x height bytes are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra(BARCODE, result.getText()));
            // Removes this callback before finishing, so no later frame decodes again; onPause
            // then finds camera null and skips a second release.
            releaseCamera();
            finish();
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Runs after hits and misses alike, so no state from this frame carries into the next.
            reader.reset();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // frames still arrive through the preview callback
        }
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Detaching the callback first stops frames from arriving while the camera is stopped
            // and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
