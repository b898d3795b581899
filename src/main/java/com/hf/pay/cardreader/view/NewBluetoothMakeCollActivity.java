/*
 * Runs a card payment over a Bluetooth reader: initData switches the adapter on, starts
 * BluetoothConnController and creates a BluetoothCardReader whose CardEventListener callbacks land
 * here, while receivePayment replies return through the HttpEngine.OperationListener methods.
 * Bonded and discovered devices accumulate in devices, deduplicated by address, and each update
 * posts message 1 to messageHandler, which builds one picker dialog and afterwards only refreshes
 * it. The static BluetoothCardReader.connected flag gates the prepare button, and cardReadData
 * carries the card read in onCardRead to the reply branch that opens SignActivity. onDestroy
 * releases the dialog, discovery receiver, connection, service and pending messages.
 */
package com.hf.pay.cardreader.view;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.activity.ConsumeTypeChoiceActivity;
import com.hf.pay.activity.DeviceListActivity;
import com.hf.pay.activity.SignActivity;
import com.hf.pay.adapter.BlueDeviceAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.cardreader.bluetooth.BluetoothCardReader;
import com.hf.pay.cardreader.bluetooth.CardEventListener;
import com.hf.pay.cardreader.modle.CardResult;
import com.hf.pay.cardreader.modle.HexUtils;
import com.hf.pay.cardreader.modle.ResultStatus;
import com.hf.pay.data.CardReadData;
import com.hf.pay.data.NetResult;
import com.hf.pay.data.UserData;
import com.hf.pay.jhlblueconn.BluetoothConnController;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.views.BlueToothDialogCreater;

import java.util.ArrayList;

/**
 * Receipt screen for a Bluetooth card reader. Flow: connect lists bonded or found devices in a
 * dialog, the user picks one, connection state arrives in onPinRequest, the prepare button loads
 * the work key, onSuccess(T) starts the swipe, onCardRead posts the payment, and onSuccess with
 * op 1 opens SignActivity.
 */
public class NewBluetoothMakeCollActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, HttpEngine.OperationListener, CardEventListener {

    /**
     * Outer-instance reference used inside the anonymous Handler; reassigned in onCreate and
     * onStart although the initializer already sets it.
     */
    private NewBluetoothMakeCollActivity activity = this;
    /**
     * Set by onCardRead and read by onSuccess(int, Object, int) when the payment reply arrives;
     * null before the first card read.
     */
    private CardReadData cardReadData;
    /**
     * Final with a literal initializer, so it is a compile-time constant and can serve as the
     * switch case label in messageHandler.
     */
    private final int connectMsgWhat = 1;

    private Button prepareSwingButton;
    private Button cancelButton;
    private EditText moneyEdit;
    private Button searchButton;

    private TextView stateText;
    private BluetoothCardReader cardReaderController;
    /**
     * Shared list behind the picker dialog's adapter; onItemClick indexes into it, and the code
     * here only appends, never reorders.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private BlueDeviceAdapter deviceAdapter;
    private UserData userData;
    private String consumeType = "02";
    /**
     * Built lazily by messageHandler; set back to null after a pick or in onDestroy, so the next
     * message builds a fresh dialog.
     */
    private Dialog deviceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collection_layout);
        initData();
        this.activity = this;
    }

    private void initViews() {
        setTitle("收款");
        getSupportActionBar().show();
        // Static flag cleared each time the screen is built, so a connection from an earlier
        // instance doesn't let the prepare button through.
        BluetoothCardReader.connected = false;
        searchButton = (Button) LayoutInflater.from(this).inflate(R.layout.function_layout_func_btn, null);
        searchButton.setText("搜索");
        // Stays disabled until onStart enables it after onCreate returns.
        searchButton.setEnabled(false);
        addTitleBarButton(searchButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始搜索
                cardReaderController.onReady();
            }
        });
        userData = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, userData)) {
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

        consumeType = getIntent().getStringExtra(ConsumeTypeChoiceActivity.class.getName());
        if (TextUtils.isEmpty(consumeType))
            consumeType = "02";

        BluetoothAdapter bTAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter() returns null on hardware without Bluetooth, so nothing is enabled
        // there; enable() runs only when an existing adapter is off.
        if (bTAdapter != null && !bTAdapter.isEnabled()) {
            bTAdapter.enable();
        }
        String deviceType = HexUtils.getConfig("device_type", "JHL");
        if (deviceType.equals("JHL")) {
            Logger2.debug("JHLCardReaderControl实现");
            // The service is started and the status broadcast sent before the reader is created
            // and given onReady, which the search button also calls to begin a search.
            startService(new Intent(this, BluetoothConnController.class));
            sendBroadcast(new Intent("GET_SERIVICE_STATUS_ACTION"));
            cardReaderController = new BluetoothCardReader(this, this);
            cardReaderController.onReady();
        }
    }

    @Override
    public void onSuccess(int op, Object result, int status) {
        switch (op) {
            // Reply to the receivePayment request: result code "00" opens SignActivity with the
            // serial, amount, reference number and card number and closes this screen; another
            // code shows the server message, and a null result shows the connection error. Other
            // op values are ignored.
            case 1:
                if (result != null) {
                    NetResult netResult = (NetResult) result;
                    if (netResult.getResultCode().equals("00")) {
                        ToastHelper.dismissProgressDialog(this);
                        Intent intent = new Intent(this, SignActivity.class);
                        intent.putExtra("sn", cardReadData.getSnNum());
                        intent.putExtra("money", cardReadData.getTradeMoney());
                        intent.putExtra("refer_num", netResult.getCankaohao());
                        intent.putExtra("cardNum", cardReadData.getCardNo());
                        startActivity(intent);
                        finish();
                    } else {
                        ToastHelper.showToast(this, netResult.getMessage());
                    }
                } else {
                    ToastHelper.showToast(this, R.string.tip_connect_server_failed);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void onOpen(T t) {
        Logger2.debug("onReceivePairedCarderReaderDatas");
        CardResult resault = (CardResult) t;
        ResultStatus status = resault.getStatus();

        // ERROR falls back to a discovery search behind a progress dialog; the two ifs test
        // different statuses, so at most one runs.
        if (status == ResultStatus.ERROR) {
            Logger2.debug(String.valueOf(resault.getValue()));
            showKeyDialog("正在搜索蓝牙刷卡器...");
            cardReaderController.onReset();
        }
        if (status == ResultStatus.NORMAL) {
            // Unchecked cast; the NORMAL value must be a list of BluetoothDevice.
            final ArrayList<BluetoothDevice> doubleBondedDevices = (ArrayList<BluetoothDevice>) resault.getValue();
            if (doubleBondedDevices != null && doubleBondedDevices.size() > 0) {
                // Merge by address, so a device reported again is not added twice.
                for (BluetoothDevice device : doubleBondedDevices) {
                    boolean isExit = false;
                    for (BluetoothDevice temp : devices) {
                        if (temp.getAddress().equals(device.getAddress())) {
                            isExit = true;
                            break;
                        }
                    }
                    if (!isExit) {
                        devices.add(device);
                    }
                }
                // One message is posted per bonded device: with two devices, the first message
                // builds and shows the dialog, and the second only refreshes the adapter and shows
                // it again.
                for (BluetoothDevice device : doubleBondedDevices) {
                    Logger2.debug("已配对的蓝牙设备： ==》 device.getName()" + device.getName() + "\tdevice.getAddress():" + device.getAddress() + "\n 开始连接" + device.getAddress());
                    messageHandler.sendEmptyMessage(connectMsgWhat);
                }
            } else {
                // Empty or null list: the search start goes through runOnUiThread so the progress
                // dialog is shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showKeyDialog("正在搜索蓝牙刷卡器...");
                        cardReaderController.onReset();
                    }
                });
            }
        }
    }

    @Override
    public <T> void onClose(T t) {
        Logger2.debug("onReceiveCarderReaderDatas");
        // Any pending search progress dialog is dismissed before the status is read.
        ToastHelper.dismissProgressDialog(this);

        CardResult resault = (CardResult) t;
        ResultStatus status = resault.getStatus();

        if (status == ResultStatus.ERROR) {
            Logger2.debug(String.valueOf(resault.getValue()));
            stateText.setText(String.valueOf(resault.getValue()));
            ToastHelper.showToast(this, String.valueOf(resault.getValue()));
        }
        if (status == ResultStatus.NORMAL) {
            BluetoothDevice myDevice = (BluetoothDevice) resault.getValue();
            if (devices == null)
                devices = new ArrayList<>();
            if (null != myDevice) {
                // The loop doesn't break on a match; isAdd simply stays true, so duplicates are
                // still skipped.
                boolean isAdd = false;
                for (BluetoothDevice localBluetoothDevice : devices) {
                    if (localBluetoothDevice.getAddress().equals(myDevice.getAddress()))
                        isAdd = true;
                }
                if (!isAdd)
                    devices.add(myDevice);
                Logger2.debug("搜索到的蓝牙设备： ==》 device.getName()" + myDevice.getName() + "\tdevice.getAddress():" + myDevice.getAddress());
            }
            // Posted even when myDevice is null, so every NORMAL report shows or refreshes the
            // dialog.
            messageHandler.sendEmptyMessage(connectMsgWhat);
        }
    }

    @Override
    public void onRequestStart(int op) {
        // onRequestStart and onRequestEnd bracket the network call with a progress dialog.
        ToastHelper.showProgressDialog(this, "正在收款", null, false);
    }

    @Override
    public <T> void onCardRead(T t) {
        Logger2.debug("onReceiveData");
        ToastHelper.dismissProgressDialog(this);
        CardResult resault = (CardResult) t;
        ResultStatus status = resault.getStatus();
        if (status == ResultStatus.NORMAL) {
            CardReadData cardReadData = (CardReadData) resault.getValue();
            this.cardReadData = cardReadData;
            Logger2.debug(cardReadData.toString());
            // this is passed as the listener, so the reply comes back through onSuccess(int,
            // Object, int); card fields come from the read, and the terminal and batch fields from
            // userData.
            if (userData != null)
                PhonePospApi.getInstance2().receivePayment(this, userData.getSaruNum(), userData.getTermNum(), "1", userData.getIinvnum(), userData.getLordnum(), cardReadData.getTradeMoney(), cardReadData.getTrackData(), cardReadData.getSnNum(), cardReadData.getIc55Data(), consumeType, cardReadData.getCardSerial(), cardReadData.getCardexpiryDate(), cardReadData.getPassinfo(), null);
            else {
                // Without user data the payment is not sent; the user is asked to log in again and
                // the error is logged.
                ToastHelper.showToast(this, "用户数据为空，即流水批次等为空，请重新登陆");
                Log.e("hf_pay", "用户数据为空，即流水批次等为空，请重新登陆");
            }
        } else if (status == ResultStatus.ERROR) {
            Logger2.debug(String.valueOf(resault.getValue()));
            ToastHelper.showToast(this, String.valueOf(resault.getValue()));
        }
    }

    @Override
    public void onRequestEnd(int op) {
        ToastHelper.dismissProgressDialog(this);
    }

    @Override
    public <T> void onPinRequest(T t) {
        Logger2.debug("onReceiveConnectState");
        ToastHelper.dismissProgressDialog(this);
        CardResult resault = (CardResult) t;
        // Unboxing cast: the value must be a non-null Integer state code.
        int nState = (int) resault.getValue();
        // Each known code sets its own text; 2 is only logged, and any unknown code is shown raw
        // in stateText.
        if (nState == -1) {
            Logger2.debug("未找到MPOS...");
            stateText.setText("未找到MPOS...");
            ToastHelper.showToast(this, "未找到MPOS...");
        } else if (nState == 0) {
            Logger2.debug("连接MPOS失败...");
            stateText.setText("连接MPOS失败...");
            ToastHelper.showToast(this, "连接MPOS失败...");
        } else if (nState == 2) {
            Logger2.debug("蓝牙已经打开...");
        } else if (nState == 1) {
            Logger2.debug("连接MPOS成功,正在获取SN号...");
            ToastHelper.showToast(this, "连接MPOS成功");
            stateText.setText("连接MPOS成功,正在获取SN号...");

            ToastHelper.dismissProgressDialog(this);
        } else if (nState == 3) {
            Logger2.debug("蓝牙手动启动");
            stateText.setText("蓝牙手动启动");
            ToastHelper.showToast(this, "蓝牙手动启动");
        } else if (nState == 4) {
            Logger2.debug("手动关闭蓝牙");
            stateText.setText("手动关闭蓝牙");
            ToastHelper.showToast(this, "手动关闭蓝牙");
        } else {
            Logger2.debug("onReceiveConnectState:nState = " + nState);
            stateText.setText("onReceiveConnectState:nState = " + nState);
        }
    }

    @Override
    public <T> void onCancel(T t) {
        Logger2.debug("onReceiveConnectState");
    }

    // 获取sn号回调
    @Override
    public <T> void onFailure(T t) {
        Logger2.debug("onReceiveSn");
        if (t instanceof String) {
            // Only String values are stored in sn; any other type is ignored.
            sn = String.valueOf(t);
            Logger2.debug("sn:" + sn);
        }
    }

    private void showKeyDialog(String msg) {
        Logger2.info("test");
        ToastHelper.showProgressDialog(this, msg, new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes only the progress dialog and consumes the key, leaving the screen
                // open; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ToastHelper.dismissProgressDialog(NewBluetoothMakeCollActivity.this);
                    return true;
                }
                return false;
            }

        }, false);
    }

    private String sn = "";

    @Override
    public <T> void onSuccess(T t) {
        ToastHelper.dismissProgressDialog(this);
        // Re-enabled whatever the status, undoing the disable done in onClick when the work key
        // was sent.
        prepareSwingButton.setEnabled(true);
        CardResult resault = (CardResult) t;
        ResultStatus status = resault.getStatus();

        if (status == ResultStatus.NORMAL) {
            showKeyDialog("请移至刷卡器操作...");
            // The work key was accepted: the user is prompted to use the reader and the swipe
            // starts with onPayload(0L).
            cardReaderController.onPayload(0L);
        } else if (status == ResultStatus.ERROR) {
            Logger2.debug(String.valueOf(resault.getValue()));
            ToastHelper.showToast(this, String.valueOf(resault.getValue()));
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so the dialog work below runs on the UI thread whatever thread posts the
     * message.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case connectMsgWhat:
                    // Skipped while finishing, so no dialog is attached to a closing window.
                    if (!isFinishing())
                        if (deviceDialog == null) {
                            BlueToothDialogCreater blueToothDialogCreater = new BlueToothDialogCreater(activity);
                            if (devices != null) {
                                //适配设备列表
                                deviceAdapter = new BlueDeviceAdapter(activity, devices);
                            }
                            blueToothDialogCreater.setAdapter(deviceAdapter);
                            blueToothDialogCreater.setItemClickListener(activity);
                            deviceDialog = blueToothDialogCreater.getDialog();
                            deviceDialog.show();
                        } else {
                            // Later messages reuse the dialog; notifyDataSetChanged makes the
                            // adapter show devices appended since it was built.
                            if (deviceAdapter != null) {
                                deviceAdapter.notifyDataSetChanged();
                            }
                            deviceDialog.show();
                        }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Request code 1 expects DeviceListActivity's address extra; data must be
                    // non-null when the result is RESULT_OK.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    cardReaderController.onEvent(address);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.prepare_swing_card_btn:
                // The work key is sent only once connected; the button stays disabled until
                // onSuccess(T) reports the outcome.
                if (BluetoothCardReader.connected) {
                    showKeyDialog("正在设置工作秘钥...");
                    String work_key = userData.getKey62();
                    cardReaderController.onNotice(work_key);
                    prepareSwingButton.setEnabled(false);
                } else {
                    ToastHelper.showToast(this, "尚未连接刷卡器,请先连接刷卡器...");
                }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debug("onDestroy" + ": isFinishing:" + isFinishing());
        if (deviceDialog != null) {
            // The dialog is dismissed before the controller is dropped, so no shown window
            // outlives the activity.
            deviceDialog.dismiss();
            deviceDialog.onDetachedFromWindow();
            deviceDialog = null;
        }
        // The discovery receiver is released when the activity goes away.
        if (cardReaderController instanceof BluetoothCardReader) {
            cardReaderController.unregisterDiscoveryReceiver();
            cardReaderController.disconnect();
        }
        // Stops the service started in initData.
        stopService(new Intent(this, BluetoothConnController.class));
        if (messageHandler != null) {
            // Drops queued message 1 posts so handleMessage can't build a dialog after destroy.
            messageHandler.removeCallbacksAndMessages(null);
        }
        cardReaderController = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cardReaderController instanceof BluetoothCardReader) {
            // Discovery is stopped before connecting to the chosen device.
            cardReaderController.cancelDiscovery();
        }
        if (deviceDialog != null && deviceDialog.isShowing()) {
            // The dialog is discarded rather than hidden, so the next message 1 builds a new one.
            deviceDialog.dismiss();
            deviceDialog.onDetachedFromWindow();
            deviceDialog = null;
        }
        showKeyDialog("正在连接刷卡器...");
        // devices is indexed by id, which must equal the list position for the tapped device to be
        // picked.
        BluetoothDevice device = devices.get((int) id);
        cardReaderController.onEvent(device.getAddress());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause, onResume and onStop only log whether the activity is finishing.
        Logger2.debug("onPause" + ": isFinishing:" + isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug("onResume" + ": isFinishing:" + isFinishing());
    }

    @Override
    protected void onStart() {
        super.onStart();
        activity = this;
        // Search becomes usable once the activity is started; initViews disabled it.
        searchButton.setEnabled(true);
        Logger2.debug("onStart" + ": isFinishing:" + isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.debug("onStop" + ": isFinishing:" + isFinishing());
    }

}
