/*
 * Runs a card payment through a Bluetooth card reader: it scans for readers, connects to the one
 * picked, loads working keys, reads a card, takes a six-digit PIN and sends the payment to the
 * server. A BluetoothCardReaderListener built around messageHandler feeds the handler, and each
 * negative message code moves the flow one step, for example found device, PSAM number, key update
 * result, card data or encrypted PIN. keyUpdated, psamNo and cardData are shared between these
 * steps, so cardData must arrive before the PIN step. A successful server reply opens
 * SignActivity, and any other reply ends the activity.
 */
package com.hf.pay.YFMpos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.activity.ConsumeTypeChoiceActivity;
import com.hf.pay.activity.SignActivity;
import com.hf.pay.adapter.YFBlueToothAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.BluetoothCardReaderData;
import com.hf.pay.data.NetResult;
import com.hf.pay.data.UserData;
import com.hf.pay.views.AlertDialogHelper;
import com.hf.pay.views.BlueToothDialogCreater;
import com.dalledor.zxbbluetooth.api.ZxbManager;
import com.jungly.gridpasswordview.GridPasswordView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class YF_PayActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, HttpEngine.OperationListener {

    private BluetoothCardReaderListener readerListener;
    private BluetoothDevice selectedDevice;
    /**
     * Set true only by the key-update success message and cleared on connection state 3; while
     * true, found devices are ignored and the search button refuses to rescan.
     */
    private boolean keyUpdated;
    private  UserData userData;
    /**
     * Filled by handler case -3 and later copied into cardData just before the payment request.
     */
    private String psamNo;
    ImageView deviceStateIv;
    TextView deviceStateTxtTv;
    LinearLayout deviceStateLl;
    TextView amountTv;
    LinearLayout swingCardLl;
    TextView audioMakeCollAmount;
    ImageView audioSwingCardIv;
    LinearLayout audioSwingCardLl;
    Button toastTxtBtn;
    TextView cardNumTv;
    TextView tradeAmountTv;
    GridPasswordView passGpv;
    LinearLayout inputPassLayout;
    /**
     * Sent with the payment; initViews replaces it with the intent extra and restores "03" when
     * that extra is null or empty.
     */
    private String payType = "03";

    private ZxbManager zxbManager;
    private String deviceAddress;
    private ArrayList<BluetoothDevice> deviceList;
    private Dialog deviceDialog;
    private YFBlueToothAdapter deviceAdapter;
    AnimationDrawable searchAnimation;
    private BlueToothDialogCreater dialogCreator;
    private Timer readerTimer;

    private void initViews() {
        deviceStateIv = (ImageView) findViewById(R.id.device_state_iv);
        deviceStateTxtTv = (TextView) findViewById(R.id.device_state_txt_tv);
        deviceStateLl = (LinearLayout) findViewById(R.id.device_state_ll);
        amountTv = (TextView) findViewById(R.id.amount_tv);
        swingCardLl = (LinearLayout) findViewById(R.id.swing_card_ll);
        audioMakeCollAmount = (TextView) findViewById(R.id.audio_make_coll_amount);
        audioSwingCardIv = (ImageView) findViewById(R.id.audio_swing_card_iv);
        audioSwingCardLl = (LinearLayout) findViewById(R.id.audio_swing_card_ll);
        toastTxtBtn = (Button) findViewById(R.id.toast_txt_btn);
        cardNumTv = (TextView) findViewById(R.id.card_num_tv);
        tradeAmountTv = (TextView) findViewById(R.id.trade_amount_tv);
        passGpv = (GridPasswordView) findViewById(R.id.pass_gpv);
        inputPassLayout = (LinearLayout) findViewById(R.id.input_pass_layout);

        // The pay type comes in under the full class name of ConsumeTypeChoiceActivity as the
        // extra key.
        payType = getIntent().getStringExtra(ConsumeTypeChoiceActivity.class.getName());
        // When no amount is passed, it falls back to 0.1. The %s format prints the double as is, so
        // 12.5 shows as "12.5元".
        amount = getIntent().getDoubleExtra("amount",0.1);
        amountTv.setText(String.format("%s元", amount));
        if (TextUtils.isEmpty(payType)){
            payType = "03";
        }

        passGpv.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void a(String psw) {
                // Encryption starts only once all six digits are typed; shorter input does
                // nothing. Handler case -8 later reads a String from its message and sends it as
                // the PIN.
                if (psw.length() == 6) {
                    zxbManager.encryptPin(psw);
                }
            }

            @Override
            public void b(String psw) {

            }
        });

    }

    /**
     * Failure view for both lost connection and failed key load, shown from handler case -4.
     */
    private void showConnectFailed() {
        deviceStateTxtTv.setVisibility(View.VISIBLE);
        deviceStateTxtTv.setText("蓝牙连接失败");
        deviceStateTxtTv.setTextColor(getResources().getColor(R.color.color_c));
        deviceStateIv.setImageResource(R.drawable.blue_connected_off);
        toastTxtBtn.setText("更新工作秘钥失败！");
    }

    private void showConnected() {
        toastTxtBtn.setText("更新工作秘钥成功！");
        toastTxtBtn.setText("请刷卡或插卡操作");
        deviceStateTxtTv.setText("蓝牙已连接");
        deviceStateTxtTv.setTextColor(getResources().getColor(R.color.connected_green));
        deviceStateIv.setImageResource(R.drawable.blue_connected);
    }

    /**
     * key62 is cut into a 40-character PIN key (0 to 40), a 40-character MAC key (40 to 80) and a
     * track key made of the rest, all lower-cased. For a 120-character key62 each part is 40
     * characters. A key shorter than 80 characters throws at substring. The keys go to updateKey
     * in the order track, MAC, PIN.
     */
    private void updateWorkingKey() {
        String totalKey = userData.getKey62();
        Log.e("hf_pay", "key62 length:" + totalKey.length());
        String pinKey = totalKey.substring(0, 40).toLowerCase();
        Log.e("hf_pay", "密码秘钥 length:" + pinKey.length());
        String macKey = totalKey.substring(40, 80).toLowerCase();
        Log.e("hf_pay", "mac秘钥 length:" + macKey.length());
        String desKey = totalKey.substring(80, totalKey.length()).toLowerCase();
        Log.e("hf_pay", "磁道秘钥 length:" + desKey.length());
        Log.e("hf_pay", "desKey length:" + desKey.length());
        zxbManager.updateKey(desKey, macKey, pinKey);

    }

    private DialogInterface.OnClickListener finishOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            finish();
        }
    };
    private BluetoothCardReaderData cardData;
    private double amount;


    // 当前时间，格式 yyyyMMddHHmmss
    private String getCurrentTime() {
        // Fourteen digits with no separators, e.g. 20XX-style year, month, day, hour, minute,
        // second run together; built fresh on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        return date;
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                    // 发现设备，放到集合中
                    selectedDevice = (BluetoothDevice) msg.obj;
                    // A device is added only before keys are loaded and only if no equal device is
                    // already listed; each new device reopens the picker dialog.
                    if (!keyUpdated) {//尚未连接设备时才加入列表
                        if (deviceList.indexOf(selectedDevice) == -1) {//如果存在设备集合列表中就不添加
                            deviceList.add(selectedDevice);
                            deviceAdapter.notifyDataSetChanged();
                            deviceDialog.show();
                        }
                    }
                    break;
                case -2:
                    // Asks the reader for its info; handler case -3 then receives a String that
                    // becomes psamNo and triggers the key load.
                    zxbManager.getDeviceInfo();
                    break;
                case -3:
                    psamNo = (String) msg.obj;
                    updateWorkingKey();
                    break;
                case -4:
                    // The code is unboxed from obj, so a null obj throws here. 3 clears keyUpdated
                    // and shows failure, -3 shows failure but leaves keyUpdated alone, 1 ends the
                    // activity, and any other value is ignored.
                    int stateCode = (int) msg.obj;
                    if (stateCode == 3) {
                        ToastHelper.dismissProgressDialog(YF_PayActivity.this);
                        keyUpdated = false;
                        showConnectFailed();
                    } else {
                        if (stateCode == -3) {
                            ToastHelper.dismissProgressDialog(YF_PayActivity.this);
                            showConnectFailed();
                        } else {
                            if (stateCode == 1) {
                                ToastHelper.showToast("刷卡异常");
                                finish();
                            }
                        }
                    }
                    break;
                case -5://更新秘钥成功提示，1秒后跳转至刷卡界面
                    ToastHelper.dismissProgressDialog(YF_PayActivity.this);
                    keyUpdated = true;
                    showConnected();
                    // Cancelling an older timer first keeps only one pending reader start, so a
                    // repeated success message does not open the reader twice.
                    if (readerTimer != null) {
                        readerTimer.cancel();
                    }
                    readerTimer = new Timer();
                    readerTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs on its own thread, so the view switch is posted back
                            // to the UI thread while openCardReader is called from the timer
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceStateLl.setVisibility(View.GONE);
                                    swingCardLl.setVisibility(View.VISIBLE);
                                }
                            });
                            if (zxbManager != null) {
                                // The arguments work out to 0 and 1; the same call is reused below
                                // to retry after a bad swipe.
                                zxbManager.openCardReader(0,Integer.parseInt(String.valueOf(1)));
                                Logger2.log("启动交易");
                            }
                        }
                    }, 1000);
                    break;
                case -6:
                    // Card data from this case is what case -8 later fills in and sends, so a PIN
                    // must not be processed before one of cases -6 or -9 has run.
                    cardData = (BluetoothCardReaderData) msg.obj;
                    swingCardLl.setVisibility(View.GONE);
                    inputPassLayout.setVisibility(View.VISIBLE);
                    if (zxbManager != null) {
                        cardNumTv.setText(cardData.getCardNo());
                    }
                    tradeAmountTv.setText(String.valueOf(amount));
                    AppUtils.showSoftInput(YF_PayActivity.this, passGpv);
                    break;
                case -7:
                    String cardInfo = (String) msg.obj;
                    // Only "03" ends the activity. "01", "02" and "04" reopen the reader so the
                    // user can try again, "00" asks for track data and "05" starts the chip read.
                    // Any other code is ignored and the screen stays as it is.
                    if (cardInfo.equals("00")) {
                        Logger2.log("00：刷卡成功");
                        zxbManager.readTrackData();
                    } else {
                        if (cardInfo.equals("01")) {
                            Logger2.log("01：刷卡成功，但有IC");
                            ToastHelper.showToast("不支持降级交易，请插入IC卡");
                            zxbManager.openCardReader(0,Integer.parseInt(String.valueOf(1)));
                        } else {
                            if (cardInfo.equals("02")) {
                                Logger2.log("02：刷卡失败");
                                ToastHelper.showToast("刷卡失败");
                                zxbManager.openCardReader(0,Integer.parseInt(String.valueOf(1)));
                            } else {
                                if (cardInfo.equals("03")) {
                                    Logger2.log("03：刷卡超时");
                                    ToastHelper.showToast("等待刷卡超时");
                                    finish();
                                } else {
                                    if (cardInfo.equals("04")) {
                                        Logger2.log("04：IC卡已插入，但读卡失败");
                                        zxbManager.openCardReader(0,Integer.parseInt(String.valueOf(1)));
                                        ToastHelper.showToast("读卡失败");
                                    } else {
                                        if (cardInfo.equals("05")) {
                                            Logger2.log("05：IC卡已插入");
                                            // The amount goes as the double's text, for example
                                            // 12.5 gives "12.5". The timestamp has 14 digits.
                                            zxbManager.getPbocTradeData(String.valueOf(amount), getCurrentTime(), 60);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case -8:
                    String pass = (String) msg.obj;
                    // The PSAM number and amount are stored on the card data before the PIN check,
                    // so they are set even when encryption failed.
                    cardData.setPSAMNo(psamNo);
                    cardData.setCash(String.valueOf(amount));
                    if (TextUtils.isEmpty(pass)) {
                        // With an empty result no request is sent and the PIN screen stays open,
                        // so the user can enter the PIN again.
                        ToastHelper.showToast(YF_PayActivity.this, "加密密码失败！");
                        ToastHelper.dismissProgressDialog(YF_PayActivity.this);
                    } else {
                        // The PIN is stored in upper case and the request carries track, PSAM
                        // number, chip data, card serial and expiry date from cardData, plus the
                        // user's saru, term, iinv and lord numbers. This activity is passed as the
                        // listener, so the reply lands in onSuccess.
                        cardData.setPSAMPIN(pass.toUpperCase());
                        PhonePospApi.getInstance2().receivePayment(YF_PayActivity.this,
                                userData.getSaruNum(), userData.getTermNum(), "1",
                                userData.getIinvnum(), userData.getLordnum(),
                                String.valueOf(amount),
                                cardData.getPSAMTrack(), cardData.getPSAMNo(), cardData.getEmvDataInfo(), payType,
                                cardData.getCardSerial(),cardData.getCardexpiryDate(),cardData.getPSAMPIN(), null);
                    }
                    break;
                // Same handling as case -6: store the card, switch to PIN entry and raise the
                // keyboard.
                case -9:
                    cardData = (BluetoothCardReaderData) msg.obj;
                    swingCardLl.setVisibility(View.GONE);
                    inputPassLayout.setVisibility(View.VISIBLE);
                    if (zxbManager != null) {
                        cardNumTv.setText(cardData.getCardNo());
                    }
                    tradeAmountTv.setText(String.valueOf(amount));
                    AppUtils.showSoftInput(YF_PayActivity.this, passGpv);
                    break;
            }
        }
    };




	/**
	 * Picking a reader stops scanning, closes the picker and connects by the chosen device's
	 * address; the list is indexed with id cast to int, not with position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        deviceStateTxtTv.setText("正在连接刷卡器");
		// 停止扫描
		zxbManager.cancelDiscovery();
		if (deviceDialog != null && deviceDialog.isShowing())
			deviceDialog.dismiss();
		deviceAddress = deviceList.get((int) id).getAddress();
		// 连接选择的刷卡器
		zxbManager.connect(deviceAddress);
        if (zxbManager != null){
            // The progress dialog stays until handler case -4 or -5 dismisses it.
            ToastHelper.showProgressDialog(YF_PayActivity.this, "正在连接刷卡器", null, true);
        }else{
            ToastHelper.dismissProgressDialog(YF_PayActivity.this);
        }


	}

    /**
     * Only operation 1 is handled. A result code of "00" opens the signing screen with the PSAM
     * number, amount, reference number and card number, then ends this activity. Any other code,
     * or no data at all, shows a message dialog whose button ends the activity.
     */
    @Override
    public void onSuccess(int op, Object data, int status) {
        if (op == 1) {
            if (data != null) {
                NetResult result = (NetResult) data;
                if (result.getResultCode().equals("00")) {
                    ToastHelper.dismissProgressDialog(this);
                    Intent intent = new Intent(this, SignActivity.class);
                    intent.putExtra("sn", cardData.getPSAMNo());
                    intent.putExtra("money", cardData.getCash());
                    intent.putExtra("refer_num", result.getCankaohao());
                    intent.putExtra("cardNum",cardData.getCardNo());
                    startActivity(intent);
                    finish();
                } else {
                    AlertDialogHelper.showMessageDialog(this, result.getMessage(), finishOnClickListener);
                }
            } else {
                AlertDialogHelper.showMessageDialog(this, getResources().getString(R.string.tip_connect_server_failed), finishOnClickListener);
            }
        }
    }

    @Override
    public void onRequestStart(int op) {
        // Shown for the whole payment request; onRequestEnd removes it.
        ToastHelper.showProgressDialog(this, "正在收款", null, false);
    }

    @Override
    public void onRequestEnd(int op) {
        ToastHelper.dismissProgressDialog(this);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.make_collection_layout);
        setTitle("收款");
        getSupportActionBar().show();
        // Views are bound first because the reader setup below and the search button both write to
        // them.
        initViews();

        Button btnSearch = (Button) LayoutInflater.from(this).inflate(R.layout.function_layout_func_btn, null);
        btnSearch.setText("搜索");
        addTitleBarButton(btnSearch, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A rescan is only allowed before keys are loaded; it clears the address and the
                // device list, restarts discovery and the search animation, and takes the picker
                // dialog from the creator again.
                if (!keyUpdated) {
                    deviceAddress = null;
                    zxbManager.startDiscovery();
                    deviceStateTxtTv.setText("搜索中");
                    deviceStateTxtTv.setTextColor(getResources().getColor(R.color.orange_color));
                    deviceStateIv.setImageResource(R.drawable.loading_tween);
                    searchAnimation = (AnimationDrawable) deviceStateIv.getDrawable();
                    searchAnimation.start();
                    toastTxtBtn.setText("正在搜索蓝牙");
                    deviceList.clear();
                    deviceDialog = dialogCreator.getDialog();
                    deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (zxbManager != null) {
                            }
                        }
                    });
                } else {
                    toastTxtBtn.setText("当前有设备连接，请先断开连接再扫描");
                    Toast.makeText(YF_PayActivity.this, "当前有设备连接，请先断开连接再扫描", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The user record must be ready before the key load, since updateWorkingKey and the
        // payment request both read it.
        userData = PhonePospApi.getInstance2().getUser();
        zxbManager = ZxbManager.getInstance(this);
        // The listener is given messageHandler, so reader events arrive as the handler's numbered
        // messages.
        readerListener = new BluetoothCardReaderListener(messageHandler);
        // 设置蓝牙监听
        zxbManager.setZxbListener(readerListener);
        // 打开调试信息，false为关闭调试
        zxbManager.setDebug(true);
        // 判断蓝牙是否打开
        if (zxbManager.isEnabled()) {
            // 开始扫描
            zxbManager.startDiscovery();
        } else {
            Toast.makeText(this, "请先打开蓝牙!", Toast.LENGTH_SHORT).show();
        }

        // Assumes the layout's state image is an animation drawable; any other drawable makes this
        // cast throw.
        searchAnimation = (AnimationDrawable) deviceStateIv.getDrawable();
        searchAnimation.start();
        dialogCreator = new BlueToothDialogCreater(this);
        // The adapter shares this list, so adding a device in the handler and calling
        // notifyDataSetChanged is enough to refresh the picker.
        deviceList = new ArrayList<>();
        deviceAdapter = new YFBlueToothAdapter(this, deviceList);
        dialogCreator.setAdapter(deviceAdapter);
        dialogCreator.setItemClickListener(this);
        deviceDialog = dialogCreator.getDialog();
        // Any key dismisses the picker and returning true consumes the key.
        deviceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (zxbManager != null) {
                }
            }
        });
        // Back or an outside touch cannot cancel the picker; it closes only through a key press or
        // a device choice.
        deviceDialog.setCancelable(false);


    }

    @Override
    protected void onDestroy() {
        // The pending reader start is cancelled first so the timer cannot call openCardReader
        // after the manager is destroyed.
        if (readerTimer != null) {
            readerTimer.cancel();
        }
        zxbManager.destroy();
        super.onDestroy();
    }
}
