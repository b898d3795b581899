/*
 * Runs a card-payment screen over a Bluetooth card reader. onCreate starts discovery, found
 * devices fill a picker dialog, and picking one passes its address to the reader. statusHandler
 * steps on the UI thread through messages -1 to -5: device listing, terminal ID request, key
 * sign-in on a worker thread, the sign-in result, and payment submission. After a successful
 * sign-in, a worker thread runs the trade, fills cardReaderData from the reader and posts -5,
 * which sends the data through PhonePospApi. onSuccess then opens SignActivity on result code
 * "00", or else shows a dialog that closes the screen.
 */
package com.hf.pay.QPos;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.activity.ConsumeTypeChoiceActivity;
import com.hf.pay.activity.SignActivity;
import com.hf.pay.adapter.QPosBlueToothAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.BluetoothCardReaderData;
import com.hf.pay.data.NetResult;
import com.hf.pay.data.UserData;
import com.hf.pay.views.AlertDialogHelper;
import com.hf.pay.views.BlueToothDialogCreater;
import com.jungly.gridpasswordview.GridPasswordView;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class QPos_PayActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, HttpEngine.OperationListener {
    private UserData userData;
    /** 刷卡器类 */
    private POSManage posManage;
    /** 刷卡器回调侦听器，用来获取刷卡器连接状态和交易结果的回调 */
    private QPosStatusListener qposCallback;
    /** 收款额度-元 */
    private double amount;
    /** 消费类型 */
    private String consumeType = "03";
    /** 蓝牙设备适配器 */
    private QPosBlueToothAdapter deviceAdapter;
    /** 蓝牙设备dialog */
    private Dialog deviceDialog;
    /** 蓝牙框弹出器 */
    private BlueToothDialogCreater dialogCreater;
    /** 搜索到的设备列表 */
    private ArrayList<DeviceBean> devices;
    /** 选中的设备的地址 */
    private String selectedAddress;
    /** 选中的设备 */
    private DeviceBean selectedDevice;
    /** 密钥下载结果回调，true代表成功 */
    private boolean keyUpdated;
    /** 刷卡解析到的结果，内含必要的信息 */
    private BluetoothCardReaderData cardReaderData;

    ImageView stateImage;
    TextView stateText;
    LinearLayout stateLayout;
    TextView amountText;
    LinearLayout swipeCardLayout;
    TextView audioAmountText;
    ImageView audioSwipeImage;
    LinearLayout audioSwipeLayout;
    Button toastButton;
    TextView cardNumText;
    TextView tradeAmountText;
    GridPasswordView passwordView;
    LinearLayout passwordLayout;
    AnimationDrawable loadingAnimation;

    /** 处理刷卡器状态消息 */
    @SuppressLint({ "HandlerLeak" })
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 校验设备或弹出设备信息
                case -1:
                    // -1 carries a DeviceBean, which is added only if no listed device has the
                    // same address. The list then refreshes, and the picker is shown unless the
                    // reader is already connected. devices, deviceAdapter and deviceDialog must
                    // already exist, which onCreate ensures before discovery starts.
                    selectedDevice = (DeviceBean) msg.obj;
                    String address = selectedDevice.getAddress();
                    boolean isRepeated = false;
                    for (DeviceBean device : devices) {
                        if (device.getAddress().equals(address)) {
                            isRepeated = true;
                            break;
                        }
                    }
                    if (!isRepeated) {
                        devices.add(selectedDevice);
                    }
                    deviceAdapter.notifyDataSetChanged();
                    if (!posManage.isConnected()) {
                        deviceDialog.show();
                    }
                    break;

                // 获取SN号
                case -2:
                    // A zero return counts as a normal start. Any other value hides the progress
                    // dialog and shows the key-update failure state.
                    int result = posManage.doGetTerminalID();
                    if (result == 0) {// 正常返回
                        Logger2.log("doGetTerminalID");
                    } else {// 异常结果
                        ToastHelper.dismissProgressDialog(QPos_PayActivity.this);
                        Logger2.log("获取SN号失败");
                        showKeyUpdateFailed();
                    }
                    break;

                // 执行设备签到
                case -3:
                    // Sign-in runs on its own thread so the reader call does not block the UI
                    // thread. Its result comes back as message -4.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            signInDevice();
                        }
                    }).start();
                    break;

                // 弹出密钥下载结果成功或失败信息
                case -4:
                    ToastHelper.dismissProgressDialog(QPos_PayActivity.this);
                    // msg.obj is the Integer returned by doSignIn, and 0 counts as success.
                    if ((Integer) msg.obj == 0) {
                        keyUpdated = true;
                        showKeyUpdateSuccess();
                        Logger2.log("更新工作秘钥成功");

                        // With zero delay the task runs at once on the timer's thread, so view
                        // changes are posted back with runOnUiThread. The timer is cancelled once
                        // the payment thread has started, which ends its thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        stateLayout.setVisibility(View.GONE);
                                        swipeCardLayout.setVisibility(View.VISIBLE);
                                    }
                                });

                                if (posManage != null) {
                                    Thread payThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int result;
                                            // Yuan to cents: 12.34 times 100 can come out a hair
                                            // under 1234 in double arithmetic, and Math.round
                                            // gives 1234, sent as "1234".
                                            long amout1 = Math.round(amount * 100);
                                            String tradeAmount = String.valueOf(amout1);
                                            String transRandomData = "1";
                                            Logger2.log(transRandomData);
                                            String cashConfig = "1111111111111111111111111111111111111111111111111111111111";
                                            String transFlow = generateRandomDigits();
                                            Logger2.log(transFlow);
                                            try {
                                                // Starts the trade with a 180 timeout. Only a zero
                                                // return goes on to wait for the card holder.
                                                result = posManage.doTradeUnit(tradeAmount, 1,
                                                        transFlow, cashConfig, 180);
                                                // 启动交易
                                                if (result == 0) {
                                                    int timeout = 180;
                                                    // 等待用户操作
                                                    int result1 = posManage.waitUser(timeout);
                                                    // Both 0 and 128 are treated as a finished card
                                                    // read. Any other code is only logged with its hex
                                                    // value, and nothing is submitted.
                                                    if (result1 == 0 || result1 == 128) {// 正常返回
                                                        String info = posManage.getTradeResultCardInfo();// 获取磁道、PIN、MAC
                                                        String pin = posManage.getTradeResultCardPwd();
                                                        String PBOCInfo = posManage.getPBOCTradeMessage();// 获取PBOC信息
                                                        String pbocNo = posManage.getPBOCTradeNo55();
                                                        String userPID = posManage.getTerminalIDPid();// 获取PSAM卡PID/TID
                                                        String userTID = posManage.getTerminalIDTid();// 获取PSAM卡PID/TID
                                                        String number = posManage.getCardExpire();
                                                        String serialNo = posManage.getICCardSerialNo();// 获取IC卡序列号
                                                        String authResult = posManage.getTradeResultMacString();// 获取MacString

                                                        // info must hold at least 50 characters; characters
                                                        // 2 to 49, 48 in all, become the track data.
                                                        // PBOCInfo loses its first 4 characters, and the EMV
                                                        // data is sent empty when no IC serial number is
                                                        // reported. A string that is too short throws, and
                                                        // the catch below handles it.
                                                        String track2 = info.substring(2, 50);
                                                        String PBOCInfo1 = PBOCInfo.substring(4, PBOCInfo.length());
                                                        String PBOCInfo2 = TextUtils.isEmpty(serialNo) ? "" : PBOCInfo1;
                                                        Logger2.log("PSAMid=====================" + userPID);
                                                        Logger2.log("TerminalID=====================" + userTID);
                                                        Logger2.log("serialNo=====================" + serialNo);
                                                        Logger2.log("ms=====================" + authResult);

                                                        cardReaderData.setCash(String.valueOf(amount));
                                                        cardReaderData.setPSAMTrack(track2);
                                                        cardReaderData.setPSAMNo(userTID);
                                                        cardReaderData.setEmvDataInfo(PBOCInfo2);
                                                        cardReaderData.setCardexpiryDate(number);
                                                        cardReaderData.setCardSerial(serialNo);
                                                        cardReaderData.setPSAMPIN(pin);

                                                        // Handed back to the UI thread, where case -5 calls
                                                        // submitPayment.
                                                        statusHandler.obtainMessage(-5).sendToTarget();

                                                    } else {// 异常结果
                                                        Logger2.log(StatusMessages.statusMessages.get(result1) + "~错误码："
                                                                + Integer.toHexString(result1));
                                                    }
                                                } else {// 异常结果
                                                    Logger2.log(StatusMessages.statusMessages.get(result) + "~错误码："
                                                            + Integer.toHexString(result));
                                                }
                                            } catch (Exception e) {
                                                // Any exception during the trade ends in a message
                                                // dialog whose button finishes the activity.
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        AlertDialogHelper.showMessageDialog(QPos_PayActivity.this,
                                                                "获取卡数据失败", finishOnClick);
                                                    }
                                                });
                                            }
                                        }

                                    });
                                    payThread.start();
                                    Logger2.log("启动交易");
                                }
                                timer.cancel();
                            }
                        }, 0);
                    } else {
                        keyUpdated = false;
                        showKeyUpdateFailed();
                        Logger2.log("更新工作秘钥失败");
                    }
                    break;

                case -5:
                    // 提交数据
                    submitPayment();
                    break;
            }
        }
    };

    // finish当前activity
    private DialogInterface.OnClickListener finishOnClick = new DialogInterface.OnClickListener() {
        // Shared by every error dialog here, so confirming any of them ends the payment screen.
        public void onClick(DialogInterface dialog, int which) {
            QPos_PayActivity.this.finish();
        }
    };

    // 生成三位数字串
    private String generateRandomDigits() {
       // Draws three independent digits from SecureRandom and keeps leading zeros, so the result
       // is always three characters from "000" to "999"; 4, 0, 7 gives "407". The value is used as
       // the flow argument to doTradeUnit.
       Random ran =new SecureRandom();
      int number1 = ran.nextInt(10);
      int number2 = ran.nextInt(10);
      int number3 = ran.nextInt(10);
      String drr = String.valueOf(number1)+String.valueOf(number2)+String.valueOf(number3);
    
        return drr;
    }

    // 初始化页面
    private void initViews() {
        stateImage = (ImageView) findViewById(R.id.device_state_iv);
        stateText = (TextView) findViewById(R.id.device_state_txt_tv);
        stateLayout = (LinearLayout) findViewById(R.id.device_state_ll);

        amountText = (TextView) findViewById(R.id.amount_tv);

        swipeCardLayout = (LinearLayout) findViewById(R.id.swing_card_ll);
        audioAmountText = (TextView) findViewById(R.id.audio_make_coll_amount);
        audioSwipeImage = (ImageView) findViewById(R.id.audio_swing_card_iv);
        audioSwipeLayout = (LinearLayout) findViewById(R.id.audio_swing_card_ll);
        toastButton = (Button) findViewById(R.id.toast_txt_btn);

        cardNumText = (TextView) findViewById(R.id.card_num_tv);
        tradeAmountText = (TextView) findViewById(R.id.trade_amount_tv);

        passwordView = (GridPasswordView) findViewById(R.id.pass_gpv);
        passwordLayout = (LinearLayout) findViewById(R.id.input_pass_layout);

        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void a(String psw) {

                if (psw.length() == 6) {
                }
            }

            @Override
            public void b(String psw) {
            }
        });
        // The consume type is keyed by ConsumeTypeChoiceActivity's class name and falls back to
        // "03" when missing or empty. The amount defaults to 0.1 when absent and is shown through
        // "%s元", so 0.1 appears as "0.1元".
        consumeType = getIntent().getStringExtra(ConsumeTypeChoiceActivity.class.getName());
        amount = getIntent().getDoubleExtra("amount", 0.1);
        amountText.setText(String.format("%s元", amount));
        if(TextUtils.isEmpty(consumeType)){
        	consumeType = "03";
        }
    }

    private void submitPayment() {
        // A null cardReaderData only shows a toast. Otherwise the reader fields, the user numbers
        // from userData, the amount and consumeType go to receivePayment.
        if (cardReaderData == null) {
            ToastHelper.showToast(QPos_PayActivity.this, "获取卡数据失败");
            return;
        } else {
            Logger2.log("刷卡器数据：  " + cardReaderData.toString());
        }
        PhonePospApi.getInstance2().receivePayment(QPos_PayActivity.this, userData.getSaruNum(),
                userData.getTermNum(), "1", userData.getIinvnum(), userData.getLordnum(), String.valueOf(amount),
                cardReaderData.getPSAMTrack(), cardReaderData.getPSAMNo(), cardReaderData.getEmvDataInfo(), consumeType,
                cardReaderData.getCardSerial(), cardReaderData.getCardexpiryDate(), cardReaderData.getPSAMPIN(), null);
    }

    // 显示设备密钥校验失败界面
    private void showKeyUpdateFailed() {
        // Failure view shared by the terminal ID and sign-in paths. The state text and icon show a
        // disconnected reader, and the button text reports that the key update failed.
        stateText.setVisibility(View.VISIBLE);
        stateText.setText("蓝牙连接失败");
        stateText.setTextColor(getResources().getColor(R.color.color_c));
        stateImage.setImageResource(R.drawable.blue_connected_off);
        toastButton.setText("更新工作秘钥失败！");
    }

    // 显示密钥下载成功界面
    private void showKeyUpdateSuccess() {
        toastButton.setText("更新工作秘钥成功！");
        toastButton.setText("请刷卡或插卡操作");
        stateText.setText("蓝牙已连接");
        stateText.setTextColor(getResources().getColor(R.color.connected_green));
        stateImage.setImageResource(R.drawable.blue_connected);
    }

    // 设备签到
    private void signInDevice() {
        // key62 must be at least 80 characters long: 0 to 39 is the pass key, 40 to 79 the MAC
        // key, and the rest the card key. Only MAC characters 0 to 15 and 32 to 39 are kept, 24 in
        // all, so a 120-character key62 yields 40 + 40 + 24 = 104 characters in desKey.
        String key62 = userData.getKey62();
        Log.e("hf_pay", "key62 length:" + key62.length());
        String passKey = key62.substring(0, 40).toUpperCase();
        String macKey = key62.substring(40, 80).toUpperCase();
        String cardKey = key62.substring(80, key62.length()).toUpperCase();
        Log.e("hf_pay", "desKey length:" + cardKey.length());
        String mac1 = macKey.substring(0, 16);
        String mac2 = macKey.substring(32, 40);
        String macKey2 =mac1 + mac2;
        // 签到密钥依次为磁道密钥、密码密钥、MAC密钥
        String desKey = cardKey + passKey +macKey2;
        int result = posManage.doSignIn(desKey);
        // The int result is boxed into msg.obj, which case -4 unboxes.
        statusHandler.obtainMessage(-4, result).sendToTarget();
    }

    @Override
    public void onSuccess(int op, Object result, int status) {
        // Only op 1 is handled. Result code "00" opens SignActivity with the reader's TID, the
        // cash amount, and the reference and card numbers from the reply, then closes this screen.
        // Any other code shows the server's message, and a null result shows the connect-failed
        // text, both in dialogs that finish on click.
        if (op == 1) {
            if (result != null) {
                NetResult netResult = (NetResult) result;
                if (netResult.getResultCode().equals("00")) {
                    ToastHelper.dismissProgressDialog(QPos_PayActivity.this);
                    Intent intent = new Intent(QPos_PayActivity.this, SignActivity.class);
                    intent.putExtra("sn", cardReaderData.getPSAMNo());
                    intent.putExtra("money", cardReaderData.getCash());
                    intent.putExtra("refer_num", netResult.getCankaohao());
                    intent.putExtra("cardNum", netResult.getC2());
                    startActivity(intent);
                    finish();
                } else {
                    AlertDialogHelper.showMessageDialog(this, netResult.getMessage(), finishOnClick);
                }

            } else {
                AlertDialogHelper.showMessageDialog(this, getResources().getString(R.string.tip_connect_server_failed),
                        finishOnClick);
            }
        }

    }

    @Override
    public void onRequestStart(int op) {
        ToastHelper.showProgressDialog(QPos_PayActivity.this, "正在收款", null, false);
    }

    @Override
    public void onRequestEnd(int op) {
        ToastHelper.dismissProgressDialog(QPos_PayActivity.this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collection_layout);
        setTitle("收款");
        getSupportActionBar().show();
        userData = PhonePospApi.getInstance2().getUser();
        // The listener is built around statusHandler and registered with the reader before any
        // discovery starts.
        posManage = POSManage.getInstance(177);
        qposCallback = new QPosStatusListener(this.statusHandler);
        posManage.setListener(this, qposCallback);
        posManage.setDebugMode(true);
        posManage.setConnectTimer(30);
        cardReaderData = new BluetoothCardReaderData();

        Button searchButton = (Button) LayoutInflater.from(this).inflate(R.layout.function_layout_func_btn, null);
        searchButton.setText("搜索");
        addTitleBarButton(searchButton, new View.OnClickListener() {
            public void onClick(View v) {
                // Rescanning is allowed only before a successful key update. It clears the chosen
                // address and the found devices, restarts discovery and the loading animation, and
                // fetches the dialog from dialogCreater again.
                if(!keyUpdated){
                selectedAddress = null;// 清空默认的地址
                posManage.startBTDiscovery();
                stateText.setText("搜索中");
                stateText.setTextColor(getResources().getColor(R.color.orange_color));
                stateImage.setImageResource(R.drawable.loading_tween);

                loadingAnimation = (AnimationDrawable) stateImage.getDrawable();
                loadingAnimation.start();

                toastButton.setText("正在搜索蓝牙");
                devices.clear();// 清空当前设备
                deviceDialog = dialogCreater.getDialog();

                deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (posManage != null) {
                        }
                    }
                });
                }else{
                    toastButton.setText("当前有设备连接，请先断开连接再扫描");
                    Toast.makeText(QPos_PayActivity.this, "当前有设备连接，请先断开连接再扫描", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 配置设定连接弹窗
        dialogCreater = new BlueToothDialogCreater(this);
        // The adapter and the handler share this one list, so additions in case -1 and clearing on
        // rescan appear after notifyDataSetChanged.
        devices = new ArrayList<DeviceBean>();
        deviceAdapter = new QPosBlueToothAdapter(this, devices);
        dialogCreater.setAdapter(deviceAdapter);
        dialogCreater.setItemClickListener(this);
        deviceDialog = dialogCreater.getDialog();

        // Any key event, including Back, dismisses the picker and is reported as handled.
        deviceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (dialog != null)
                    dialog.dismiss();
                return true;
            }
        });

        deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (posManage != null) {
                }
            }
        });
        deviceDialog.setCancelable(false);

        // Must run before the animation lookup below, since it binds stateImage. It also reads the
        // amount and consume type from the intent.
        initViews();

        if (posManage != null) {
            Logger2.log("SDK初始化成功");
        } else {
            Logger2.log("SDK初始化失败");
            finish();
        }

        if(!posManage.isBTEnabled()){
            posManage.OpenBT();
        }

        posManage.startBTDiscovery();
        // 启动圈圈
        loadingAnimation = (AnimationDrawable) stateImage.getDrawable();
        loadingAnimation.start();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open connection is given up before the reader is destroyed.
        if (posManage.isConnected()) {
            posManage.giveup();
        }
        posManage.Destroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        stateText.setText("正在连接刷卡器");
        loadingAnimation.stop();
        // =====连接指定设备=====
        posManage.cancelBTDiscovery();
        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        }
        // The item id is used as an index into devices, so it must equal the list position.
        // Discovery is cancelled and the picker closed before the address is passed to
        // SetBlueToothAddress.
        selectedAddress = devices.get((int) id).getAddress();
        posManage.SetBlueToothAddress(selectedAddress);
        if (posManage != null) {
            ToastHelper.showProgressDialog(QPos_PayActivity.this, "正在连接刷卡器", null, false);
        } else {
            ToastHelper.dismissProgressDialog(QPos_PayActivity.this);
        }
    }
}
