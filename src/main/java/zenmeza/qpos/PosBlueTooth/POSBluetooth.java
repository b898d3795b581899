/*
 * Carries the POS transport over a Bluetooth RFCOMM socket: one process-wide instance either dials
 * a stored address or accepts an incoming connection, then exchanges byte packets with the remote
 * device. Three worker threads cover the link phases: ConnectThread dials out, AcceptThread
 * listens, and ConnectedThread reads incoming bytes into a small shared queue that read() drains.
 * Every hand-off between them goes through the synchronized connect, connected and
 * startAcceptListen methods, which cancel the other threads first. State changes and adapter
 * broadcasts reach the listener through setEvent, mostly as event 3073 with a numeric code.
 * Callers set an address, call write(), which connects on demand through Start(), and then poll
 * read() for replies.
 */
package zenmeza.qpos.PosBlueTooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Controller.Packet;
import zenmeza.qpos.Controller.util;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

public final class POSBluetooth extends POS {

	/**
	 * Static so getInstance can check for an adapter before building the instance; Destroy clears
	 * it together with posBluetooth.
	 */
	private static BluetoothAdapter mAdapter;
	private static final String Tag = "BluetoothMode";
	/**
	 * Guards mQueue only; the reader thread, read(), ClearQueue and ConnectedThread.write all lock
	 * on it rather than on the instance.
	 */
	private static final byte[] dataAcceptLock = new byte[0];
	/**
	 * Queue limit used by the reader before each offer: with a limit of 1, at most two packets are
	 * held, and older ones are dropped first.
	 */
	private static final int mQueueSize = 1;
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static POSBluetooth posBluetooth = null;

	/**
	 * Returns null when the device has no Bluetooth adapter, and keeps returning null on later
	 * calls until an adapter exists.
	 */
	public static synchronized POSBluetooth getInstance() {
		if (posBluetooth == null) {
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mAdapter != null)
				posBluetooth = new POSBluetooth();

		}
		return posBluetooth;

	}

	/**
	 * Number of 100 ms polls Start makes while connecting, so the default of 200 waits about 20
	 * seconds; setConnectTimer rescales it.
	 */
	private int mConnectWaitTime = 200;// BT连接时长
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private Context mContext;

	/**
	 * Reused buffer holding the target address; SetBlueToothAddress replaces its contents and
	 * connect reads it on each Start.
	 */
	private StringBuilder mBtAddress = new StringBuilder();

	/**
	 * Turns system Bluetooth broadcasts into listener events; it is registered in setListener and
	 * unregistered in CancelListener or on re-registration.
	 */
	private BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED"
					.equals(action)) {
				String mBluetoothName = intent
						.getStringExtra("android.bluetooth.adapter.extra.LOCAL_NAME");
				setEvent(3077, mBluetoothName);
			} else {
				if ("android.bluetooth.adapter.action.STATE_CHANGED"
						.equals(action)) {
					// Android reports adapter states 10 to 13 (off, turning on, on, turning off),
					// and each becomes its own code; for example, 12 becomes 7937, the same code
					// OpenBT sends when the adapter is already on.
					int state = intent.getExtras().getInt(
							"android.bluetooth.adapter.extra.STATE");
					switch (state) {
					case 10:
						setEvent(3073, 7939);
						break;
					case 11:
						setEvent(3073, 7936);
						break;
					case 12:
						setEvent(3073, 7937);
						break;
					case 13:
						setEvent(3073, 7938);
						break;
					default:
						setEvent(3073, 7682);
						break;
					}
				} else if ("android.bluetooth.adapter.action.DISCOVERY_STARTED"
						.equals(action)) {
					setEvent(3073, 7940);
				} else if ("android.bluetooth.device.action.FOUND"
						.equals(action)) {
					BluetoothDevice mDevice = (BluetoothDevice) intent
							.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
					// Bundle.getShort gives 0 when no RSSI extra came with the broadcast, so a
					// found device may report a signal of 0.
					DeviceBean mDeviceBean = new DeviceBean(mDevice.getName(),
							mDevice.getAddress(), mDevice.getBondState(),
							intent.getExtras().getShort(
									"android.bluetooth.device.extra.RSSI"));
					setEvent(3078, mDeviceBean);
				} else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED"
						.equals(action)) {
					setEvent(3073, 7941);
				} else if ("android.bluetooth.device.action.BOND_STATE_CHANGED"
						.equals(action)) {
					// Bond states 10, 11 and 12 are Android's none, bonding and bonded values; any
					// other value falls back to code 7682, as for adapter states.
					int state = intent.getExtras().getInt(
							"android.bluetooth.device.extra.BOND_STATE");
					switch (state) {
					case 10:
						setEvent(3073, 7942);
						break;
					case 11:
						setEvent(3073, 7943);
						break;
					case 12:
						setEvent(3073, 7944);
						break;
					default:
						setEvent(3073, 7682);
						break;
					}
				}
			}
		}
	};

	private boolean isAccept = false;
	/**
	 * Link state shared by all threads: Close sets 8192, startAcceptListen 8193, connect 8194,
	 * connected 8195, and a failed dial or lost link 8196.
	 */
	private int mState = 8192;
	private Queue<byte[]> mQueue = new LinkedList();

	private POSBluetooth() {
	};

	private void ClearQueue() {
		synchronized (dataAcceptLock) {
			mQueue.clear();
		}
	}

	private void cancelAccept() {
		if (this.mAcceptThread != null) {
			this.mAcceptThread.cancel();
			this.mAcceptThread = null;
		}
	}

	private void cancelConnect() {
		if (this.mConnectThread != null) {
			this.mConnectThread.cancel();
			this.mConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (this.mConnectedThread != null) {
			this.mConnectedThread.cancel();
			this.mConnectedThread = null;
		}
	}

	/**
	 * Returns 8194 once a dial has started, 8448 for a malformed address and 8449 when no device
	 * object is returned; Start treats only 8194 as "wait for the result".
	 */
	private synchronized int connect(String paramString) {
		int jcom = 8194;
		L.e("BT connecting to: " + paramString);
		if (!BluetoothAdapter.checkBluetoothAddress(paramString)) {
			jcom = 8448;
		} else {
			BluetoothDevice localBluetoothDevice = mAdapter
					.getRemoteDevice(paramString);

			if (localBluetoothDevice == null) {
				jcom = 8449;
			} else {
				// A previous dial still in progress is replaced, and any live link is dropped
				// before the new ConnectThread starts.
				if (this.mState == 8194) {
					cancelConnect();
				}
				cancelConnected();
				this.mConnectThread = new ConnectThread(localBluetoothDevice);
				mConnectThread.start();
				setState(8194);
			}
		}
		return jcom;
	}

	/**
	 * Called from the accept or dial path with a live socket; the caller must not let
	 * cancelConnect or cancelAccept close that socket, which is why ConnectThread clears
	 * mConnectThread first and why closing the server socket is harmless here.
	 */
	private synchronized void connected(BluetoothSocket paramBluetoothSocket,
			BluetoothDevice paramBluetoothDevice) {
		L.e("BT connected to: " + paramBluetoothDevice.getAddress());
		cancelConnect();
		cancelConnected();
		cancelAccept();

		// The state is set before the reader starts, so write() and read() see 8195 as soon as the
		// socket is handed over.
		setState(8195);

		this.mConnectedThread = new ConnectedThread(paramBluetoothSocket);
		this.mConnectedThread.start();
	}

	private synchronized void setState(int STATE) {
		L.e("before:" + this.mState + "~after:" + STATE);

		this.mState = STATE;

		// Every transition is also published as event 3073, so listeners see the same state codes
		// that getState returns.
		setEvent(3073, STATE);
	}

	private synchronized void startAcceptListen() {
		L.e("BT startAcceptListen is:" + isAccept);
		// Does nothing unless accepting was enabled through setBTAccept; both failure paths call
		// this, so without it a lost link stays in state 8196.
		if (isAccept) {
			cancelConnect();
			cancelConnected();

			setState(8193);

			// An existing listener is kept, because its server socket can still accept after a
			// dial fails.
			if (mAcceptThread == null) {
				mAcceptThread = new AcceptThread();
				mAcceptThread.start();
			}
		}
	}

	@Override
	public void CancelListener() {
		if (mContext != null) {

			// unregisterReceiver throws if the receiver was never registered, which the catch
			// absorbs.
			try {
				this.mContext.unregisterReceiver(this.mBtReceiver);
			} catch (Exception ex) {
				L.e("蓝牙注销广播异常！");
			}
		}
		this.mContext = null;
		super.CancelListener();
	}

	@Override
	public synchronized void Close() {
		L.e("stop all Thread");

		// Threads are stopped before the state becomes 8192, so their exit paths see that they
		// were replaced and do not restart listening.
		cancelConnect();

		cancelConnected();

		cancelAccept();

		ClearQueue();

		cancelBTDiscovery();

		setState(8192);

	}

	@Override
	public boolean CloseBT() {
		boolean isOK;

		// The link is closed before the adapter is disabled; when the adapter is already off, the
		// off code 7939 is sent and success is reported.
		if (isBTEnabled()) {
			Close();
			isOK = mAdapter.disable();
		}

		else {
			setEvent(3073, 7939);
			isOK = true;
		}

		return isOK;
	}

	@Override
	public void Destroy() {
		super.Destroy();
		mAdapter = null;
		posBluetooth = null;
	}

	@Override
	public boolean OpenBT() {
		boolean isOK = true;

		if (!isBTEnabled()) {
			// enable() only starts switching on; completion arrives later as a STATE_CHANGED
			// broadcast, handled by mBtReceiver.
			isOK = mAdapter.enable();
		} else {
			setEvent(3073, 7937);
		}

		return isOK;
	}

	@Override
	public boolean SetBlueToothAddress(String address) {
		// Any current link is dropped so that the next Start dials the new address rather than
		// reusing the old connection.
		Close();
		mBtAddress.setLength(0);
		mBtAddress.append(address);
		L.e("设置的蓝牙地址：" + mBtAddress.toString());
		return true;
	}

	@Override
	protected int Start() {
		// Returns at once if already connected; otherwise it dials and blocks the caller while
		// polling the state every 100 ms.
		if (8195 == getState()) {
			return 8195;
		}

		L.e("连接的蓝牙地址：" + mBtAddress.toString());

		int mBTCon = connect(mBtAddress.toString());

		if (mBTCon == 8194) {
			for (int i = 0; i < mConnectWaitTime; i++) {
				L.e("BT STATE_CONNECTING");

				if (8195 == getState())
					return 8195;

				// Any state other than connecting or connected, such as 8196 after a failed dial,
				// ends the wait early with 8196.
				if (8195 != getState() && 8194 != getState())
					return 8196;// 0x2004

				// sleep_ms reporting false ends the attempt, closes everything and returns 8450.
				if (!sleep_ms(100)) {
					Close();
					return 8450;// 连接被中断：0x2102
				}
			}

			// All mConnectWaitTime polls passed while still connecting, so the dial is abandoned
			// and 8451 returned.
			Close();

			return 8451;// 连接超时：0x2103
		}

		return mBTCon;
	}

	@Override
	public boolean cancelBTDiscovery() {
		if (!isBTEnabled()) {
			return false;
		}

		if (mAdapter.isDiscovering()) {
			return mAdapter.cancelDiscovery();
		}
		return true;
	}

	@Override
	public ArrayList<DeviceBean> getBTBondedDevices() {
		// Returns an empty list, not null, when the adapter is off.
		ArrayList localArrayList = new ArrayList();
		if (!isBTEnabled()) {
			return localArrayList;
		}

		Set<BluetoothDevice> localSet = mAdapter.getBondedDevices();

		if (localSet != null) {
			for (BluetoothDevice device : localSet) {
				// Bonded devices are not scanned, so their signal strength is given as 0.
				DeviceBean mDeviceBean = new DeviceBean(device.getName(),
						device.getAddress(), device.getBondState(),
						0);
				localArrayList
						.add(mDeviceBean);
			}
		}

		return localArrayList;
	}

	@Override
	public String getBTVersion() {
		String mBlueToothVersion = "unknown";

		if (mContext != null) {

			// Only two answers exist: "4.0" when the device has the Bluetooth LE feature,
			// otherwise "unknown", which is also returned before a listener context is set.
			if (mContext
					.getPackageManager()
					.hasSystemFeature(
							PackageManager.FEATURE_BLUETOOTH_LE)) {
				mBlueToothVersion = "4.0";
			}

		}

		return mBlueToothVersion;
	}

	@Override
	public DeviceBean getLocalBTDevice() {
		DeviceBean mLocalDevice = new DeviceBean(mAdapter.getName(),
				mAdapter.getAddress(), -2147483648, 0);
		return mLocalDevice;
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public boolean isBTDiscovering() {
		if (!isBTEnabled()) {
			return false;
		}
		return mAdapter.isDiscovering();
	}

	@Override
	public boolean isBTEnabled() {
		return mAdapter.isEnabled();
	}

	@Override
	public byte[] read() {
		byte mDataBuff[] = null;

		// While not connected, the caller gets the bytes of util.IntToHex(9988) instead of data;
		// when connected with an empty queue, it gets null.
		if (8195 != getState()) {
			L.e("Bluetooth DISCONNECT!");
			mDataBuff = util.IntToHex(9988);
		} else {
			synchronized (dataAcceptLock) {

				int size = mQueue.size();
				if (size > 0) {
					mDataBuff = (byte[]) mQueue.poll();
				}
			}
		}

		return mDataBuff;
	}

	@Override
	public boolean removeAllBonded() {
		// The link is closed first; if a bonded entry fails the address check, the method returns
		// false and leaves the bonds already removed in this loop removed.
		if (isBTEnabled()) {
			Close();
		} else {
			return false;
		}
		ArrayList<DeviceBean> localArrayList = getBTBondedDevices();
		for (DeviceBean device : localArrayList) {
			if (!BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
				return false;
			}

			BluetoothDevice localBluetoothDevice = mAdapter
					.getRemoteDevice(device.getAddress());

			if (localBluetoothDevice == null) {
				return false;
			}

			ClsUtils.removeBond(localBluetoothDevice.getClass(),
					localBluetoothDevice);
		}

		return true;
	}

	@Override
	public boolean removeBonded(String address) {
		if (isBTEnabled()) {
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return false;
			}
		} else {
			return false;
		}
		BluetoothDevice localBluetoothDevice = mAdapter
				.getRemoteDevice(address);

		// The link is closed only when a device object exists; removal then goes through
		// ClsUtils.removeBond.
		if (localBluetoothDevice != null) {
			Close();
			return ClsUtils.removeBond(localBluetoothDevice.getClass(), localBluetoothDevice);
		}
		return false;
	}

	@Override
	public synchronized void setBTAccept(boolean isAccept) {
		this.isAccept = isAccept;

		if (isAccept) {
			startAcceptListen();
		} else {
			cancelAccept();
		}
	}

	@Override
	public boolean setConnectTimer(int timer) {
		boolean isOK = false;

		// Accepts 1 to 1800 and multiplies by 10 polls of 100 ms, so timer is about seconds: 30
		// gives 300 polls, or roughly 30 seconds.
		if ((timer > 0) && (timer <= 1800)) {
			mConnectWaitTime = (timer * 10);
			isOK = true;
		}

		return isOK;
	}

	@Override
	public boolean setListener(Context mContext, Event mEvent) {
		super.setListener(mContext, mEvent);
		boolean isOK = false;

		if (mContext != null) {
			// A receiver registered with an earlier context is removed first, so it is never
			// registered twice.
			if (this.mContext != null) {
				try {
					this.mContext.unregisterReceiver(this.mBtReceiver);
				} catch (Exception ex) {
					L.e("蓝牙注销广播崩溃");
				}

			}

			this.mContext = mContext;
			try {

				IntentFilter filter = new IntentFilter();
				filter.addAction("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED");
				filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
				filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
				filter.addAction("android.bluetooth.device.action.FOUND");
				filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
				filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");

				filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
				this.mContext.registerReceiver(this.mBtReceiver, filter);
				isOK = true;

				// The current adapter state is reported at once, because no STATE_CHANGED
				// broadcast arrives until it changes.
				if (isBTEnabled()) {
					setEvent(3073, 7937);
				} else {
					setEvent(3073, 7939);
				}
			} catch (Exception ex) {
				L.e("蓝牙注册广播异常！");
			}
		}

		return isOK;
	}

	@Override
	public boolean startBTDiscovery() {
		if (!isBTEnabled()) {
			return false;
		}

		// A running scan is cancelled first, so the call always restarts discovery.
		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}

		return mAdapter.startDiscovery();
	}

	@Override
	public int write(byte[] buff, int verify_mode, int timeout, boolean isStop) {

		// The result of Start is ignored; the state check below decides whether the write goes
		// ahead.
		Start();

		ConnectedThread mRunnable;

		synchronized (this) {
			if (mState != 8195) {
				L.e("Write to NOT connected BT, ignored");
				return 8196;
			}

			// The thread reference is taken under the lock, but the write runs outside it so a
			// slow socket does not block state changes.
			mRunnable = mConnectedThread;
		}
		return mRunnable.write(buff, verify_mode);
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mBtServerSocket;

		@SuppressLint("NewApi")
		public AcceptThread() {
			L.e("Accept create");
			BluetoothServerSocket localBluetoothServerSocket = null;
			try {
				if (BluetoothTypeAdapter.isSecure())
					localBluetoothServerSocket = mAdapter
							.listenUsingRfcommWithServiceRecord(
									"BluetoothMode", MY_UUID);
				else
					localBluetoothServerSocket = mAdapter
							.listenUsingInsecureRfcommWithServiceRecord(
									"BluetoothMode", MY_UUID);
			} catch (IOException e) {
				L.e("Accept not created");
			}

			this.mBtServerSocket = localBluetoothServerSocket;
		}

		public void cancel() {
			L.e("cancel AcceptThread");
			try {
				mBtServerSocket.close();
			} catch (IOException e) {
				L.e("close() of server failed");
			}
		}

		@Override
		public void run() {
			L.e("Accept BEGIN");

			// Keeps accepting until connected; once connected() runs, cancelAccept closes the
			// server socket, so the next accept throws and the loop ends.
			while (mState != 8195) {
				BluetoothSocket localBluetoothSocket = null;
				try {
					localBluetoothSocket = this.mBtServerSocket.accept();
				} catch (IOException e) {
					L.e("accept() failed");
					break;
				}
				// If a connection was accepted
				if (localBluetoothSocket != null) {
					synchronized (POSBluetooth.this) {
						// Sockets accepted while listening, dialing or failed become the active
						// link; in idle or already-connected states they are closed.
						switch (mState) {
						case 8193:
						case 8194:
						case 8196:

							connected(localBluetoothSocket,
									localBluetoothSocket.getRemoteDevice());

							break;
						case 8192:
						case 8195:

							try {
								localBluetoothSocket.close();
							} catch (IOException e) {
								L.e("Could not close unwanted ServerSocket");
							}
							break;
						default:
							break;
						}
					}
				}
			}
			L.e("END AcceptThread");
		}

	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mBtDevice;
		private final BluetoothSocket mBtSocket;

		@SuppressLint("NewApi")
		public ConnectThread(BluetoothDevice paramBluetoothDevice) {
			L.e("Connect create");

			BluetoothSocket localBluetoothSocket = null;
			this.mBtDevice = paramBluetoothDevice;

			try {
				if (BluetoothTypeAdapter.isSecure())
					localBluetoothSocket = paramBluetoothDevice
							.createRfcommSocketToServiceRecord(MY_UUID);
				else
					localBluetoothSocket = paramBluetoothDevice
							.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException localIOException) {
				L.e("Connect sockets not created");
			}

			this.mBtSocket = localBluetoothSocket;
		}

		public void cancel() {
			L.e("cancel ConnectThread");
			try {
				this.mBtSocket.close();
			} catch (IOException e) {
				L.e("Connect socket disconnect failed");
			}
		}

		@Override
		public void run() {
			L.e("Connect BEGIN");

			// Discovery is cancelled before the dial, since an active scan slows an RFCOMM
			// connect.
			mAdapter.cancelDiscovery();
			try {
				this.mBtSocket.connect();
			} catch (IOException e) {
				// Failure is reported only if this thread is still the current dial; a replaced
				// dial fails quietly.
				synchronized (POSBluetooth.this) {
					if (mConnectThread == this) {
						setState(8196);
					}
					L.e("Connection Failed is:Connect socket failed");
					try {
						this.mBtSocket.close();
					} catch (IOException e1) {
						L.e("Could not close unwanted Socket");
					}

					// The failure path changes the state away from 8194 or finds this attempt
					// superseded, so the block below does not hand over the closed socket.
					if (mConnectThread == this) {
						startAcceptListen();
					}
				}

			}

			// Reset the ConnectThread because we're done
			synchronized (POSBluetooth.this) {
				// The socket is handed over only if no one cancelled or replaced the dial
				// meanwhile; clearing mConnectThread first keeps connected() from closing this
				// socket through cancelConnect.
				if (8194 == POSBluetooth.this.getState() && mConnectThread == this) {
					mConnectThread = null;

					connected(mBtSocket, mBtDevice);
				}
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final InputStream mInStream;
		private final OutputStream mOutStream;
		/**
		 * Collects chunks until Packet.BaseValidLength accepts them as a complete packet; write()
		 * resets it before each request.
		 */
		private final ByteArrayOutputStream mBTbuffer;
		/**
		 * Set by write(); -1 turns off the length check, so each read chunk is queued as soon as
		 * it arrives.
		 */
		private int VERIFYMODE;

		public ConnectedThread(BluetoothSocket paramBluetoothSocket) {
			L.e("Connected create");

			this.mSocket = paramBluetoothSocket;

			InputStream localInputStream = null;
			OutputStream localOutputStream = null;

			try {
				localInputStream = paramBluetoothSocket.getInputStream();
				localOutputStream = paramBluetoothSocket.getOutputStream();
			} catch (IOException localIOException) {

				L.e("Connected sockets not created");
			}

			this.mInStream = localInputStream;
			this.mOutStream = localOutputStream;
			mBTbuffer = new ByteArrayOutputStream();
		}

		public void cancel() {
			L.e("cancel ConnectedThread");
			try {
				this.mSocket.close();
			} catch (IOException e) {
				L.e("Connected socket disconnect failed");
			}
		}

		@Override
		public void run() {
			L.e("BEGIN Connected");
			// Input arrives in chunks of up to 100 bytes, so a longer packet takes several reads,
			// joined in mBTbuffer.
			byte[] arrayOfByte = new byte[100];
			int c = 0;
			while (true) {
				try {
					c = mInStream.read(arrayOfByte);

					if (-1 != c) {
						mBTbuffer.write(arrayOfByte, 0, c);
						byte[] temp = mBTbuffer.toByteArray();

						// Keep collecting until a complete packet has arrived
						if (VERIFYMODE != -1
								&& !Packet.BaseValidLength(temp)) {

							continue;
						}
					}
					synchronized (dataAcceptLock) {
						// Older packets are dropped until at most mQueueSize remain, so read()
						// returns one of the most recent replies.
						while (mQueue.size() > mQueueSize) {
							L.e("POLL:" + mQueue.poll());
						}

						mQueue.offer(mBTbuffer.toByteArray());
					}

					String strTemp = util.byteArray2Hex(mBTbuffer
							.toByteArray());

					mBTbuffer.reset();

					Lw.WriteLog(POSBluetooth.this.mContext, "READ：" + strTemp);
				} catch (IOException e) {
					break;
				}
			}

			// A read error ends the loop; only the current reader reports loss with 8196 and goes
			// back to listening, so a thread closed by cancel does not change the state.
			synchronized (POSBluetooth.this) {
				if (mConnectedThread == this) {
					setState(8196);

					L.e("Connection Lost is:Connected socket failed-->read");

					mBTbuffer.reset();

					ClearQueue();

					startAcceptListen();
				}

			}
		}

		public int write(byte[] paramArrayOfByte, int VERIFYMODE) {
			try {
				// Buffered bytes and queued packets from earlier traffic are dropped before
				// sending, so the next read() returns only data that arrived after this request.
				mBTbuffer.reset();

				ClearQueue();

				mOutStream.write(paramArrayOfByte);

				this.VERIFYMODE = VERIFYMODE;

				return 0;
			} catch (IOException localIOException) {
				L.e("Connected socket failed-->write");
			}
			// 9986 tells the caller the socket write failed; 0 means the bytes were handed to the
			// output stream.
			return 9986;
		}
	}
}
