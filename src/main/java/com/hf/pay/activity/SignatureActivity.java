/*
 * Collects a handwritten signature on a PaintView, uploads it and hands the image back to the
 * screen that started it. Reset clears the canvas. Submit takes the view's bitmap, encodes it as
 * JPEG into imageBytes and Base64 into imageBase64, and uploads the bytes with the reference
 * number only if encoding produced a string. A type 7 success re-encodes the same bitmap as PNG
 * under the "bitmap" extra, returns it with result -1 and finishes. SignActivity reads that extra.
 * signBitmap is shared between the submit click and the later response, so it must not change
 * while an upload is in flight.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.util.Base64Encoder;
import com.hf.pay.views.DrawingStateListener;
import com.hf.pay.views.PaintView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class SignatureActivity extends BaseActionBarActivity implements HttpEngine.OperationListener, DrawingStateListener {
    PaintView paintView;
    Button resetButton;
    Button submitButton;
    /**
     * Set on each submit and read again in onSuccess to build the returned PNG.
     */
    private Bitmap signBitmap;
    /**
     * Raw JPEG bytes sent to the server; filled by saveSignImage.
     */
    private byte[] imageBytes = null;
    /**
     * Base64 form of imageBytes; onClick only checks it for null before uploading.
     */
    private String imageBase64;
    /**
     * Taken from the "referNum" extra and sent with the upload so the server can tie the image to
     * its trade.
     */
    private String referNum;

    private void initViews() {
        paintView = (PaintView) findViewById(R.id.sign_ll);
        resetButton = (Button) findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        initViews();
        // Drawing-state callbacks from the canvas arrive in dispatchVisibility, which does nothing
        // here.
        paintView.setCallBack(this);
        referNum = getIntent().getStringExtra("referNum");
        // The "amount" extra is formatted into the title so the signer sees the sum.
        setTitle(String.format("你本次消费：%s元", getIntent().getStringExtra("amount")));

        getSupportActionBar().show();
    }

    @Override
    public void onSuccess(int type, Object result, int status) {

        // Status 1 means a network failure; the progress dialog is closed separately by
        // onRequestEnd.
        if (status == 1) {
            ToastHelper.showNetworkError();
            return;
        }

        if (type == 7) {
            if (result != null) {
                ResponseResult data = (ResponseResult) result;

                if (data.getResultCode() != 0) {
                    ToastHelper.showToast(data.getMessage());
                } else {
                    ToastHelper.dismissProgressDialog(this);
                    ToastHelper.showToast("上传签名成功！");
                    // The result reuses the incoming intent, so it still carries referNum and
                    // amount alongside the new "bitmap" extra.
                    Intent intent = getIntent();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 is ignored for this format.
                    signBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                    byte[] intentByte = baos.toByteArray();
                    intent.putExtra("bitmap", intentByte);
                    // -1 is Activity.RESULT_OK.
                    setResult(-1, intent);
                    finish();
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void dispatchVisibility(boolean visible) {

    }

    @Override
    public void onRequestStart(int type) {
        ToastHelper.showProgressDialog(this, "正在上传签名...", null, true);
    }

    @Override
    public void onRequestEnd(int type) {
        ToastHelper.dismissProgressDialog(this);
    }

    /**
     * Encodes signBitmap to JPEG at quality 100 and stores the bytes and their Base64 form in
     * fields. The returned value is only a timestamped .jpg path under external storage; nothing
     * is written to it here.
     */
    protected String saveSignImage() {
        String path = null;
        ByteArrayOutputStream baos = null;
        try {
            String sdCardPath = Environment.getExternalStorageDirectory() + File.separator;
            path = sdCardPath + System.currentTimeMillis() + ".jpg";
            baos = new ByteArrayOutputStream();
            signBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imageBytes = baos.toByteArray();
            imageBase64 = Base64Encoder.encode(imageBytes);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.reset_btn:
                paintView.clear();
                break;

            case R.id.submit_btn:
                // Snapshot of what is drawn now; later strokes do not change the upload already
                // started.
                signBitmap = paintView.getCachebBitmap();
                saveSignImage();
                // The Base64 string only gates the call; the raw bytes are what is uploaded.
                if (imageBase64 != null) {
                    PhonePospApi.getInstance2().uploadSignImage(this, imageBytes, referNum);
                }
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
