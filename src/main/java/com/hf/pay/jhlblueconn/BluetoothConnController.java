/*
 * Runs as an Android service that turns app broadcasts into Bluetooth link actions (connect,
 * disconnect, send, monitor, status) and reports adapter, link and read events to a Handler
 * supplied through initialize. onCreate must run first: it builds messageHandler and registers the
 * receiver, then onStart creates the BluetoothLink that posts its events to messageHandler. Each
 * send starts a shared static timer that resends lastMessage through messageHandler until a reply
 * cancels it or the retry limit is passed. Read data is copied out of a shared buffer before it is
 * handed to the outer handler.
 */
package com.hf.pay.jhlblueconn;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velvovik.library.util.Logger2;
import com.hf.pay.cardreader.bluetooth.BluetoothCardReader;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothConnController extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static BluetoothConnController instance = null;

	public static BluetoothConnController getInstance() {
		return instance;
	}

	private Context context;
	/**
	 * Static and shared with the timer task; sendBytes cancels the old timer before scheduling, so
	 * at most one timeout is pending.
	 */
	private static Timer timer = null;
	private BluetoothLink linkManager = null;
	private Handler handler;

	private BluetoothDevice remoteDevice = null;
	private MessageReceiver receiver;
	/**
	 * Holds one read; case 2 copies arg2 bytes into it, so a read longer than 1024 bytes makes
	 * arraycopy throw.
	 */
	byte[] readBuffer = new byte[1024];
	/**
	 * Replaced by each send broadcast and written again by every timeout resend.
	 */
	byte[] lastMessage = new byte[256];
	/**
	 * Overwritten by sendBytes before every schedule, so the 3000 ms start value is never used as
	 * a delay.
	 */
	private static int timeout = 3 * 1000;
	private static int retryCount = 0;
	/**
	 * Example with the limit at 2: the timer fires at counts 0, 1 and 2 and resends each time,
	 * then fires at 3 and reports what 9, so a message is written four times in all.
	 */
	private static int maxRetries = 2;

	private void connectTo(String aAddr) {
		if (!aAddr.matches("")) {
			Log.e("BluetoothConnControllerr", "address " + aAddr + " is wrong, length = " + aAddr.length());
			return;
		}
		// Uses the default adapter; nothing is connected if onStart has not yet created
		// linkManager.
		BluetoothDevice mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aAddr);
		if (mBluetoothAdapter == null) {
			Log.e("BluetoothConnControllerr", "adapter is not exist");
			return;
		}

		BluetoothDevice localBluetoothDevicer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aAddr);
		if (this.linkManager != null) {
			this.linkManager.connect(localBluetoothDevicer);
			// Keeps the service in the foreground while the link is up; disconnectDevice removes
			// it.
			startForeground(1234, new Notification());
			Log.e("BluetoothConnControllerr", "connectTo begin!!!");
		}
	}

	/**
	 * An empty array or a missing link writes nothing and starts no timer.
	 */
	private void sendBytes(byte[] aData) {
		if (aData.length > 0 && this.linkManager != null) {
			this.linkManager.write(aData);
			// The third byte picks the wait, e.g. {x, y, 34} waits 20000 ms and any other third
			// byte waits 10000 ms.
			if ((aData.length > 2) && (aData[2] & 0xFF) == 34) {
				timeout = 20 * 1000;
			} else {
				timeout = 10 * 1000;
			}
			if (timer != null)
				timer.cancel();
			// Timer(true) runs on a daemon thread, so the task only posts messages and the resend
			// itself runs on messageHandler's looper.
			timer = new Timer(true);
			// On timeout, resend the last message until the retry limit is exceeded
			timer.schedule(new TimerTask() {
				public void run() {
					if (retryCount > maxRetries) {
						if (handler != null) {
							handler.obtainMessage(9, 0, 0, Integer.valueOf(0)).sendToTarget();
						}
					} else {
						if (messageHandler != null) {
							messageHandler.obtainMessage(8, 0, 0, Integer.valueOf(0)).sendToTarget();
						}
					}
				}
			}, timeout);
		}
	}

	private void disconnectDevice(String aAddr) {
		if (this.linkManager != null) {
			byte[] data = new byte[] {};
			this.linkManager.write(data);
			this.linkManager.disconnect(aAddr);
		}
		// Runs even when linkManager is null, so the foreground notification is always dropped.
		stopForeground(true);
		Log.e("BluetoothConnControllerr", "disconnectTo!!!" + aAddr);
	}

	private void terminateAllSockets() {
		if (this.linkManager != null) {
			this.linkManager.closeAll();
		}
		Log.e("BluetoothConnControllerr", "terminatedAllSockets!!!");
	}

	/**
	 * Until this is called handler is null, and every forward to it is skipped.
	 */
	public void initialize(Context aContext, Handler aHandler) {
		this.handler = aHandler;
		this.context = aContext;
	}

	public IBinder onBind(Intent paramIntent) {
		Log.e("BluetoothConnControllerr", "[onBind]");
		return null;
	}

	public void onCreate() {
		Log.e("BluetoothConnControllerr", "[onCreate]");
		// onCreate runs on the main thread, so link events and resends are handled on the main
		// looper.
		messageHandler = new MessageHandler(Looper.myLooper());

		IntentFilter movePccFileFilter = new IntentFilter("SEND_MSG_FROM_BT_ACTION");
		IntentFilter connectRequestFilter = new IntentFilter("CONNECT_REQUEST_ACTION");
		IntentFilter disconnectRequestFilter = new IntentFilter("DISCONNECT_REQUEST_ACTION");
		IntentFilter bluetoothAdapterStateChanged = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
		receiver = new MessageReceiver();

		registerAppReceiver(movePccFileFilter);
		registerAppReceiver(connectRequestFilter);
		registerAppReceiver(disconnectRequestFilter);
		registerAppReceiver(new IntentFilter("START_MONITOR_ACTION"));
		registerAppReceiver(bluetoothAdapterStateChanged);
		registerAppReceiver(new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"));
		registerAppReceiver(new IntentFilter("GET_SERIVICE_STATUS_ACTION"));

		instance = this;

		super.onCreate();
	}

	private void registerAppReceiver(IntentFilter filter) {
		// On API 33 and up, other apps cannot deliver these actions; the same receiver object is
		// registered once per filter.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public void onDestroy() {
		Log.e("BluetoothConnControllerr", "[onDestroy]");
		super.onDestroy();
		// Closing the link and nulling it lets a later onStart build a fresh BluetoothLink.
		if (linkManager != null) {
			linkManager.closeAll();
		}
		linkManager = null;

		stopSelf();
		instance = null;

		// One unregister removes the receiver from all of its filters.
		unregisterReceiver(receiver);
	}

	public void onStart(Intent paramIntent, int paramInt) {
		Log.e("BluetoothConnControllerr", "[onStart]");

		super.onStart(paramIntent, paramInt);
		// Repeated starts reuse the existing link instead of opening a second one.
		if (this.linkManager == null) {
			this.linkManager = new BluetoothLink(this, messageHandler);
			this.linkManager.start();
		}
	}

	public class MessageReceiver extends BroadcastReceiver {
		public MessageReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			Logger2.debug("** JHL ON RECEIVE **" + action);
			if (action.equals("SEND_MSG_FROM_BT_ACTION")) {
				intent.getExtras().getString("MESSAGE");

				// Only modes 1, 2 and 7 send; any other mode is ignored.
				switch (intent.getExtras().getInt("MODE")) {
				case 1:
				case 2:
				case 7:
					byte[] toSend = intent.getExtras().getByteArray("MESSAGE");
					lastMessage = intent.getExtras().getByteArray("MESSAGE");
					retryCount = 0; // a new message gets its own resends
					sendBytes(toSend);
					break;
				}
			} else if (action.equals("CONNECT_REQUEST_ACTION")) {
				String str = intent.getExtras().getString("device_address");
				Log.i("BluetoothConnControllerr", "[onReceive] deviceAddress = " + str);
				connectTo(str);
			} else if (action.equals("DISCONNECT_REQUEST_ACTION")) {
				Log.i("BluetoothConnControllerr", "[onReceive] DISCONNECT_REQUEST_ACTION");
				String str = intent.getExtras().getString("disconnected_device_address");
				Log.i("BluetoothConnControllerr", "[onReceive] disconnect device address = " + str);
				disconnectDevice(str);
			} else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
				Logger2.debug("");
				Logger2.debug("[onReceive] ACTION_STATE_CHANGED");
				// Adapter states map to the arg1 sent as what 1: 10 (off) gives 4 and closes all
				// sockets, 11 gives 3, 12 gives 2, and 13 is only logged; the default value
				// matches no case.
				switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE",
						-2147483648)) {
				case 11:
					Logger2.debug("[onReceive] current state = TURNING_ON");
					if (handler != null) {
						handler.obtainMessage(1, 3, 0, Integer.valueOf(0)).sendToTarget();
					}
					break;
				case 10:
					Logger2.debug("[onReceive] current state = OFF");
					if (handler != null) {
						handler.obtainMessage(1, 4, 0, Integer.valueOf(0)).sendToTarget();
					}
					terminateAllSockets();
					break;
				case 12:
					Logger2.debug("[onReceive] current state = ON");
					if (handler != null) {
						handler.obtainMessage(1, 2, 0, Integer.valueOf(0)).sendToTarget();
					}
					break;
				case 13:
					Logger2.debug("[onReceive] current state = TURNING_OFF");
					break;
				}
			} else if (action.equals("START_MONITOR_ACTION")) {
				Logger2.debug("START_MONITOR_ACTION");
				boolean status = intent.getBooleanExtra("MONITOR_STATUS", false);
				// Turns monitoring on the link on or off; a missing extra turns it off.
				linkManager.setMonitorEnabled(status);
			} else if (action.equals("GET_SERIVICE_STATUS_ACTION")) {
				Intent serviceStatusIntent = new Intent("GET_SERIVICE_STATUS_EVENT");
				// Reports monitoring as true every time, along with the byte counts read from the
				// link.
				serviceStatusIntent.putExtra("MONITOR_STATUS", true);
				serviceStatusIntent.putExtra("TX_BYTES", linkManager.getTxBytes());
				serviceStatusIntent.putExtra("RX_BYTES", linkManager.getRxBytes());
				sendBroadcast(serviceStatusIntent);
			} else if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
				Logger2.debug("蓝牙设备断开连接");
				BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getExtras().getParcelable("android.bluetooth.device.extra.DEVICE");

				// The link is disconnected only when the card reader is flagged connected.
				if (BluetoothCardReader.connected) {
					disconnectDevice(bluetoothDevice.getAddress());	
				} 
				Logger2.debug("BT connection was disconnected!" + bluetoothDevice.getAddress());

				// The reader's static connection state is cleared only when an outer handler is
				// set.
				if (handler != null) {
					handler.obtainMessage(1, 2, 0, Integer.valueOf(0)).sendToTarget();
					BluetoothCardReader.connectedAddress = "";
					BluetoothCardReader.connected = false;
				}
			} else {
				Logger2.debug("another action: " + action);
			}
		}
	}

	private MessageHandler messageHandler;

	private class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public String deviceName = null;

		/**
		 * Takes what 1, 2, 4 and 9 from the link side and what 8 from the timer; other codes do
		 * nothing.
		 */
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 1:
				if (handler != null) {
					// Passes the link state on in arg1 as what 1.
					handler.obtainMessage(1, paramMessage.arg1, 0, Integer.valueOf(0)).sendToTarget();
				}
				break;
			case 4: // 远程设备名称
				remoteDevice = ((BluetoothDevice) paramMessage.obj);
				this.deviceName = remoteDevice.getName();
				Log.w("BluetoothConnControllerr", "[handleMessage] Device name: " + this.deviceName);
				break;
			case 6:
				Log.d("BluetoothConnControllerr", "MESSAGE_ALERT_DIALOG");
				new String((String) paramMessage.obj);
				break;
			case 8: // 超时重发
				// Counted before the resend, so the next timer run compares the updated count
				// against maxRetries.
				retryCount++;
				sendBytes(lastMessage);
				break;
			case 9:
				if (handler != null) {
					handler.obtainMessage(9, 0, 0, Integer.valueOf(0)).sendToTarget();
				}
				break;

			case 2: // 读数据
				// Zeroing first keeps bytes from an earlier, longer read from showing past arg2.
				Arrays.fill(readBuffer, (byte) 0);
				System.arraycopy((byte[]) (byte[]) paramMessage.obj, 0, readBuffer, 0, paramMessage.arg2);
				StringBuilder log = new StringBuilder();
				for (int i = 0; i < paramMessage.arg2; i++) {
					log.append(String.format("", readBuffer[i]));
				}
				Log.e("MESSAGE_READ", log.toString());
				if ((paramMessage.arg2 == 4) && (readBuffer[0] & 0xFF) == 0
						&& (readBuffer[1] & 0xFF) == 2 && (readBuffer[2] & 0xFF) == 0xA0) {
				}
				// A read whose first four bytes are all zero is dropped without cancelling the
				// timer, so the resend cycle goes on.
				if (((readBuffer[0] & 0xFF) == 0 && (readBuffer[1] & 0xFF) == 0 && (readBuffer[2] & 0xFF) == 0 && (readBuffer[3] & 0xFF) == 0)) {
					return;
				}
				if (handler != null) {
					// A real reply cancels the pending timeout, so the message is not resent.
					if (timer != null)
						timer.cancel();
					handler.obtainMessage(2, paramMessage.arg1, paramMessage.arg2, readBuffer.clone()).sendToTarget(); // its own copy: the next read refills readBuffer
				}
				// Reached only for forwarded reads, whether or not an outer handler was set.
				this.deviceName = null;
			}
		}
	};

}
