/*
 * Receipt screen that drives an audio-jack card reader through ReaderObserver. initData builds the
 * views, picks the consume type and, when the device_type config is JHL, creates an
 * AudioCardReader that reports back through the ReaderListener callbacks here. The callbacks form
 * a chain: a NORMAL detect enables the reader, a true connect event calls connect(), a true result
 * asks for the amount 100L, and a message event opens a password dialog whose confirm button calls
 * onStop(null). The prepare button sends the user's key62 value as the work key, then the same
 * 100L amount.
 */
package com.hf.pay.cardreader.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.CustomAlertDialogCreater;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.hf.pay.R;
import com.hf.pay.activity.ConsumeTypeChoiceActivity;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.cardreader.device.AudioCardReader;
import com.hf.pay.cardreader.device.ReaderListener;
import com.hf.pay.cardreader.device.ReaderObserver;
import com.hf.pay.cardreader.modle.CardResult;
import com.hf.pay.cardreader.modle.HexUtils;
import com.hf.pay.cardreader.modle.ResultStatus;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

public class NewAudioMakeCollActivity extends BaseActionBarActivity implements ReaderListener {

    private Button prepareSwingButton;
    private Button cancelButton;
    private EditText moneyEdit;
    private Button searchButton;

    private TextView stateText;
    private UserData userData;
    /**
     * Consume type chosen by the launching screen; starts as "02" and is overwritten in initData
     * from the intent, falling back to "02" again when the extra is missing or empty.
     */
    private String consumeType = "02";

    /**
     * Reader control, assigned in initData only when device_type is JHL; every listener callback
     * and button handler below dereferences it.
     */
    private ReaderObserver cardReaderController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collection_layout);
        // initData calls initViews first, so the views and userData exist before the reader is
        // created and can start calling back.
        initData();
    }

    private void initViews() {
        setTitle("收款");
        getSupportActionBar().show();

        searchButton = (Button) LayoutInflater.from(this).inflate(R.layout.function_layout_func_btn, null);
        searchButton.setText("搜索");
        addTitleBarButton(searchButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only on click, by which time initData has assigned cardReaderController.
                cardReaderController.onStart(true);
            }
        });
        userData = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, userData)) {
            // finish() only marks the activity to close; initViews returns normally and initData
            // still continues, with the fields in the else branch left null.
            finish();
        } else {
            prepareSwingButton = (Button) findViewById(R.id.prepare_swing_card_btn);
            prepareSwingButton.setOnClickListener(this);
            cancelButton = (Button) findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(this);

            moneyEdit = (EditText) findViewById(R.id.money_edit);
            stateText = (TextView) findViewById(R.id.current_state_txt);
        }
    }

    private void initData() {
        initViews();

        // The extra is keyed by the ConsumeTypeChoiceActivity class name, so only the value stored
        // under that key is picked up.
        consumeType = getIntent().getStringExtra(ConsumeTypeChoiceActivity.class.getName());
        if (TextUtils.isEmpty(consumeType))
            consumeType = "02";

        String deviceType = HexUtils.getConfig("device_type", "JHL");
        if (deviceType.equals("JHL")) {
            Logger2.debug("JHLCardReaderControl实现");
            // Passing this twice supplies both the Context and the ReaderListener that receives
            // the callbacks below.
            cardReaderController = new AudioCardReader(this, this);
        }

    }

    private void showPasswordDialog() {
        CustomAlertDialogCreater creater = CustomAlertDialogCreater.newInstance(this);
        creater.setTitle("请输入银行密码");
        EditText alertDialogEdit = (EditText) LayoutInflater.from(this).inflate(R.layout.alert_dialog_edit, null);
        creater.setCustomView(alertDialogEdit);

        creater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // Confirming the dialog calls onStop(null); the text typed into alertDialogEdit is
                // not read here.
                cardReaderController.onStop(null);
            }
        });
        creater.setNegativeButton((CustomAlertDialogCreater.ButtonClickListener) null);

        Dialog cancelDialog = creater.create();
        // Not cancelable, so back presses and outside taps don't close it; only the dialog's
        // buttons do.
        cancelDialog.setCancelable(false);
        cancelDialog.show();
        AppUtils.showSoftInput(this, alertDialogEdit);//设置焦点
    }

    @Override
    public <T> void onDetect(T t) {
        Logger2.debug("checkedCardReader");
        // The cast requires the reader to pass a CardResult; any other type throws
        // ClassCastException.
        CardResult resault = (CardResult) t;
        ResultStatus status = resault.getStatus();
        if (status == ResultStatus.NORMAL) {
            Logger2.debug("检测到音频刷卡器");
            // Only a NORMAL detect enables the reader; ERROR is only logged and nothing retries.
            cardReaderController.onEnable(true);
        } else if (status == ResultStatus.ERROR) {
            Logger2.debug("未检测到音频刷卡器");
        }
    }

    @Override
    public <T> void onConnect(T t) {
        Logger2.debug("onReceiveConnState");
        CardResult result = (CardResult) t;
        ResultStatus status = result.getStatus();
        if (status == ResultStatus.NORMAL) {
            // Unboxing cast: the value must be a non-null Boolean, or this throws.
            boolean boolHeadsetKeyEvent = (boolean) result.getValue();
            if (boolHeadsetKeyEvent) {
                // Only a true value connects; false is ignored.
                cardReaderController.connect();
            }
        } else if (status == ResultStatus.ERROR) {
            Logger2.debug((String) result.getValue());
        }
    }

    @Override
    public <T> void onSerial(T t) {
        Logger2.debug("onReceiveSn");
        CardResult result = (CardResult) t;
        ResultStatus status = result.getStatus();
        if (status == ResultStatus.NORMAL) {
            Logger2.debug((String) result.getValue());
        } else if (status == ResultStatus.ERROR) {
            Logger2.debug((String) result.getValue());
        }
    }

    @Override
    public <T> void onResult(T t) {
        CardResult resault = (CardResult) t;
        ResultStatus status = resault.getStatus();
        if (status == ResultStatus.NORMAL) {
            boolean checked = (boolean) resault.getValue();
            if (checked) {
                // A true result requests the amount 100L, the same fixed value the prepare button
                // sends.
                cardReaderController.onNumber(100L);
            }
        } else if (status == ResultStatus.ERROR) {
            Logger2.debug(String.valueOf(resault.getValue()));
        }
    }

    @Override
    public void onTimeout() {
        // Timeouts are only logged; the reader is not restarted here.
        Logger2.debug("onReceiveTimeOut");
    }

    @Override
    public <T> void onMessage(T t) {
        Logger2.debug("onReceiveToastInputPass");
        showPasswordDialog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.prepare_swing_card_btn:
                String work_key = userData.getKey62();
                // The work key is handed over before the amount. The amount is the fixed 100L; the
                // text in moneyEdit is not read.
                cardReaderController.onData(work_key);
                cardReaderController.onNumber(100L);
                break;
        }
    }
}
