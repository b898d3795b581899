/*
 * Drives a card payment through a Bluetooth card reader: it searches for readers, connects to the
 * one the user picks, loads keys into it, reads the card and sends the payment to the server. Slow
 * reader calls run on worker threads or a Timer thread and report back through messageHandler,
 * which updates the screen on the main thread. The order is fixed: connect and read the KSN, then
 * renew the keys, then wait one second and read the card, then submit and open SignActivity on a
 * "00" result. Fields such as ksn, cardReaderData and userData are shared across these steps, so
 * each step relies on the one before it.
 */
package com.hf.pay.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.adapter.DLBlueToothAdapter;
import com.hf.pay.aichuang.CommandResultParser;
import com.hf.pay.aichuang.MyCommunicationListener;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.data.BluetoothCardReaderData;
import com.hf.pay.data.NetResult;
import com.hf.pay.data.UserData;
import com.hf.pay.views.AlertDialogHelper;
import com.hf.pay.views.BlueToothDialogCreater;
import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙连接主界面,开始交易一系列操作
 */
public class MakeCollectionsBluetoothActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, HttpEngine.OperationListener, DeviceSearchListener {

	/**
	 * Lets anonymous listeners, handlers and runnables refer to the activity, because inside them
	 * `this` means the inner object.
	 */
	private MakeCollectionsBluetoothActivity activity = this;

	private TextView stateText;
	private ImageView stateIcon;
	private LinearLayout deviceStateLayout, swingCardLayout;
	private TextView amountText;

	private DLBlueToothAdapter deviceAdapter;
	private BluetoothCardReaderData cardReaderData;
	private float amount;
	private BLECommandController commandController;

	private String ksn;
	private Dialog searchDialog;
	private BlueToothDialogCreater dialogCreater;
	private ArrayList<DeviceInfo> devices;
	/**
	 * Fallback consume type, used when the launching intent supplies none or an empty one.
	 */
	private String consumeType = "02";
	private UserData userData;

    /**
     * Besides the title bar, this sets up the views, the device list and the search dialog. If the
     * login check fails it stops early and finishes, so callers must check isFinishing() before
     * touching any view.
     */
    private void initTitleBar() {
		setTitle("收款");
		getSupportActionBar().show();
		// 搜索按钮
		Button funcBtn = (Button) LayoutInflater.from(this).inflate(
				R.layout.function_layout_func_btn, null);
		funcBtn.setText("搜索");
		addTitleBarButton(funcBtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is ignored until initialize() has created the controller; when a
				// reader is already connected it only shows a message and does not search again.
				if (commandController != null) {
					if (commandController.isConnected()) {
						ToastHelper.showToast(activity, "已连接到蓝牙刷卡器！");
						Log.e("hf_pay", "已连接到刷卡器！");
					} else {
						commandController.searchDevices(activity);
						if (searchDialog != null) {
							searchDialog.show();
						}
					}
				}
			}
		});

		// userData is read here and used again later for the key string and the payment fields.
		userData = PhonePospApi.getInstance2().getUser();
		if (!AccountUtils.checkLogin(this, userData)) {
			finish();
			return;
		}

		stateText = (TextView) findViewById(R.id.device_state_txt_tv);
		stateIcon = (ImageView) findViewById(R.id.device_state_iv);
		amountText = (TextView) findViewById(R.id.amount_tv);
		deviceStateLayout = (LinearLayout) findViewById(R.id.device_state_ll);
		swingCardLayout = (LinearLayout) findViewById(R.id.swing_card_ll);

		dialogCreater = new BlueToothDialogCreater(this);
		devices = new ArrayList<DeviceInfo>();

		// The adapter and `devices` share one list, so onItemClick positions index straight into
		// `devices`.
		deviceAdapter = new DLBlueToothAdapter(this, devices);
		dialogCreater.setAdapter(deviceAdapter);
		dialogCreater.setItemClickListener(this);
		searchDialog = dialogCreater.getDialog();
		// Cancelling the dialog stops the search, so the reader search does not keep running with
		// no dialog on screen.
		searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (commandController != null) {
					commandController.stopSearchDevices();
				}
			}
		});

		// The state icon must be an AnimationDrawable; the cast throws ClassCastException
		// otherwise.
		AnimationDrawable ad = (AnimationDrawable) stateIcon.getDrawable();
		ad.start();
	}

	private void initialize() {
		initTitleBar();
		if (isFinishing()) {
			return;
		}
		// When the intent carries no amount, the amount is 0.1 yuan; startPayment only rejects
		// amounts below 0.01.
		consumeType = getIntent().getStringExtra(ConsumeTypeChoiceActivity.class.getName());
		amount = getIntent().getFloatExtra("amount", 0.1f);
		amountText.setText(String.format("%s元", amount));
		if (TextUtils.isEmpty(consumeType)) {
			consumeType = "02";
		}
		// The listener gets messageHandler, so controller events reach the same switch as this
		// activity's own messages.
		commandController = BLECommandController.GetInstance(this, new MyCommunicationListener(this, messageHandler));
		commandController.searchDevices(this);
	}

    /**
     * Called on the main thread after a connection succeeds. Key renewal talks to the reader, so
     * it runs on a new thread instead of here.
     */
    private void startPayment() {
		if (amount < 0.01f) {
			ToastHelper.showToast(activity, "请输入正确金额！！！");
		} else {
			Log.e("hf_pay", amount + " 元");
			Log.e("hf_pay", amount * 100 + " 分");
			ToastHelper.dismissProgressDialog(activity);
			new Thread(new Runnable() {
				@Override
				public void run() {
					renewKey();
				}
			}).start();
		}
	}

	/**
	 * Runs on the Timer thread set up for msgKeyRenewed, so the blocking swiper call stays off the
	 * main thread. Whatever happens, it ends by posting msgCardRead.
	 */
	private void readCard() {
		CommandReturn cr = new CommandReturn();
		TransactionInfo transInfo = new TransactionInfo();

		TransactionDateTime transDateTime = new TransactionDateTime();
		transDateTime.setDateTime(com.itron.android.ftf.Util.getCurrentDateYY()); // 交易日期
		TransationTime transTime = new TransationTime();
		transTime.setTime(com.itron.android.ftf.Util.getCurrentTime()); // 交易时间
		TransationCurrencyCode transCurrencyCode = new TransationCurrencyCode();
		transCurrencyCode.setCode("0156");
		TransationType transType = new TransationType();
		transType.setType("00");

		transInfo.setDateTime(transDateTime);
		transInfo.setCurrencyCode(transCurrencyCode);
		transInfo.setTime(transTime);
		transInfo.setType(transType);

		byte proc = 0;
		byte card_info = 0;
		proc = (byte) com.itron.android.ftf.Util.binaryStr2Byte("00000000");
		card_info = (byte) com.itron.android.ftf.Util.binaryStr2Byte("01111011");
		byte mode = 0;
		mode = (byte) com.itron.android.ftf.Util.binaryStr2Byte("00001110");

		byte[] protocol = {(byte) proc, (byte) card_info, (byte) mode, 0x00};

		String qPBOCAmount = null, disp = null;

		byte initTimeout = 50;
		// The amount is sent in fen: yuan times 100, rounded to the nearest fen. For
		// example, 12.5 becomes "1250". The null qPBOC amount and display text are passed through
		// unchanged.
		cr = commandController.statEmvSwiper(1, 1, 1, 1, protocol, qPBOCAmount, String.valueOf(Math.round(amount * 100)), disp, initTimeout, transInfo);

		cardReaderData = CommandResultParser.parseResult(cr);
		// parseResult may return null; the null is still posted, and the handler then finishes the
		// activity.
		if (cardReaderData != null) {
			// The cash string comes from the float, for example 12.5 gives "12.5". SignActivity
			// later receives this as "money".
			cardReaderData.setCash(String.valueOf(amount));
		}

		Message message = new Message();
		message.what = msgCardRead;
		Bundle bundle = new Bundle();
		bundle.putParcelable(BluetoothCardReaderData.class.getName(), cardReaderData);
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}

	private void dismissSearchDialog() {
		if (searchDialog != null) {
			if (searchDialog.isShowing()) {
				searchDialog.dismiss();
			}
		}
	}

	private final int msgShowLoading = 1;
	private final int msgConnectSucceeded = 2;
	private final int msgConnectFailed = 3;
	private final int msgCardRead = 4;
	private final int msgHideLoading = 5;
	private final int msgKeyRenewed = 6;
	private final int msgKeyFailed = 7;
	private final int msgShowSwingCard = 8;

	/**
	 * Handler() with no Looper argument binds to the thread that builds the activity, the main
	 * thread. This makes it safe for worker threads to post here and have the views updated.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgShowLoading:
					ToastHelper.showProgressDialog(activity, "正在连接刷卡器", null, false);
					break;
				// Success continues straight into key renewal. The progress dialog is not
				// dismissed here but in startPayment.
				case msgConnectSucceeded:
					String message2 = msg.getData().getString("content");
					Log.e("hf_pay", message2);
					dismissSearchDialog();
					startPayment();
					break;
				case msgConnectFailed:
					ToastHelper.dismissProgressDialog(activity);
					String content = msg.getData().getString("content");
					Log.e("hf_pay", content);
					stateText.setText(content);
					stateText.setTextColor(getResources().getColor(R.color.color_c));
					stateIcon.setImageDrawable(getResources().getDrawable(R.drawable.blue_connected_off));
					dismissSearchDialog();
					break;
				case msgHideLoading:
					ToastHelper.dismissProgressDialog(activity);
					break;
				case msgCardRead:
					ToastHelper.dismissProgressDialog(activity);
					// ksn stays null unless readKsn got a zero result with a non-empty KSN, so
					// without one no payment is sent.
					if (ksn == null) {
						ToastHelper.showToast(activity, "未能获取刷卡器的终端号,交易失败!");
						break;
					}
					BluetoothCardReaderData blueToothCardReaderData = msg.getData().getParcelable(BluetoothCardReaderData.class.getName());
					if (blueToothCardReaderData == null) {
						Log.e("hf_pay", "刷卡器返回数据为null");
						finish();
						break;
					}
					if (userData != null) {
						// The activity is passed as the listener, so onRequestStart, onRequestEnd
						// and onSuccess follow this call.
						PhonePospApi.getInstance2().receivePayment(activity, userData.getSaruNum(), userData.getTermNum(),
								"1", userData.getIinvnum(), userData.getLordnum(), String.valueOf(amount),
								blueToothCardReaderData.getPSAMTrack(), blueToothCardReaderData.getPSAMNo(),
								blueToothCardReaderData.getEmvDataInfo(), consumeType, blueToothCardReaderData.getCardSerial(),
								blueToothCardReaderData.getCardexpiryDate(), blueToothCardReaderData.getPSAMPIN(), null);
					} else {
						Log.e("hf_pay", "用户数据为空，即流水批次等为空，请重新登陆");
					}
					break;
				case msgKeyRenewed:
					stateText.setText("蓝牙已连接");
					stateText.setTextColor(getResources().getColor(R.color.connected_green));
					stateIcon.setImageResource(R.drawable.blue_connected);

					// The one-second delay comes before the card read, and cancelling the Timer
					// inside its own task ends its thread after the single run.
					final Timer readTimer = new Timer();
					readTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							readCard();
							readTimer.cancel();
						}
					}, 1000);
					break;
				case msgKeyFailed:
					deviceStateLayout.setVisibility(View.VISIBLE);
					stateText.setText("蓝牙连接失败");
					stateText.setTextColor(getResources().getColor(R.color.color_c));
					stateIcon.setImageResource(R.drawable.blue_connected_off);
					break;
				case msgShowSwingCard:
					deviceStateLayout.setVisibility(View.GONE);
					swingCardLayout.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	/**
	 * Only request tag 1 is handled. A "00" result code leads to the signature screen; any other
	 * code, or a null result, shows a message dialog built with the exit option.
	 */
	@Override
	public void onSuccess(int requestTag, Object result, int status) {
		if (requestTag == 1) {
			if (result != null) {
				NetResult netResult = (NetResult) result;
				if (netResult.getResultCode().equals("00")) {
					ToastHelper.dismissProgressDialog(this);
					Intent signIntent = new Intent(activity, SignActivity.class);
					// cardReaderData is the object readCard stored before it posted msgCardRead.
					signIntent.putExtra("sn", cardReaderData.getPSAMNo());
					signIntent.putExtra("money", cardReaderData.getCash());
					signIntent.putExtra("refer_num", netResult.getCankaohao());
					// The encrypted card number is a hex string; its bytes are turned back into a
					// String for display in SignActivity.
					signIntent.putExtra("cardNum", new String(Util.hexStringToByteArray(cardReaderData.getENCCardNo())));
					startActivity(signIntent);
					finish();
				} else {
					AlertDialogHelper.showMessageDialogWithExit(this, netResult.getMessage(), true);
				}
			} else {
				AlertDialogHelper.showMessageDialogWithExit(this, getResources().getString(R.string.tip_connect_server_failed), true);
			}
		}
	}

	@Override
	public void onRequestStart(int requestID) {
		ToastHelper.showProgressDialog(this, "正在收款", null, false);
	}

	@Override
	public void onRequestEnd(int requestID) {
		ToastHelper.dismissProgressDialog(activity);
	}

	@Override
	public void disConnected() {
		Log.e("hf_pay", "蓝牙断开");
	}

	@Override
	public void discoverComplete() {
		Log.e("hf_pay", "搜索蓝牙结束");
	}

	@Override
	public void discoverOneDevice(DeviceInfo device) {
		Log.e("hf_pay", "发现蓝牙设备");
		// Devices are kept unique by name, so a second reader that reports the same name as one
		// already listed is dropped.
		for (DeviceInfo device_ : devices) {
			if (device_.name.equals(device.name)) {
				return;
			}
		}
		devices.add(device);
		deviceAdapter.notifyDataSetChanged();
		// Each new device closes any progress dialog and brings the selection dialog back up.
		ToastHelper.dismissProgressDialog(activity);
		if (searchDialog != null) {
			searchDialog.show();
		}
	}

	/**
	 * 更新刷卡器密钥，成功后开始刷卡
	 */
	public void renewKey() {
		// key62 is split by position: characters 0 to 39 are the PIN key, 40 to 79 the MAC key,
		// and the rest the track key. A string shorter than 80 characters makes substring throw. A
		// null userData or key throws before any reader call.
		String key62 = userData.getKey62();
		Log.e("hf_pay", "key62 length:" + key62.length());
		String pinKey = key62.substring(0, 40).toLowerCase();
		String macKey = key62.substring(40, 80).toLowerCase();
		String trackKey = key62.substring(80, key62.length()).toLowerCase();
		Log.e("hf_pay", "desKey length:" + trackKey.length());

		byte[] pinKeyBytes = Util.HexToBin(pinKey);

		byte[] macKeyBytes = Util.HexToBin(macKey);

		byte[] trackKeyBytes = Util.HexToBin(trackKey);

		CommandReturn cr = new CommandReturn();
		cr = commandController.Get_RenewKey(pinKeyBytes, macKeyBytes, trackKeyBytes);
		CommandResultParser.parseResult(cr);
		// Only Return_Result 0 counts as success. On failure, the hex form of the code is added to
		// the message shown through the listener.
		if (cr != null && cr.Return_Result == 0) {
			commandController.getlistener().onShowMessage("密钥成功");
			messageHandler.obtainMessage(msgKeyRenewed).sendToTarget();
		} else {
			// Failure hides the progress dialog first, then shows the failed state. Both messages
			// are handled in the order they are queued.
			messageHandler.sendEmptyMessage(msgHideLoading);
			messageHandler.obtainMessage(msgKeyFailed).sendToTarget();
			commandController.getlistener().onShowMessage("密钥失败" + (cr != null ? Util.toHex(cr.Return_Result) : ""));
		}
	}

	/**
	 * Called on the connect worker thread right after openDevice succeeds. On any failure it
	 * leaves ksn unchanged.
	 */
	public void readKsn() {
		if (commandController == null) {
			return;
		}
		CommandReturn cr = commandController.getKsnI21();
		if (cr != null && cr.Return_Result == 0) {
			if (cr.ksn != null && cr.ksn.length > 0) {
				ksn = Util.BinToHex(cr.ksn, 0, cr.ksn.length);
				Log.e("wadexi", "ksn:" + Util.BinToHex(cr.ksn, 0, cr.ksn.length));
			} else {
				Log.e("wadexi", "ksn为null");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel_btn:
			
			// The exit sequence talks to the reader, so it runs on a worker thread. The calls go
			// release, close, reset, then the exit command.
			new Thread(new Runnable() {				
				@Override
				public void run() {
					Log.e("hf_pay", "exit");
					commandController.release();
					commandController.closeDevice();
					commandController.comm_reset();
					CommandResultParser.parseResult(commandController.Get_CommExit());				
				}
			}).start();
			
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collection_layout);
		// initialize() depends on the layout set just above, because initTitleBar looks up its
		// views in it.
		initialize();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered and released on the main thread right away. The full exit
		// sequence then repeats on a worker thread, where any exception is caught and printed.
		if (commandController != null) {
			commandController.BLEunregisterReceiver();
			commandController.release();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.e("hf_pay", "exit");
					try {
						commandController.BLEunregisterReceiver();
						commandController.release();
						commandController.closeDevice();
						commandController.comm_reset();
						CommandResultParser.parseResult(commandController.Get_CommExit());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	// 连接该设备
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Connecting happens on a worker thread. It first posts msgShowLoading, then posts a
		// connected or failed message carrying a "content" string that the handler logs and shows.
		stateText.setText("正在连接刷卡器");
		stateText.setTextColor(getResources().getColor(R.color.orange_color));
		if (searchDialog != null) {
			if (searchDialog.isShowing()) {
				searchDialog.dismiss();
			}
		}
		// The identifier is read on the main thread before the thread starts, because arg2 is only
		// valid against the list as it stands now.
		final String identifier = devices.get(arg2).identifier;
		new Thread(new Runnable() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(msgShowLoading);
				// A state of 0 means connected. Any other value is added to the failure text, for
				// example "蓝牙连接失败" followed by the code.
				int state = commandController.openDevice(identifier);
				Message message = new Message();
				Bundle bundle = new Bundle();
				if (state == 0) {
					// readKsn runs before msgConnectSucceeded is posted, so the KSN is set before
					// the payment steps begin.
					readKsn();
					message.what = msgConnectSucceeded;
					ToastHelper.dismissProgressDialog(activity);
					bundle.putString("content", "蓝牙连接成功");
				} else {
					message.what = msgConnectFailed;
					bundle.putString("content", "蓝牙连接失败" + state);
				}
				message.setData(bundle);
				messageHandler.sendMessage(message);
			}
		}).start();
	}
}
