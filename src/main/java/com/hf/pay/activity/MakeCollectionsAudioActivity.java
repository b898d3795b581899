/*
 * Runs a card payment through an audio-jack card reader. It waits for the reader to connect, loads
 * the user's working keys into it, starts an EMV read, collects a six-digit PIN that the reader
 * encrypts, and submits the payment to the server. Reader events arrive as negative message codes
 * on the shared handler, and the three worker threads (key loading, transaction start, PIN
 * encryption) report back through the same handler, so UI changes run on the main thread. The
 * order is: device ready, working key loaded, transaction started, card read, PIN entered, request
 * sent, reply handled. Boolean fields shared between the handler and the threads keep steps from
 * repeating.
 */
package com.hf.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.aichuang.CSwiperStateForwarder;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.AudioCardReaderData;
import com.hf.pay.data.NetResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.TripleDesCipher;
import com.hf.pay.views.AlertDialogHelper;
import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.cswiper4.CSwiper;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.ProtocolType;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationNum;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.jungly.gridpasswordview.GridPasswordView;

/**
 * Screen activity that is also the HTTP listener for the payment request; onSuccess,
 * onRequestStart and onRequestEnd receive the network callbacks.
 */
public class MakeCollectionsAudioActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {

    /**
     * Held as a field so anonymous classes and threads can use the activity as a context without
     * qualifying this.
     */
    private MakeCollectionsAudioActivity activity = this;

    private TextView tradeAmountText;
    private TextView collAmountText;

    /**
     * Created in onCreate and released in onDestroy; onStart and onStop register and unregister
     * its service receiver.
     */
    private CSwiper cSwiper;

    /**
     * Created before the reader because CSwiper.GetInstance needs the listener. It is given the
     * handler, and then the reader through setSwiper once the reader exists.
     */
    private CSwiperStateForwarder swiperListener;

    private TextView currentStateText;
    private TextView deviceStateText;
    private ImageView deviceStateIcon;
    private LinearLayout deviceStateLayout;

    private EditText moneyEdit;

    private LinearLayout swingCardLayout;
    private LinearLayout inputPassLayout;
    private GridPasswordView passwordView;

    private Button prepareSwingCardButton;

    private TextView cardNumText;


    /**
     * Checked by PinEncryptThread before it builds the PIN block, and reset to false when that
     * thread ends.
     */
    private boolean pinInProgress = false;
    /**
     * Set by TransactionStarter while it starts the card read and cleared when statEmvSwiper
     * returns. While it is true, startTransaction will not start a second read.
     */
    private boolean transactionInProgress = false;
    /**
     * True after the reader reports ready (-2) and false after it reports gone (-3). While it is
     * false, startTransaction only shows a toast.
     */
    private boolean deviceReady = false;
    /**
     * Amount to charge. It comes first from the launching intent and is replaced in
     * startTransaction when the money field parses as a number.
     */
    private float amount = 0;
    /**
     * Lets the -3 case tell a reader that was connected and then dropped (failure icon) from one
     * never connected (insert-device icon).
     */
    private boolean deviceConnectAttempted = false;
    /**
     * Set when a transaction starts, so the next ready event (-2) only clears it instead of
     * loading keys again.
     */
    private boolean transactionStarted = false;


    private UserData userData;

    private AudioCardReaderData cardReaderData;
    /**
     * Sent with the payment request. onCreate replaces it with the value passed from
     * ConsumeTypeChoiceActivity when that extra is non-empty.
     */
    private String consumeType = "02";

    /**
     * Stored by the -1 case; loadWorkingKey reads its keys from userData, not from this field.
     */
    private String deviceKey;


    /**
     * Main-thread dispatcher for reader events and worker-thread results, keyed by msg.what. A
     * String obj is copied into info for the cases that show text, while card data is read from
     * obj directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int cmd = msg.what;
            String info = "";
            if (msg.obj instanceof String) {
                info = (String) msg.obj;
                Log.e("hf_pay", info);
            }

            switch (cmd) {
                // Receives the device key and starts loading the working keys.
                case -1:
                    deviceKey = (String) msg.obj;
                    loadWorkingKey();
                    break;

                // Reader is ready. The connecting icon is set only on the first ready event after
                // a not-ready state. Keys load only when the reader reports a device present;
                // otherwise the failure icon is shown.
                case -2:
                    if (!deviceReady) {
                        deviceStateText.setText("");
                        deviceStateIcon.setImageResource(R.drawable.device_connecting);
                    }
                    deviceReady = true;
                    deviceConnectAttempted = true;
                    if (!transactionStarted) {
                        if (cSwiper.isDevicePresent()) {
                            Log.e("hf_pay", "");
                            // keyLoaded is set before the load thread starts, so a second ready
                            // event during loading does not start another load. loadWorkingKey
                            // sets it back to false on failure.
                            if (!keyLoaded) {
                                keyLoaded = true;
                                loadWorkingKey();
                            }
                        } else {
                            deviceStateText.setText("");
                            deviceStateIcon.setImageResource(R.drawable.device_connect_ed_fail);
                            Log.e("hf_pay", "");
                        }
                    } else {
                        transactionStarted = false;
                    }
                    break;

                // Reader removed or disconnected. It clears deviceReady and chooses the icon from
                // deviceConnectAttempted.
                case -3:
                    deviceReady = false;
                    if (deviceConnectAttempted) {
                        ToastHelper.dismissProgressDialog(activity);
                        deviceStateText.setText("");
                        deviceStateIcon.setImageResource(R.drawable.device_connect_ed_fail);
                    } else {
                        deviceStateText.setText("");
                        deviceStateIcon.setImageResource(R.drawable.please_input_device);
                    }
                    break;

                // Reader is waiting for a card: shows the swipe prompt and hides the device status
                // panel.
                case -4:
                    swingCardLayout.setVisibility(View.VISIBLE);
                    deviceStateLayout.setVisibility(View.GONE);
                    ToastHelper.dismissProgressDialog(activity);
                    break;

                // Uses keyListener so the back key can still leave the screen while the IC card is
                // being read.
                case -5:
                    ToastHelper.showProgressDialog(activity, "IC卡插入，请勿拔出", keyListener, false);
                    break;

                case -7:
                    ToastHelper.dismissProgressDialog(activity);
                    ToastHelper.showToast(activity, "用户中断操作:" + info);
                    break;

                case -9:
                    ToastHelper.dismissProgressDialog(activity);
                    // Reader error: shows the text in a dialog that exits the screen.
                    AlertDialogHelper.showMessageDialogWithExit(activity, "" + info, true);
                    break;

                case -10:
                    ToastHelper.showToast(activity, "");
                    break;


                // Card read finished. The amount is stored as a string in the data's mac field,
                // which onSuccess later sends as the money extra. The screen then swaps the swipe
                // prompt for the PIN grid and opens the keyboard.
                case -11:
                    if (msg.obj instanceof AudioCardReaderData) {
                        cardReaderData = (AudioCardReaderData) msg.obj;
                        cardReaderData.setMac(String.valueOf(amount));
                        Log.e("hf_pay", cardReaderData.toString());
                        ToastHelper.dismissProgressDialog(activity);
                        swingCardLayout.setVisibility(View.GONE);
                        inputPassLayout.setVisibility(View.VISIBLE);
                        if (cardReaderData != null) {
                            cardNumText.setText(cardReaderData.getMaskedPAN());
                        }
                        AppUtils.showSoftInput(activity, passwordView);//打开密码输入键盘
                    }
                    break;

                case -12:
                    // Reader error text is shown as a toast, except the line-in-use message, which
                    // is ignored and leaves any progress dialog showing.
                    if (!"通信线路使用中".equals(info)) {
                        ToastHelper.showToast(activity, info + "");
                        ToastHelper.dismissProgressDialog(activity);
                    }

                    break;

                case -13:
                    ToastHelper.showToast(activity, "解析卡号、磁道信息等数据出错:" + info);
                    break;
                case -14:
                    ToastHelper.showToast(activity, "IC卡回写脚本执行返回结果:" + info);
                    break;

                // get pin result
                case -16:
                    // Reader returned the encrypted PIN. The hex result becomes the pass info and
                    // the payment request is sent, which relies on cardReaderData set earlier by
                    // -11.
                    ToastHelper.dismissProgressDialog(activity);
                    cardReaderData.setPassInfo(info);
                    sendPayRequest();
                    break;

                case -17:
                    // Working keys loaded: marks the device connected and starts the transaction
                    // with the current amount.
                    deviceStateText.setText("设备连接成功");
                    deviceStateIcon.setImageResource(R.drawable.device_connected_on);
                    startTransaction();
                    ToastHelper.dismissProgressDialog(activity);
                    break;
            }
        }
    };


    /**
     * Attached to progress dialogs shown during reader work. Releasing the back key dismisses the
     * dialog and closes the activity. Returning false leaves the event unconsumed.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                dialog.dismiss();
                finish();
            }

            return false;
        }
    };

    /**
     * 加密密码
     *
     * @param passwordView
     */
    private void encryptPassword(GridPasswordView passwordView) {
        // Runs PIN encryption on its own thread because it waits on reader calls. The result comes
        // back as message -16, or -12 on failure.
        String passwordStr = passwordView.getPassWord();
        MakeCollectionsAudioActivity.PinEncryptThread thread = new MakeCollectionsAudioActivity.PinEncryptThread(passwordStr);
        thread.start();
    }

    /**
     * 发起收款请求
     */
    private void sendPayRequest() {
        // Without user data, only a toast is shown and no request is sent.
        if (null == userData) {
            ToastHelper.showToast(activity, "用户数据为空，重新登录");
        } else {
            // Sends the encrypted tracks, KSN, IC field 55 data, card sequence number, expiry, PIN
            // block and amount along with the user's identifiers. onSuccess treats type 1 results
            // as the reply.
            PhonePospApi.getInstance2().
                    receivePayment(activity,
                            userData.getSaruNum(),
                            userData.getTermNum(),
                            "1",
                            userData.getIinvnum(),
                            userData.getLordnum(),
                            String.valueOf(amount),
                            cardReaderData.getEncTracks(),
                            cardReaderData.getKsn(),
                            cardReaderData.getIc55Data(),
                            consumeType,
                            cardReaderData.getCardSeriNo(),
                            cardReaderData.getExpiryDate(),
                            cardReaderData.getPassInfo(),
                            null);
        }
    }


    /**
     * Builds a PIN block from the typed PIN and the card PAN and encrypts it with a key derived
     * from the reader's KSN. It then has the reader process it with transPin and posts -16 with
     * the hex result, or -12 on failure.
     */
    public class PinEncryptThread extends Thread {
        private String password;

        public PinEncryptThread(String password) {
            this.password = password;
        }

        @Override
        public void run() {
            // Skips the work when pinInProgress is set; both progress flags are cleared afterwards
            // either way.
            if (!pinInProgress) {
                String realPassString = password;

                int length = realPassString.length();

                // The PIN and its decimal length are combined into a hex string, which HexToBin
                // then turns into the byte block.
                realPassString = "" + length + realPassString;
                int otherLength = 16 - realPassString.length();
                if (realPassString.length() < 16) {
                    for (int i = 0; i < otherLength; i++) {
                        realPassString = realPassString + "";
                    }
                }
                byte[] sencondByteData = Util.HexToBin(realPassString);
                byte[] firstByte = Util.HexToBin(cardReaderData.getPan());
                // XORs the PIN block with the PAN bytes. The loop runs over the PAN array's
                // length, so the PIN block must be at least that long or the index goes out of
                // range.
                for (int i = 0; i < firstByte.length; i++) {
                    sencondByteData[i] = (byte) (sencondByteData[i] ^ firstByte[i]);
                }
                String longksn = cardReaderData.getKsn();
                // Takes the first 16 hex characters (8 bytes) of the KSN; a KSN shorter than 16
                // characters makes substring throw.
                String shortKsn = longksn.substring(0, 16);
                Logger2.log("ksndes:" + shortKsn);
                byte[] ksn = "12345678".getBytes();
                // Doubling gives 32 hex characters, or 16 bytes. These are DES-encrypted with the
                // bytes in ksn, and the result is the triple-DES key for the PIN block.
                shortKsn = shortKsn + shortKsn;
                byte[] arrShortKsn = Util.HexToBin(shortKsn);
                TripleDesCipher tdc = new TripleDesCipher();
                arrShortKsn = tdc.desEncrypt(arrShortKsn, ksn);
                byte[] thirdPinBolck = tdc.tripleDesEncrypt(sencondByteData, arrShortKsn);
                cSwiper.pinFormat(ksn, thirdPinBolck);

                // A null return or a nonzero Return_Result counts as failure.
                CommandReturn cmdReturn = cSwiper.transPin(ksn, thirdPinBolck);
                if (cmdReturn != null && cmdReturn.Return_Result == 0) {
                    Logger2.log("transPin成功");
                    Logger2.log("cmdret.transPin: " + Util.BinToHex(cmdReturn.transPin, 0, cmdReturn.transPin.length));
                    // Posting to the handler moves the result to the main thread before the dialog
                    // and network calls.
                    handler.sendMessage(handler.obtainMessage(-16, Util.BinToHex(cmdReturn.transPin, 0, cmdReturn.transPin.length)));
                } else {
                    Logger2.log("transPin失败");
                    handler.sendMessage(handler.obtainMessage(-12, "transPin失败"));
                }

            }
            // Reset even when the block was skipped, so a later PIN entry can run.
            pinInProgress = false;
            transactionInProgress = false;
        }
    }

    /**
     * Loads the user and finishes early when not logged in, which leaves the views unbound;
     * onCreate repeats the check before it uses them.
     */
    private void initViews() {
        setTitle("");
        getSupportActionBar().show();
        userData = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, userData)) {
            finish();
            return;
        }

        moneyEdit = (EditText) findViewById(R.id.money_edit);


        prepareSwingCardButton = (Button) findViewById(R.id.prepare_swing_card_btn);
        prepareSwingCardButton.setOnClickListener(this);

        currentStateText = (TextView) findViewById(R.id.current_state_txt);
        deviceStateText = (TextView) findViewById(R.id.device_state_txt_tv);
        deviceStateIcon = (ImageView) findViewById(R.id.device_state_iv);

        tradeAmountText = (TextView) findViewById(R.id.trade_amount_tv);
        collAmountText = (TextView) findViewById(R.id.audio_make_coll_amount);


        deviceStateLayout = (LinearLayout) findViewById(R.id.device_state_ll);
        swingCardLayout = (LinearLayout) findViewById(R.id.audio_swing_card_ll);


        deviceStateText.setText("");
        deviceStateIcon.setImageResource(R.drawable.please_input_device);
        deviceStateLayout.setVisibility(View.VISIBLE);


        //输入密码
        inputPassLayout = (LinearLayout) findViewById(R.id.input_pass_layout);
        cardNumText = (TextView) findViewById(R.id.card_num_tv);
        passwordView = (GridPasswordView) findViewById(R.id.pass_gpv);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void a(String psw) {
                // Encryption starts as soon as the sixth digit is typed, with no confirm button.
                // The second callback does nothing.
                if (psw.length() == 6) {//当输入了6位后
                    //密码加密
                    ToastHelper.showProgressDialog(MakeCollectionsAudioActivity.this, "正在加密密码", null, false);
                    encryptPassword(passwordView);
                }
            }

            @Override
            public void b(String psw) {

            }
        });

    }

    /**
     * Guards key loading so that ready events load the keys once. It is set true before the load
     * thread starts and again on success, and false on failure.
     */
    public boolean keyLoaded = false;


    /**
     * Called from the button and after keys load (-17). It needs deviceReady and a positive
     * amount, then starts TransactionStarter on a new thread unless a start is already in
     * progress.
     */
    private void startTransaction() {
        if (!deviceReady) {
            ToastHelper.dismissProgressDialog(this);
            ToastHelper.showToast(activity, "");
        } else {
            // Spaces are stripped before parsing, so "1 00" becomes "100" and amount becomes
            // 100.0. If parsing fails, amount keeps its previous value, for example the intent's
            // amount.
            String tempStr = moneyEdit.getText().toString().replace(" ", "");
            try {
                amount = Float.valueOf(tempStr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }


            // A zero or negative amount only shows a toast.
            if (amount <= 0) {
                ToastHelper.showToast(activity, "");
            } else {
                AppUtils.hideSoftInput(this);
                Log.e("hf_pay", "");

                // While a read is being started, another request only shows a dialog and a toast.
                if (transactionInProgress) {
                    ToastHelper.showProgressDialog(this, "", keyListener, false);
                    ToastHelper.showToast(activity, "");
                } else {
                    ToastHelper.dismissProgressDialog(activity);
                    ToastHelper.showProgressDialog(activity, "正在启动交易", keyListener, false);
                    Thread thread = new Thread(new TransactionStarter());
                    thread.start();
                }
            }
        }

    }

    /**
     * Starts the EMV card read off the main thread. It builds transaction info from the current
     * date and time, currency code, the user's Iinvnum value and the transaction type, then calls
     * statEmvSwiper.
     */
    private class TransactionStarter implements Runnable {
        TransactionStarter() {
        }

        @Override
        public void run() {
            // Both flags are set before the reader call; transactionStarted makes the next -2 skip
            // key loading.
            transactionInProgress = true;
            transactionStarted = true;

            TransactionInfo transactionInfo = new TransactionInfo();

            TransactionDateTime transactionDateTime = new TransactionDateTime();
            transactionDateTime.setDateTime(com.itron.android.ftf.Util.getCurrentDateYY());
            TransationTime transactionTime = new TransationTime();
            transactionTime.setTime(com.itron.android.ftf.Util.getCurrentTime());
            TransationCurrencyCode transactionCurrencyCode = new TransationCurrencyCode();
            transactionCurrencyCode.setCode("0156");


            // Without user data or its Iinvnum, the read is not started and the progress dialog is
            // dismissed.
            if (null != userData && userData.getIinvnum() != null) {
                TransationNum transactionNum = new TransationNum();
                transactionNum.setNum(userData.getIinvnum());
                TransationType transactionType = new TransationType();
                transactionType.setType("00");

                transactionInfo.setDateTime(transactionDateTime);
                transactionInfo.setCurrencyCode(transactionCurrencyCode);
                transactionInfo.setNum(transactionNum);
                transactionInfo.setTime(transactionTime);
                transactionInfo.setType(transactionType);

                int b1 = Util.binaryStr2Byte("");
                int b2 = Util.binaryStr2Byte("");
                int b3 = Util.binaryStr2Byte("");
                int b4 = 0x00;
                // Four qualifier bytes are passed to the reader, the last one fixed at zero.
                byte[] terminalTransactionQualifiers = new byte[4];
                terminalTransactionQualifiers[0] = (byte) b1;
                terminalTransactionQualifiers[1] = (byte) b2;
                terminalTransactionQualifiers[2] = (byte) b3;
                terminalTransactionQualifiers[3] = (byte) b4;

                // Card data is not taken from this call's result; the handler's -11 case receives
                // it.
                cSwiper.statEmvSwiper((byte) 0, terminalTransactionQualifiers, null, "100", null, 30, transactionInfo, ProtocolType.PROTOCOL_36);

                // Cleared once statEmvSwiper returns, so startTransaction may start another read.
                transactionInProgress = false;
            } else {
                ToastHelper.dismissProgressDialog(activity);
                Log.e("hf_pay", "");
            }
        }
    }


    @Override
    public void onSuccess(int type, Object obj, int status) {
        ToastHelper.dismissProgressDialog(activity);

        if (status == 1) {
            ToastHelper.showNetworkError();

        } else {
            if (type == 1) {
                if (null != obj) {
                    final NetResult netResult = (NetResult) obj;
                    if (netResult.getResultCode().equals("00")) {
                        Intent signIntent = new Intent(activity, SignActivity.class);
                        signIntent.putExtra("", cardReaderData.getKsn());
                        // The money value comes from the mac field, which the -11 case filled with
                        // the amount.
                        signIntent.putExtra("money", cardReaderData.getMac());
                        signIntent.putExtra("refer_num", netResult.getCankaohao());
                        signIntent.putExtra("cardNum", cardReaderData.getMaskedPAN());
                        startActivity(signIntent);
                        finish();

                    } else {
                        AlertDialogHelper.showMessageDialogWithExit(activity, netResult.getMessage(), true);
                    }

                } else {
                    AlertDialogHelper.showMessageDialogWithExit(activity, getResources().getString(R.string.tip_connect_server_failed), true);
                }

            }


        }
    }


    @Override
    public void onRequestStart(int op) {
        // Shows a progress dialog while the request runs; onRequestEnd dismisses it.
        ToastHelper.showProgressDialog(this, "", null, true);
    }

    @Override
    public void onRequestEnd(int type) {
        ToastHelper.dismissProgressDialog(activity);
    }

    /**
     * Splits key62 into three hex keys and loads them into the reader on a worker thread. Success
     * sets keyLoaded and posts -17, which starts the transaction; failure clears keyLoaded and
     * posts code 1.
     */
    void loadWorkingKey() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // key62 needs at least 80 hex characters. Characters 0 to 40 go to arrPik, 40 to
                // 80 to arrMak, and the rest to arrTrk, so each 40-character slice becomes 20
                // bytes. A shorter string makes substring throw.
                String workKey = userData.getKey62();
                Log.e("hf_pay", "key62 length:" + workKey.length());
                // Each slice is lowercased before HexToBin.
                String pik = workKey.substring(0, 40).toLowerCase();
                Log.e("hf_pay", "" + pik.length());
                String mak = workKey.substring(40, 80).toLowerCase();
                Log.e("hf_pay", "" + mak.length());
                String trk = workKey.substring(80, workKey.length()).toLowerCase();
                Log.e("hf_pay", "" + trk.length());
                Log.e("hf_pay", "desKey length:" + trk.length());
                byte[] arrPik = Util.HexToBin(pik);
                byte[] arrMak = Util.HexToBin(mak);
                byte[] arrTrk = Util.HexToBin(trk);

                if (cSwiper.loadWorkingKey(arrPik, arrMak, arrTrk)) {
                    MakeCollectionsAudioActivity.this.keyLoaded = true;
                    handler.sendMessage(handler.obtainMessage(-17, "工作密钥更新成功"));
                    Logger2.log("工作密钥更新成功");
                } else {
                    MakeCollectionsAudioActivity.this.keyLoaded = false;
                    Logger2.log("工作密钥更新失败");
                    handler.sendMessage(handler.obtainMessage(1, "工作密钥更新失败"));
                }
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; only the prepare button is handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.prepare_swing_card_btn:
                startTransaction();
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the user waits for the card read and types the PIN.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //屏幕常亮
        setContentView(R.layout.audio_make_collection_layout);
        initViews();

        Logger.getInstance(MakeCollectionsAudioActivity.class).setDebug(true);

        // Repeats the login check because initViews returns early on failure, leaving the views
        // unset.
        userData = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, userData)) {
            finish();
            return;
        }

        // The forwarder gets the handler here. The reader is still null at this point, so
        // setSwiper hands it over after GetInstance.
        swiperListener = new CSwiperStateForwarder(cSwiper, handler);
        cSwiper = CSwiper.GetInstance(this, swiperListener);
        swiperListener.setSwiper(cSwiper);

        // The consume type is passed under ConsumeTypeChoiceActivity's class name as the extra
        // key.
        String temp = getIntent().getStringExtra(ConsumeTypeChoiceActivity.class.getName());

        if (!TextUtils.isEmpty(temp)) {
            consumeType = temp;
        } else {
            consumeType = "02"; //默认消费
        }

        // Defaults to 0.1 when the extra is missing.
        amount = getIntent().getFloatExtra("amount", 0.1f);
        tradeAmountText.setText(String.format("", amount));
        collAmountText.setText(String.format("", amount));
    }


    @Override
    protected void onDestroy() {
        // Releases the reader before the base teardown and nulls the field so later code sees it
        // is gone.
        if (cSwiper != null) {
            cSwiper.deleteCSwiper();
            cSwiper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check covers the case where onCreate finished before the reader was created.
        if (cSwiper != null) cSwiper.registerServiceReceiver();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with registerServiceReceiver in onStart.
        cSwiper.unregisterServiceReceiver();
    }
}
