package com.hf.pay.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scans the payer's code from the camera preview. Started for a result by PayActivity with the
 * extra "type" ("alipay" or "weChatPay"); a decoded code is returned with RESULT_OK in the extra
 * "result". Back returns no data.
 *
 * Each preview frame (NV21, luminance plane first) goes through {@link #decodeFrame}; where
 * there is no camera the host hands the frames to that method itself.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView surfaceView;
    private TextView hintText;
    private Camera camera;
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        hintText = new TextView(this);
        hintText.setTextColor(0xFFFFFFFF);
        hintText.setBackgroundColor(0x99000000);
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(16, 16, 16, 16);
        hintText.setText("alipay".equals(getIntent().getStringExtra("type"))
                ? "请扫描支付宝付款码" : "请扫描微信付款码");
        root.addView(hintText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            hintText.setText("无法打开相机");
            return;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.setOneShotPreviewCallback(this);
        if (surfaceReady) {
            startPreview(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        if (!decodeFrame(data, size.width, size.height) && camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Decodes one frame whose first width*height bytes are its luminance. On success the code
     * is returned to the caller and the screen closes.
     */
    public boolean decodeFrame(byte[] yuv, int width, int height) {
        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
                    0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return false;
        } finally {
            reader.reset();
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
        return true;
    }
}
