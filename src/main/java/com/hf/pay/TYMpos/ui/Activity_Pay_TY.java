/*
 * Runs a payment screen for a Bluetooth card reader, and one Handler on the main thread drives
 * every step by its message code. On create it initialises the reader and starts Bluetooth
 * discovery. The user picks a device, which is connected on a worker thread. Its SN is then read,
 * and working keys cut from the user's key are loaded. One second later a card read starts. Chip
 * or stripe data follows, then a PIN from the reader or typed in and encrypted, then a payment
 * request through PhonePospApi. onSuccess opens the signature screen or shows an error. Fields
 * such as deviceConnected, deviceAddress, deviceSn and cardReaderData carry state between these
 * handler steps.
 */
package com.hf.pay.TYMpos.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.velvovik.library.task.BackgroundTask;
import com.hf.pay.R;
import com.hf.pay.TYMpos.delegate.TYMposDeviceDelegate;
import com.hf.pay.TYMpos.utils.BlueToothDeviceReceiver;
import com.hf.pay.TYMpos.utils.BluetoothScanHelper;
import com.hf.pay.activity.ConsumeTypeChoiceActivity;
import com.hf.pay.activity.SignActivity;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.BluetoothCardReaderData;
import com.hf.pay.data.NetResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.StoragePaths;
import com.hf.pay.views.AlertDialogHelper;
import com.jungly.gridpasswordview.GridPasswordView;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.tymposapi.DeviceApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/** 天喻Mpos蓝牙刷卡器收款 */
public class Activity_Pay_TY extends BaseActionBarActivity implements HttpEngine.OperationListener
{


    /**
     * Created in onCreate only after the login check passes, so it stays null if the screen closes
     * early. It is handed to the device delegate, the scan helper and the receiver, and posted to
     * from worker threads. It was built on the main thread, so every message runs on the UI
     * thread.
     */
    private Handler handler;

    /**
     * Dispatches reader, scan and broadcast events by msg.what. Each case either updates the UI or
     * starts the next step of the connect, key, read and pay sequence.
     */
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            // super runs first, so any Runnable callback or handleMessage still executes before
            // the switch.
            super.dispatchMessage(msg);
            switch (msg.what)
            {
                case ERROR_DISCCONECT:
                    // String.valueOf turns a null obj into the text "null" instead of throwing.
                    // Dismissing the dialog disconnects the reader and leaves the screen.
                    String exceptionMsg = String.valueOf(msg.obj);
                    AlertDialogHelper.showMessageDialog(Activity_Pay_TY.this, exceptionMsg, dialogListener);
                    break;
                case IC_FLAG:
                    // 显示刷卡界面
                    deviceStateLl.setVisibility(View.GONE);
                    swingCardLl.setVisibility(View.VISIBLE);
                    break;
                // A read with no data disconnects the reader and closes the screen.
                case READCARD_NULL:
                    // 未能获取卡数据
                    ToastHelper.showToast(Activity_Pay_TY.this, "未能获取卡数据,请重试！");
                    disconnectAndExit();
                    break;
                case UP_DOWN_FLAG:

                    // 降级交易失败-> 尝试直接IC卡交易
                    ToastHelper.showToast(Activity_Pay_TY.this, "刷卡器不支持降级交易,请插卡操作");
                    // The read restarts with the same amount, and the result arrives again as one
                    // of the card messages.
                    startReadCard();
                    break;
                case E_PIN:
                    // 密码加密结果
                    onPinBlockReady(msg);
                    break;
                case MSG_CONNECT_STATE:
                    // 设备连接状态改变.
                    if ((Boolean) msg.obj)
                    {
                        // 成功
                        deviceConnected = true;
                        // deviceConnected is set on the line before because readDeviceSn returns
                        // null unless the flag is true. Both a null SN and an empty SN count as
                        // failure.
                        deviceSn = readDeviceSn();
                        if (!TextUtils.isEmpty(deviceSn))
                        {
                            // 获取设备SN号成功，更新工作密钥
                            updateWorkingKey();
                        } else
                        {
                            // 获取设备SN号失败
                            showKeyUpdateFailed();
                        }
                    } else
                    {
                        // 连接失败
                        showKeyUpdateFailed();
                    }
                    break;
                case MSG_INSERT_CARD:
                    // IC卡数据
                    onInsertCardData(msg);
                    break;
                case STRIP_FLAG:
                    // 获取磁条卡Track2磁道数据
                    onSwipeCardData(msg);
                    break;
                case MSG_UPDATE_WORKKEY:
                    // obj must be a Boolean here, because the cast unboxes it.
                    if ((Boolean) msg.obj)
                    {
                        // 更新工作秘钥成功
                        showKeyUpdateSuccess();
                        // 1秒后读卡
                        final Timer timer = new Timer();
                        // The task runs on the Timer's own thread. startReadCard starts yet
                        // another thread. The IC_FLAG message brings the layout switch back to the
                        // main thread. Cancelling after the single run ends the Timer thread.
                        timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                startReadCard();
                                handler.obtainMessage(IC_FLAG).sendToTarget();
                                timer.cancel();
                            }
                        }, 1000);
                        // This break keeps the failure handling below for a false result only.
                        break;
                    }
                    // 更新工作秘钥失败
                    showKeyUpdateFailed();
                    Logger2.log("更新工作秘钥失败！");
                    break;
                case MSG_INTERNAL_INFO:
                    // 设备提示信息
                    if (msg.obj instanceof String)
                    {
                        String infomsg = (String) msg.obj;
                        Logger2.log(infomsg);
                        // Only this exact text marks the device as connected. Any other info
                        // string is only logged.
                        if (infomsg.equals("连接设备成功！"))
                        {
                            deviceConnected = true;
                            toastTxtBtn.setText("连接设备成功！");
                        }
                    }
                    break;
                case MSG_INTERNAL_EXCEPTION:
                    // 设备异常信息，仅记录日志
                    String excmsg = (String) msg.obj;
                    Logger2.log(excmsg);
                    break;
                case MSG_SHOW_BLUETOOTH_DELCARED:
                    Toast.makeText(Activity_Pay_TY.this, "未选择设备", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SCAN_BLUETOOTHDEVICE:
                    // The device list appears only while no address is chosen. startScan and the
                    // search button reset deviceAddress to null, so that a new scan can show the
                    // list again.
                    if (deviceAddress == null || deviceAddress.length() <= 0)
                    {
                        scanHelper.showDeviceList(Activity_Pay_TY.this);
                    }
                    break;
                case MSG_NO_DELCARED_BLUETOOTH:
                    Toast.makeText(Activity_Pay_TY.this, "当前无设备连接，请重新扫描设备连接", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SELECTED_BLUETOOTHDEVICE:
                    // Name and address are cached for connectDevice and its toasts. Any earlier
                    // link is dropped before the new connection attempt.
                    selectedDevice = (BluetoothDevice) msg.obj;
                    deviceName = selectedDevice.getName();
                    deviceAddress = selectedDevice.getAddress();

                    Logger2.log("已选择设备" + deviceName);
                    // 连接选中设备
                    deviceApi.disconnectDevice();
                    connectDevice();
                    break;
                case MSG_BLUETOOTH_DISCONNECTED:
                    // Clearing the flag lets the search button and connectDevice act again.
                    deviceConnected = false;
                    toastTxtBtn.setText("蓝牙断开连接请重新连接！");
                    break;
                default:
                    break;
            }
        }
    }

    // ==================消息常量定义=====================
    /**
     * 选择连接设备
     */
    private static final int MSG_SCAN_BLUETOOTHDEVICE = 97;
    /**
     * 设备已选定
     */
    private static final int MSG_SELECTED_BLUETOOTHDEVICE = 99;
    /**
     * 蓝牙断开连接
     */
    private static final int MSG_BLUETOOTH_DISCONNECTED = 100;
    /**
     * 无设备
     */
    private static final int MSG_NO_DELCARED_BLUETOOTH = 98;
    /**
     * 设备连接状态改变
     */
    private static final int MSG_CONNECT_STATE = 27;
    /**
     * 设备未选定
     */
    private static final int MSG_SHOW_BLUETOOTH_DELCARED = 95;

    /**
     * 错误消息
     */
    private static final int ERROR_DISCCONECT = 22;
    /**
     * 显示刷卡界面
     */
    private static final int IC_FLAG = 23;
    /**
     * 刷卡-无数据
     */
    private static final int READCARD_NULL = 24;
    /**
     * 刷卡-降级交易失败-请插卡
     */
    private static final int UP_DOWN_FLAG = 25;
    /**
     * 刷卡-磁条卡
     */
    private static final int STRIP_FLAG = 29;
    /**
     * 刷卡-获取E-Pin
     */
    private static final int E_PIN = 26;
    /**
     * 插卡-IC卡数据
     */
    private static final int MSG_INSERT_CARD = 28;
    /**
     * 更新工作秘钥结果
     */
    private static final int MSG_UPDATE_WORKKEY = 30;
    /**
     * 设备提示信息
     */
    private static final int MSG_INTERNAL_INFO = 31;
    /**
     * 设备异常信息
     */
    private static final int MSG_INTERNAL_EXCEPTION = 32;

    ImageView deviceStateIv;
    TextView deviceStateTxtTv;
    LinearLayout deviceStateLl;
    TextView amountTv;
    LinearLayout swingCardLl;
    TextView audioAmountTv;
    ImageView audioSwingCardIv;
    LinearLayout audioSwingCardLl;
    Button toastTxtBtn;
    TextView cardNumTv;
    TextView tradeAmountTv;
    GridPasswordView passwordView;

    LinearLayout inputPassLayout;
    /**
     * Amount in yuan, read from the "amount" extra, with 0.1 when the extra is missing.
     * startReadCard converts it to cents.
     */
    private double amount;
    /**
     * Overwritten in onCreate from the extra keyed by ConsumeTypeChoiceActivity's class name, and
     * falls back to "03" when that is empty. Sent unchanged with every payment request.
     */
    private String payMode = "03";
    private UserData userData;

    /**
     * Registered on the application context in onCreate and unregistered in onDestroy. It stays
     * null if the login check fails first.
     */
    private BroadcastReceiver bluetoothReceiver = null;
    private BluetoothScanHelper scanHelper = null;


    /**
     * 当前选中的蓝牙设备对象
     */
    private BluetoothDevice selectedDevice;
    /**
     * getDefaultAdapter returns null on a device with no Bluetooth support.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    ImageView deviceStateAnimIv;

    /**
     * Makes sure initDevice succeeds at most once per screen. A failed init is tried again on the
     * next startScan.
     */
    private boolean deviceInitialized = false;
    /**
     * 蓝牙是否已连接标记
     */
    private boolean deviceConnected = false;
    private String deviceName;
    /**
     * 蓝牙Mac地址
     */
    private String deviceAddress;
    /**
     * 当前设备SN号
     */
    private String deviceSn;
    private String logTag = Activity_Pay_TY.class.getSimpleName();
    private DeviceApi deviceApi;
    private TYMposDeviceDelegate deviceDelegate;

    /**
     * 1表示插卡，2：表示是刷卡
     */
    private int cardReadMode = 1;
    /**
     * 刷卡返回的数据
     */
    private BluetoothCardReaderData cardReaderData;
    private String encTrack3;
    /**
     * Filled by both card paths from the "cardNumber" entry.
     */
    private String cardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collection_layout);

        setTitle("收款");

        getSupportActionBar().show();
        getHomeButton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Passing false stops any ongoing scan before the screen closes.
                if (scanHelper != null)
                    scanHelper.scan(scanHelper.scanCallback, false);
                // A connected reader must be cancelled and disconnected first. Otherwise the
                // screen simply finishes.
                if (deviceApi != null && deviceApi.isConnected())
                {
                    disconnectAndExit();
                } else
                {
                    finish();
                }
            }
        });


        // 右侧搜索按钮
        Button searchBtn = (Button) LayoutInflater.from(this).inflate(R.layout.function_layout_func_btn, null);
        searchBtn.setText("搜索");
        addTitleBarButton(searchBtn, new View.OnClickListener()
        {

            @Override
            public void onClick(View customView)
            {
                // A scan is allowed only while no reader is connected. Restarting discovery also
                // clears the static device list and the old dialog, so stale results do not
                // appear.
                if (!deviceConnected)
                {
                    // A null address lets MSG_SCAN_BLUETOOTHDEVICE show the device list.
                    deviceAddress = null;
                    // 取消搜索
                    bluetoothAdapter.cancelDiscovery();
                    // 开始搜索
                    bluetoothAdapter.startDiscovery();
                    toastTxtBtn.setText("正在搜索蓝牙");
                    if (BlueToothUtil.mDialog != null)
                    {
                        // 点击搜索->清除之前搜索的结果
                        BlueToothUtil.mDialog = null;
                    }
                    BlueToothDeviceReceiver.bluetoothDevices.clear();

                } else
                {
                    toastTxtBtn.setText("当前有设备连接，请先断开连接再扫描");
                    Toast.makeText(Activity_Pay_TY.this, "当前有设备连接，请先断开连接再扫描", Toast.LENGTH_SHORT).show();
                }
            }
        });

        deviceStateIv = (ImageView) findViewById(R.id.device_state_iv);
        deviceStateTxtTv = (TextView) findViewById(R.id.device_state_txt_tv);
        deviceStateLl = (LinearLayout) findViewById(R.id.device_state_ll);
        amountTv = (TextView) findViewById(R.id.amount_tv);
        swingCardLl = (LinearLayout) findViewById(R.id.swing_card_ll);
        audioAmountTv = (TextView) findViewById(R.id.audio_make_coll_amount);
        audioSwingCardIv = (ImageView) findViewById(R.id.audio_swing_card_iv);
        audioSwingCardLl = (LinearLayout) findViewById(R.id.audio_swing_card_ll);

        toastTxtBtn = (Button) findViewById(R.id.toast_txt_btn);
        cardNumTv = (TextView) findViewById(R.id.card_num_tv);
        tradeAmountTv = (TextView) findViewById(R.id.trade_amount_tv);

        passwordView = (GridPasswordView) findViewById(R.id.pass_gpv);
        inputPassLayout = (LinearLayout) findViewById(R.id.input_pass_layout);

        deviceStateAnimIv = (ImageView) findViewById(R.id.device_state_iv);

        // The callback named a receives the current text. Encryption starts only once six
        // characters are entered, with a blocking progress dialog that onPinBlockReady closes on
        // failure.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener()
        {
            @Override
            public void b(String psw)
            {
            }

            @Override
            public void a(String password)
            {
                if (password.length() == 6)
                {
                    ToastHelper.showProgressDialog(Activity_Pay_TY.this, "正在加密密码", null, false);
                    encryptPin(password);
                }

            }
        });

        payMode = getIntent().getStringExtra(ConsumeTypeChoiceActivity.class.getName());
        // Falls back to 0.1 when the extra is missing, and shows it as, for example, "0.1元".
        amount = getIntent().getDoubleExtra("amount", 0.1);
        amountTv.setText(String.format("%s元", amount));

        if (TextUtils.isEmpty(payMode))
            payMode = "03";

        userData = PhonePospApi.getInstance2().getUser();

        // Returning right after finish skips all device, handler and receiver setup when no user
        // is logged in.
        if (!AccountUtils.checkLogin(this, userData))
        {
            finish();
            return;
        }
        // The handler has to exist before the delegate, the scan helper and the receiver, because
        // each takes it at construction.
        handler = new MessageHandler();
        deviceDelegate = new TYMposDeviceDelegate(handler);
        deviceApi = new DeviceApi(this);
        deviceApi.setDelegate(deviceDelegate);

        // ui设置
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        scanHelper = new BluetoothScanHelper(handler);

        // 蓝牙相应的广播监听
        bluetoothReceiver = new BlueToothDeviceReceiver(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Priority affects only ordered broadcasts. -1000 puts this receiver after others for
        // those.
        filter.setPriority(-1000);
        // Registered on the application context, so onDestroy must unregister it on the same
        // context.
        getApplicationContext().registerReceiver(bluetoothReceiver, filter);

        // 开始时，直接初始化--》搜索设备---》连接刷卡器---》(重新刷卡)---》输入密码-(联网支付)->成功或者失败->刷卡底部提示文字，控制台提示信息，
        startScan();
        // deviceStateAnimIv and deviceStateIv are the same view (R.id.device_state_iv). Its
        // drawable must be an AnimationDrawable for this cast. setImageResource in showKeyUpdateFailed
        // or showKeyUpdateSuccess replaces the animation.
        AnimationDrawable running = (AnimationDrawable) deviceStateAnimIv.getDrawable();
        running.start();
    }


    /**
     * Any button of the error dialogs shuts the reader down and closes the screen.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            disconnectAndExit();
        }
    };

    /**
     * Handles the encrypted PIN block from encryptPin. An empty result only reports failure and
     * closes the progress dialog. Otherwise the upper-cased block is stored and the payment is
     * sent. cardReaderData must already hold the card read.
     */
    private void onPinBlockReady(Message msg)
    {
        String pinCode = (String) msg.obj;
        if (TextUtils.isEmpty(pinCode))
        {
            ToastHelper.showToast(Activity_Pay_TY.this, "加密密码失败！");
            ToastHelper.dismissProgressDialog(Activity_Pay_TY.this);
        } else
        {
            cardReaderData.setPSAMPIN(pinCode.toUpperCase());

            Logger2.log("刷卡器数据：  sn=" + cardReaderData.getPSAMNo() + ", cash=" + cardReaderData.getCash());

            // Amount, track data, SN, EMV data, pay mode, card serial, expiry and PIN all come
            // from cardReaderData. The user fields come from the logged-in user.
            PhonePospApi.getInstance2().receivePayment(Activity_Pay_TY.this, userData.getSaruNum(), userData.getTermNum(), "1", userData.getIinvnum(), userData.getLordnum(), String
                            .valueOf(amount),
                    cardReaderData.getPSAMTrack(),
                    cardReaderData.getPSAMNo(), cardReaderData.getEmvDataInfo(), payMode, cardReaderData.getCardSerial(), cardReaderData.getCardexpiryDate(), cardReaderData
                            .getPSAMPIN(), null);
        }
    }

    /**
     * Builds payment data from a magnetic stripe read. A fresh BluetoothCardReaderData is created,
     * so EMV data and card serial are never set on this path. The map must hold "encTrack2Ex" and
     * "encTrack3Ex" whenever it is not null.
     */
    private void onSwipeCardData(Message msg)
    {
        cardReadMode = 2;
        @SuppressWarnings("unchecked")
        HashMap<String, String> cardinfo = (HashMap<String, String>) msg.obj;
        cardReaderData = new BluetoothCardReaderData();
        // A null map only shows a toast, and the screen stays where it was.
        if (cardinfo == null)
        {
            ToastHelper.showToast(Activity_Pay_TY.this, "获取卡数据失败");
        } else
        {

            String encTrack2 = cardinfo.get("encTrack2Ex");

            encTrack2 = encTrack2.substring(0, encTrack2.length()).toUpperCase();
            cardReaderData.setPSAMTrack(encTrack2);

            //有效期
            String expiryDate = cardinfo.get("expiryDate");
            cardReaderData.setCardexpiryDate(expiryDate);
            //卡号
            cardNumber = cardinfo.get("cardNumber");
            cardReaderData.setCardNo(cardNumber);
            //磁道3
            encTrack3 = cardinfo.get("encTrack3Ex").toUpperCase();
            // The SN comes from readDeviceSn, which ran at connect time.
            cardReaderData.setPSAMNo(deviceSn);

            cardReaderData.setCash(String.valueOf(amount));
            // If the reader already captured the PIN, the payment goes out at once. Otherwise the
            // password pad is shown, and typing six digits leads to encryptPin.
            if (cardinfo.containsKey("pin"))
            {
                String pin = cardinfo.get("pin").toUpperCase();
                cardReaderData.setPSAMPIN(pin);

                Logger2.log("刷卡器数据：  sn=" + cardReaderData.getPSAMNo() + ", cash=" + cardReaderData.getCash());

                PhonePospApi.getInstance2().receivePayment(Activity_Pay_TY.this, userData.getSaruNum(), userData.getTermNum(), "1", userData.getIinvnum(), userData.getLordnum(), String.valueOf
                                (amount), cardReaderData.getPSAMTrack(),
                        cardReaderData.getPSAMNo(), cardReaderData.getEmvDataInfo(), payMode, cardReaderData.getCardSerial(), cardReaderData.getCardexpiryDate(), cardReaderData
                                .getPSAMPIN(), null);

            } else
            {
                swingCardLl.setVisibility(View.GONE);
                inputPassLayout.setVisibility(View.VISIBLE);
                if (cardReaderData != null)
                {
                    cardNumTv.setText(cardReaderData.getCardNo());
                }
                tradeAmountTv.setText(String.valueOf(amount));
                // The soft keyboard is opened for the password grid, so the user can type at once.
                AppUtils.showSoftInput(this, passwordView);

            }
        }
    }


    /**
     * 密码加密
     *
     * @function encryptPin
     */
    private void encryptPin(final String pin)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String data = deviceApi.getEncPinblock(pin);// 获取加密后的密码
                Message msg = handler.obtainMessage(E_PIN, data);
                msg.sendToTarget();
            }
        }).start();

    }


    /**
     * Builds payment data from a chip read. The map is used without a null check. The card's
     * expiry and sequence number are normalised before the payment, or before the password pad, as
     * in the stripe path.
     */
    private void onInsertCardData(Message msg)
    {
        cardReadMode = 1;
        @SuppressWarnings("unchecked")
        HashMap<String, String> cardinfo = (HashMap<String, String>) msg.obj;
        cardReaderData = new BluetoothCardReaderData();

        String encTrack2 = cardinfo.get("encTrack2Ex");
        encTrack2 = encTrack2.substring(0, encTrack2.length()).toUpperCase();
        cardReaderData.setPSAMTrack(encTrack2);
        String icData = cardinfo.get("icData");

        cardReaderData.setEmvDataInfo(icData);

        //有效期
        String expiryDate = cardinfo.get("expiryDate");
        // Only the first four characters are kept, so "251231" becomes "2512". Shorter values pass
        // through unchanged.
        if (null != expiryDate && expiryDate.length() > 4)
            expiryDate = expiryDate.substring(0, 4);
        cardReaderData.setCardexpiryDate(expiryDate);

        //卡序列号，补足3位
        String cardSN = cardinfo.get("cardSeqNum");
        // The sequence number is left-padded to three digits: null or empty gives "000", and "1"
        // gives "001". Longer values are kept as they are.
        if (TextUtils.isEmpty(cardSN))
            cardSN = "000";
        if (cardSN.length() < 3)
        {
            int padding = 3 - cardSN.length();
            for (int i = 0; i < padding; i++)
            {
                cardSN = "0" + cardSN;
            }
        }
        cardReaderData.setCardSerial(cardSN);

        cardNumber = cardinfo.get("cardNumber");
        cardReaderData.setCardNo(cardNumber);

        cardReaderData.setPSAMNo(deviceSn);

        cardReaderData.setCash(String.valueOf(amount));
        // This follows the same rule as the stripe path: a reader PIN pays at once, and otherwise
        // the PIN is typed in.
        if (cardinfo.containsKey("pin"))
        {
            String pin = cardinfo.get("pin").toUpperCase();
            cardReaderData.setPSAMPIN(pin);

            Logger2.log("刷卡器数据：  sn=" + cardReaderData.getPSAMNo() + ", cash=" + cardReaderData.getCash());

            PhonePospApi.getInstance2().receivePayment(Activity_Pay_TY.this, userData.getSaruNum(), userData.getTermNum(), "1", userData.getIinvnum(), userData.getLordnum(), String.valueOf
                            (amount), cardReaderData.getPSAMTrack(),
                    cardReaderData.getPSAMNo(), cardReaderData.getEmvDataInfo(), payMode, cardReaderData.getCardSerial(), cardReaderData.getCardexpiryDate(), cardReaderData
                            .getPSAMPIN(), null);

        } else
        {
            swingCardLl.setVisibility(View.GONE);
            inputPassLayout.setVisibility(View.VISIBLE);
            if (cardReaderData != null)
            {
                cardNumTv.setText(cardReaderData.getCardNo());
            }
            tradeAmountTv.setText(String.valueOf(amount));
            AppUtils.showSoftInput(this, passwordView);

        }
    }

    /**
     * 显示蓝牙连接失败的状态
     *
     * @function showKeyUpdateFailed
     */
    private void showKeyUpdateFailed()
    {

        deviceStateTxtTv.setVisibility(View.VISIBLE);
        deviceStateTxtTv.setText("蓝牙连接失败");
        deviceStateTxtTv.setTextColor(getResources().getColor(R.color.color_c));
        deviceStateIv.setImageResource(R.drawable.blue_connected_off);
        toastTxtBtn.setText("更新工作秘钥失败！");
    }

    /**
     * 在提示的textview中显示更新工作秘钥成功
     *
     * @function showKeyUpdateSuccess
     */
    private void showKeyUpdateSuccess()
    {
        toastTxtBtn.setText("更新工作秘钥成功！");
        toastTxtBtn.setText("请刷卡或插卡操作");
        deviceStateTxtTv.setText("蓝牙已连接");
        deviceStateTxtTv.setTextColor(getResources().getColor(R.color.connected_green));
        deviceStateIv.setImageResource(R.drawable.blue_connected);
    }

    /**
     * 触发蓝牙扫描..
     */
    private void startScan()
    {

        if (!deviceInitialized && deviceApi.initDevice("BlueToothDevice"))
        {
            deviceInitialized = true;
            StoragePaths.enabled = true;
        }

        if (!deviceConnected)
        {
            deviceAddress = null;
            // Discovery is cancelled before it starts, so a running discovery is restarted instead
            // of kept.
            bluetoothAdapter.cancelDiscovery();
            // 开始搜索
            bluetoothAdapter.startDiscovery();

            if (BlueToothUtil.mDialog != null)
            {
                // 点击搜索->清除之前搜索的结果
                BlueToothUtil.mDialog = null;
            }

            BlueToothDeviceReceiver.bluetoothDevices.clear();// 清除原有的搜索的设备

        } else
        {
            Toast.makeText(Activity_Pay_TY.this, "当前有设备连接，请先断开连接再扫描", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 连接所选中到设备.
     */
    private void connectDevice()
    {
        if (toastTxtBtn.getText().toString().equals("正在连接中...请等候！"))
        {
            toastTxtBtn.setText("正在连接中，无需重复连接!");
            Toast.makeText(Activity_Pay_TY.this, "正在连接中，无需重复连接!", Toast.LENGTH_SHORT).show();
        } else
        {
            if (deviceConnected)
            {
                toastTxtBtn.setText("当前已有设备连接");
                Toast.makeText(Activity_Pay_TY.this, "当前已有设备连接:" + deviceName, Toast.LENGTH_SHORT).show();
            } else
            {
                toastTxtBtn.setText("正在连接中...请等候！");
            }
            deviceStateTxtTv.setText("正在连接刷卡器");
            deviceStateTxtTv.setTextColor(getResources().getColor(R.color.orange_color));

            // Discovery is stopped before connecting, because an active discovery slows Bluetooth
            // connections.
            bluetoothAdapter.cancelDiscovery();
            if (deviceAddress != null && deviceAddress.length() > 0)
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // The worker thread gets a Looper before calling into the device API. Only
                        // a failed connect is posted from here, as MSG_CONNECT_STATE with false.
                        Looper.prepare();
                        if (!deviceApi.connectDevice(deviceAddress))
                        {
                            Message msg = new Message();
                            msg.what = MSG_CONNECT_STATE;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            } else
            {
                toastTxtBtn.setText("请先扫描选择设备后再连接");
            }

        }

    }

    /**
     * 更新工作秘钥
     *
     * @function updateWorkingKey
     */
    private void updateWorkingKey()
    {
        String key = userData.getKey62();
        Log.e("hf_pay", "key62 length:" + key.length());
        final String pinKey = key.substring(0, 40).toLowerCase();
        final String macKey = key.substring(40, 80).toLowerCase();
        final String desKey = key.substring(80, key.length()).toLowerCase();
        Log.e("hf_pay", "desKey length:" + desKey.length());

        new Thread()
        {
            @Override
            public void run()
            {
                deviceApi.updateWorkingKey(desKey, pinKey, macKey);
            }
        }.start();
    }

    /**
     * 读取设备SN号
     *
     * @return 设备SN号，未连接时为null
     * @function readDeviceSn
     */
    private String readDeviceSn()
    {
        String deviceData = null;
        if (deviceConnected)
        {
            deviceSn = deviceApi.getDeviceSN();
            Logger2.log("设备SN号:" + deviceSn);
            deviceData = deviceSn;

        } else
        {
            toastTxtBtn.setText("请先连接设备！");
            Toast.makeText(Activity_Pay_TY.this, "请先连接设备！", Toast.LENGTH_SHORT).show();
        }
        return deviceData;
    }

    /**
     * 读取卡数据
     *
     * @function startReadCard
     */
    private void startReadCard()
    {

        new Thread()
        {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run()
            {
                String currentDate = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
                Log.e(logTag, "terminalTime:" + currentDate);
                // The amount is sent in cents, rounded to a whole number, so 12.5 becomes "1250". The
                // terminal time has 12 digits in yyMMddHHmmss form. Card data returns
                // asynchronously as MSG_INSERT_CARD, STRIP_FLAG, READCARD_NULL or UP_DOWN_FLAG.
                deviceApi.readCard(String.valueOf(Math.round(amount * 100)), currentDate, (byte) 0, (byte) 100);
            }

        }.start();
    }

    /**
     * Shows a blocking progress dialog, cancels any pending reader operation, then disconnects on
     * a background task. The screen finishes only after both steps return.
     */
    private void disconnectAndExit()
    {
        new BackgroundTask()
        {
            @Override
            protected Object doInBackground(Object[] params)
            {
                deviceApi.cancel();
                deviceApi.disconnectDevice();
                return true;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                ToastHelper.showProgressDialog(Activity_Pay_TY.this, "正在断开刷卡器", null, false);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                ToastHelper.dismissProgressDialog(Activity_Pay_TY.this);
                finish();
            }
        }.execute(new Object[0]);

    }

    /**
     * A "00" result code opens SignActivity with the SN, amount, returned reference and card
     * number, then disconnects and closes this screen. Any other code shows the server message,
     * and that dialog exits when dismissed.
     */
    @Override
    public void onSuccess(int op, Object object, int status)
    {
        // Only responses with op == 1 are handled. The device gets the confirmation before the
        // result is read. With a null result it is confirmed a second time with the failure text.
        if (op == 1)
        {
            deviceApi.confirmTransaction("交易已上送");
            if (object != null)
            {
                NetResult result = (NetResult) object;
                if (result.getResultCode().equals("00"))
                {
                    ToastHelper.dismissProgressDialog(Activity_Pay_TY.this);
                    Intent intent = new Intent(this, SignActivity.class);
                    intent.putExtra("sn", cardReaderData.getPSAMNo());
                    intent.putExtra("money", cardReaderData.getCash());
                    intent.putExtra("refer_num", result.getCankaohao());
                    intent.putExtra("cardNum", cardReaderData.getCardNo());

                    startActivity(intent);

                    disconnectAndExit();

                } else
                {

                    AlertDialogHelper.showMessageDialog(Activity_Pay_TY.this, result.getMessage(), dialogListener);
                }


            } else
            {
                deviceApi.confirmTransaction("交易上送失败！");
                AlertDialogHelper.showMessageDialog(Activity_Pay_TY.this, getResources().getString(R.string.tip_connect_server_failed), dialogListener);

            }


        }

    }

    /**
     * This progress dialog spans the payment request, and onRequestEnd closes it.
     */
    @Override
    public void onRequestStart(int op)
    {
        ToastHelper.showProgressDialog(Activity_Pay_TY.this, "正在收款", null, false);
    }

    @Override
    public void onRequestEnd(int op)
    {
        ToastHelper.dismissProgressDialog(Activity_Pay_TY.this);
    }

    /**
     * Stops the scan and unregisters the broadcast receiver. Both checks allow for an early finish
     * after a failed login check, when neither was created.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //停止扫描蓝牙设备
        if (scanHelper != null)
            scanHelper.scan(scanHelper.scanCallback, false);

        if (bluetoothReceiver != null)
            getApplicationContext().unregisterReceiver(bluetoothReceiver);

    }

    /**
     * Every key, not only Back, stops the scan. While connected, the Back key is consumed and the
     * screen exits through disconnectAndExit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (scanHelper != null)
            scanHelper.scan(scanHelper.scanCallback, false);
        if (keyCode == KeyEvent.KEYCODE_BACK && null != deviceApi && deviceApi.isConnected())
        {
            disconnectAndExit();
            ret = true;
        } else
        {
            // Other keys, and Back while no reader is connected, fall through to the default
            // handling.
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
}
