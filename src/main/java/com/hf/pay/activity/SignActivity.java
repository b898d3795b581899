/*
 * Shows the details of a finished card trade and makes the user sign for it before leaving. After
 * a login check, terminal number, amount, card number and reference number come from intent
 * extras, and the trade time is the moment the screen opened. Tapping the sign area starts
 * SignatureActivity for a result. When a result carrying a "bitmap" extra comes back, the screen
 * marks itself signed, shows the signature image at the trade block's width, and only then allows
 * the home button and back key.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.views.CustomScrollview;
import com.hf.pay.views.DrawingStateListener;

/**
 * Acts as its own click listener, upload callback and drawing-state listener; only the sign layout
 * is registered for clicks.
 */
public class SignActivity extends BaseActionBarActivity implements HttpEngine.OperationListener, DrawingStateListener {

    private TextView terminalNumText;
    private TextView tradeCashText;
    private TextView referNumText;
    private TextView bankCardText;
    private TextView tradeTimeText;
    private ImageView toastSignImage;
    private ImageView signImage;
    private LinearLayout tradeInfoLayout;
    private CustomScrollview scrollView;
    private LinearLayout signLayout;
    /**
     * Holds the PNG bytes returned by SignatureActivity; stays null until a signed result arrives.
     */
    private byte[] bitmapBytes = null;
    private String moneyAmount;
    private String referNum;
    private Intent intent;

    /**
     * Set only in onActivityResult; onKeyDown reads it to decide whether back may close the
     * screen.
     */
    private boolean signed;

    private void initViews() {
        setTitle("签名");

        getSupportActionBar().show();
        // The home button stays disabled and invisible until a signature is returned, so the only
        // way on is to sign.
        getHomeButton().setEnabled(false);
        getHomeButton().setVisibility(View.INVISIBLE);

        // When the login check fails the screen finishes without binding views, so every view
        // field is still null.
        if (!AccountUtils.checkLogin(this, PhonePospApi.getInstance2().getUser())) {
            finish();
        } else {
            intent = getIntent();
            String sn = intent.getStringExtra("sn");
            moneyAmount = intent.getStringExtra("money");
            String cardNum = intent.getStringExtra("cardNum");
            referNum = intent.getStringExtra("refer_num");
            Log.d("hf_pay", "sign screen opened");
            terminalNumText = (TextView) findViewById(R.id.terminal_num_txt);
            terminalNumText.setText(sn);

            tradeCashText = (TextView) findViewById(R.id.trade_cash_tv);
            tradeCashText.setText("" + moneyAmount);

            referNumText = (TextView) findViewById(R.id.refer_to_num_tv);
            referNumText.setText(referNum);

            bankCardText = (TextView) findViewById(R.id.bank_card_num_tv);
            bankCardText.setText(cardNum);

            tradeTimeText = (TextView) findViewById(R.id.trade_time_tv);
            // The time shown is the device clock when this screen was built, not a value passed in
            // by the caller.
            tradeTimeText.setText(AppUtils.formatTime(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));

            toastSignImage = (ImageView) findViewById(R.id.toast_sign_iv);

            signImage = (ImageView) findViewById(R.id.sign_iv);

            tradeInfoLayout = (LinearLayout) findViewById(R.id.trade_info_ll);

            scrollView = (CustomScrollview) findViewById(R.id.scrollView1);

            signLayout = (LinearLayout) findViewById(R.id.sign_ll);
            // Clicks on the sign area go to onClick below, which opens the drawing screen.
            signLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_coll_finish_layout);

        initViews();
    }

    @Override
    public void onSuccess(int type, Object result, int status) {

        // Status 1 is handled as a network failure and returns before the response type is looked
        // at.
        if (status == 1) {
            ToastHelper.showNetworkError();
            return;
        }

        // Only type 7 responses are acted on. A non-zero result code shows the server message and
        // keeps the screen open. Code 0 closes the dialog and finishes.
        if (type == 7) {
            if (result != null) {
                ResponseResult data = (ResponseResult) result;

                if (data.getResultCode() != 0) {
                    ToastHelper.showToast(data.getMessage());
                } else {
                    ToastHelper.dismissProgressDialog(this);
                    ToastHelper.showToast("上传签名成功！");
                    finish();
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void dispatchVisibility(boolean visiable) {
        // Forwards the drawing state to the scroll view's flag.
        scrollView.setFlag(visiable);
    }

    @Override
    public void onRequestStart(int type) {
        ToastHelper.showProgressDialog(this, "正在上传签名...", null, true);
    }

    @Override
    public void onRequestEnd(int type) {
        ToastHelper.dismissProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result holding a "bitmap" extra is accepted; neither requestCode nor resultCode is
        // checked.
        if (data != null && data.hasExtra("bitmap")) {
            signed = true;
            getHomeButton().setEnabled(true);
            getHomeButton().setVisibility(View.VISIBLE);
            // Removing the listener and hiding the sign area stops a second signature screen from
            // being launched once one is shown.
            signLayout.setOnClickListener(null);
            signLayout.setVisibility(View.GONE);
            toastSignImage.setVisibility(View.GONE);
            signImage.setVisibility(View.VISIBLE);
            bitmapBytes = data.getByteArrayExtra("bitmap");
            //auto scale width and height of imageView
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            int photoHeight = bitmap.getHeight();
            int photoWidth = bitmap.getWidth();
            // The image takes the measured width of the trade info block, so the signature lines
            // up with the details above it.
            int imageviewWidth = tradeInfoLayout.getWidth();
            // Height keeps the bitmap's aspect ratio, multiplying before dividing so integer
            // division loses less. Example: a 400x200 bitmap in a 720-wide block gives 720*200/400
            // = 360.
            int imagevieHeight = imageviewWidth * photoHeight / photoWidth;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageviewWidth, imagevieHeight);
            signImage.setLayoutParams(params);
            Logger2.log("photoHeight:" + bitmap.getHeight() + "photoWidth:" + bitmap.getWidth());
            Logger2.log("imagevieHeight:" + tradeInfoLayout.getHeight() + "imageviewWidth:" + tradeInfoLayout.getWidth());
            signImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every tap starts the drawing screen with request code 1 and passes on the reference
        // number and amount it needs for its upload and title.
        Intent intent1 = new Intent(this, SignatureActivity.class);
        intent1.putExtra("referNum", referNum);
        intent1.putExtra("amount", moneyAmount);
        startActivityForResult(intent1, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While unsigned, back is consumed and does nothing. After signing, the key falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!signed) {

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
