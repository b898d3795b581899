/*
 * Manages a Bluetooth link to one device and exchanges request and response packets with it. A
 * broadcast receiver registered in the constructor forwards adapter state, discovery and bond
 * events to the BluetoothListener. connect starts a ConnectThread that opens an RFCOMM socket,
 * then hands the socket to a ConnectedThread that reads, reassembles and acknowledges responses.
 * mState and mIsRunning are shared by the caller and both threads, so only one request is
 * outstanding at a time. State changes, errors and responses are posted to the main thread through
 * ExecutorDelivery to the listeners set with setBluetoothListener and setResponseListener, so both
 * must be set before discovery or connecting.
 */
package com.dalledor.zxbbluetooth.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.com.fmsh.util.FM_Bytes;

import com.dalledor.zxbbluetooth.sdk.utils.Logger;
import com.dalledor.zxbbluetooth.sdk.utils.PacketsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class BluetoothController {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Service UUID passed to the insecure RFCOMM socket factory when a connection is opened.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * One of the STATE_ constants, written only through setState. connect and sendRequest read it
     * under the object lock.
     */
    private int mState;

    /**
     * True from the moment sendRequest writes a request until a complete response arrives, a write
     * fails, or setState runs. While it is set, further requests are rejected with error -5.
     */
    private boolean mIsRunning;

    private Context mContext;
    private BluetoothReceiver mBluetoothReceiver;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothListener mBluetoothListener;
    private ResponseListener mResponseListener;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Set only after a socket connects successfully and cleared by disconnect, so it is non-null
     * only while a link is up.
     */
    private BluetoothDevice mConnectedDevice;

    private ExecutorDelivery mExecutorDelivery;

    public BluetoothController(Context context) {
        this.mContext = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        mBluetoothReceiver = new BluetoothReceiver();
        context.registerReceiver(mBluetoothReceiver, filter);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Callbacks are delivered on the main looper, even though they originate on the connect
        // and read threads.
        mExecutorDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));

        mState = STATE_NONE;
        mIsRunning = false;
    }

    /**
     * Every state transition also clears the busy flag, so a request pending when the link drops
     * or is re-established never blocks the next one.
     */
    private void setState(BluetoothDevice device, int state) {
        mIsRunning = false;
        Logger.d("蓝牙连接状态: " + state);
        this.mState = state;
        mExecutorDelivery.postConnectStateChanged(mBluetoothListener, device, state);
    }

    public boolean cancelDiscovery() {
        // Returns true when no discovery is running, because there is nothing to cancel. Otherwise
        // it returns the adapter's result.
        return !isDiscovery() || mBluetoothAdapter.cancelDiscovery();
    }

    public boolean closeBluetooth() {
        // Returns true if Bluetooth is already off.
        return !isEnabled() || mBluetoothAdapter.disable();
    }

    public void connect(BluetoothDevice device) {
        synchronized (this) {
            // Only an in-progress attempt is guarded. A call while already connected falls
            // through, and disconnect below drops the old link first.
            if (mState == STATE_CONNECTING) {
                return;
            }
        }
        if (device != null) {
            Logger.d("正在连接: " + device.getName());

            disconnect();
            this.mConnectThread = new ConnectThread(device);
            // The state is set to CONNECTING before the thread starts, so listeners see CONNECTING
            // before the thread's later NONE or CONNECTED.
            setState(device, STATE_CONNECTING);
            this.mConnectThread.start();
        }
    }

    public void connect(String address) {
        connect(this.mBluetoothAdapter.getRemoteDevice(address));
    }

    public boolean createBond(BluetoothDevice device) {
        boolean result = false;
        try {
            cancelDiscovery();
            Class<BluetoothDevice> btDeviceClass = BluetoothDevice.class;
            // createBond is looked up and invoked by reflection. Any reflection failure is printed
            // and leaves the result false.
            Method createBondMethod = btDeviceClass.getMethod("createBond");
            result = (Boolean) createBondMethod.invoke(device);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean createBond(String address) {
        return createBond(this.mBluetoothAdapter.getRemoteDevice(address));
    }

    public void destroy() {
        try {
            cancelDiscovery();
            disconnect();
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the catch below swallows it.
            mContext.unregisterReceiver(mBluetoothReceiver);
            this.mContext = null;
        } catch (IllegalArgumentException e) {
        }
    }

    public void disconnect() {
        // Closing the pending socket makes a blocked connect() in ConnectThread fail. Closing the
        // connected socket ends the ConnectedThread read loop.
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }

        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        if (this.mConnectedDevice != null) {
            Logger.e("断开连接: " + this.mConnectedDevice.getName());
            this.mConnectedDevice = null;
        }
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return this.mBluetoothAdapter.getBondedDevices();
    }

    public int getConnectState() {
        return mState;
    }

    public boolean isDiscovery() {
        return this.mBluetoothAdapter.isDiscovering();
    }

    public boolean isEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    public boolean openBluetooth() {
        // Returns true if Bluetooth is already on. Otherwise it returns the result of asking the
        // adapter to enable it.
        return isEnabled() || mBluetoothAdapter.enable();
    }

    public void removeAllBond() {
        // Each bonded device is removed one at a time through the reflective removeBond.
        // Individual results are ignored.
        Set<BluetoothDevice> deviceSet = getBondedDevices();
        for (BluetoothDevice d : deviceSet) {
            removeBond(d);
        }
    }

    public boolean removeBond(BluetoothDevice device) {
        boolean result = false;
        try {
            cancelDiscovery();
            Logger.w("正在取消绑定 " + device.getName());

            Class<BluetoothDevice> btDeviceClass = BluetoothDevice.class;
            // Same reflective pattern as createBond: discovery is cancelled first, and false is
            // returned if the hidden method cannot be found or invoked.
            Method removeBondMethod = btDeviceClass.getMethod("removeBond");
            result = (Boolean) removeBondMethod.invoke(device);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean removeBond(String address) {
        return removeBond(this.mBluetoothAdapter.getRemoteDevice(address));
    }

    protected void sendRequest(byte[] commandData) {
        synchronized (this) {
            // mConnectedThread is assigned before setState(CONNECTED) in ConnectThread.run, so in
            // the connected state the thread is normally present.
            if (mState == STATE_CONNECTED && this.mConnectedThread != null) {
                if (!mIsRunning) {
                    mIsRunning = true;
                    this.mConnectedThread.write(commandData);
                } else {
                    // a request is still awaiting its response
                    mExecutorDelivery.postError(mBluetoothListener, -5);
                }
            } else {
                // not connected
                mExecutorDelivery.postError(mBluetoothListener, -4);
            }
        }
    }

    protected void sendRequest(byte[] commandData, boolean isOverFlow) {
        // When isOverFlow is true, the busy flag is cleared before sending, so a follow-up packet
        // goes out even while the previous request is still pending. When it is false, nothing is
        // sent.
        if (isOverFlow) {
            mIsRunning = false;
            sendRequest(commandData);
        }
    }

    protected void setBluetoothListener(BluetoothListener listener) {
        this.mBluetoothListener = listener;
    }

    public void setDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
    }

    protected void setResponseListener(ResponseListener listener) {
        this.mResponseListener = listener;
    }

    public boolean startDiscovery() {
        return mBluetoothAdapter.startDiscovery();
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Bundle b = intent.getExtras();
                // The raw adapter state is forwarded to the listener even for values the switch
                // does not log.
                int state = b.getInt(BluetoothAdapter.EXTRA_STATE);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Logger.w("蓝牙已打开");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Logger.w("蓝牙已关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.w("正在打开蓝牙");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.w("正在关闭蓝牙");
                        break;
                }
                mBluetoothListener.onStateChanged(state);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices that report no name are dropped and never reach onDeviceFound.
                if (device.getName() == null) {
                    return;
                }
                Bundle b = intent.getExtras();
                short rssi = b.getShort(BluetoothDevice.EXTRA_RSSI);
                Logger.d("搜索到设备 " + device.getName() + ", RSSI:" + rssi);
                mBluetoothListener.onDeviceFound(device, rssi);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Logger.d("开始搜索蓝牙设备");
                mBluetoothListener.onDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Logger.d("搜索蓝牙设备结束");
                mBluetoothListener.onDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Bundle b = intent.getExtras();
                int state = b.getInt(BluetoothDevice.EXTRA_BOND_STATE);
                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        Logger.w("已取消绑定 " + device.getName());
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Logger.w("正在绑定 " + device.getName());
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Logger.w("已绑定 " + device.getName());
                        break;
                }
                // Bond changes are forwarded for any device, not only the connected one.
                mBluetoothListener.onBondStateChanged(device, state);
            }
        }
    }

    private class ConnectThread extends Thread {
        private BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        /**
         * Socket creation happens on the caller's thread. If it fails, error -2 is posted and
         * mSocket stays null, and run then reports STATE_NONE without trying to connect.
         */
        public ConnectThread(BluetoothDevice device) {
            this.mDevice = device;
            BluetoothSocket tmpSocket = null;
            try {
                tmpSocket = createBluetoothSocket(mDevice);
            } catch (Exception e) {
                Logger.e("蓝牙Socket创建异常!");
                mExecutorDelivery.postError(mBluetoothListener, -2);
            }
            mSocket = tmpSocket;
        }

        // falls back to the hidden channel-based socket factories (channel 6)
        private BluetoothSocket createBluetoothSocket(BluetoothDevice device)
                throws Exception {
            // Tries the UUID-based insecure factory first. If that yields null, it invokes the
            // hidden channel-number factories by reflection. A reflection or creation exception
            // propagates to the constructor.
            BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            if (socket != null) {
                return socket;
            }
            socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            if (socket != null) {
                return socket;
            }
            socket = (BluetoothSocket) device.getClass()
                    .getMethod("createInsecureRfcommSocket", new Class[]{int.class})
                    .invoke(device, new Object[]{6});
            if (socket != null) {
                return socket;
            }
            return (BluetoothSocket) device.getClass()
                    .getMethod("createRfcommSocket", new Class[]{int.class})
                    .invoke(device, new Object[]{6});
        }

        public void cancel() {
            if (this.mSocket == null) {
                return;
            }
            try {
                this.mSocket.close();
            } catch (IOException e) {
                Logger.e("蓝牙Socket关闭异常!");
            }
        }

        @Override
        public void run() {
            // Discovery is stopped before connect(), since an ongoing scan slows connection setup.
            cancelDiscovery();
            if (this.mSocket == null) {
                setState(mDevice, STATE_NONE);
                return;
            }
            try {
                // Blocks until the link is up or fails. disconnect closing the socket from another
                // thread also ends it with an IOException.
                this.mSocket.connect();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    this.mSocket.close();
                } catch (IOException closeException) {
                    Logger.e("蓝牙Socket关闭异常!");
                }
                Logger.e("连接失败: " + mDevice.getName());
                // On failure the state goes back to NONE and error -3 is posted.
                setState(mDevice, STATE_NONE);
                mExecutorDelivery.postError(mBluetoothListener, -3);
                return;
            }
            mConnectedDevice = mDevice;
            synchronized (BluetoothController.this) {
                // The field is cleared under the lock so that a later disconnect will not close
                // the socket that now belongs to the ConnectedThread.
                mConnectThread = null;
            }
            // The reader thread is created and started before the state becomes CONNECTED, so
            // sendRequest never sees the connected state without a thread to write through.
            mConnectedThread = new ConnectedThread(mDevice, mSocket);
            mConnectedThread.start();
            Logger.d("已连接: " + mDevice.getName());
            setState(mDevice, STATE_CONNECTED);
            // Resets PacketsUtils' packet index whenever a new link is established.
            PacketsUtils.clearPacketIndex();
        }
    }

    private class ConnectedThread extends Thread {
        private BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        private InputStream mInStream;
        private OutputStream mOutStream;

        /**
         * Holds the last acknowledgement packet received, at most 12 bytes of it. It is echoed
         * back to the device once a full response has been read.
         */
        private byte[] ack = new byte[12];
        /**
         * Accumulates bytes across reads until PacketsUtils recognises either an acknowledgement
         * or a complete response. It is reset after each one.
         */
        private ByteArrayOutputStream baos;
        private byte[] response;


		public ConnectedThread(BluetoothDevice device, BluetoothSocket socket) {
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			mDevice = device;
			mSocket = socket;
			try {
				// If getting either stream fails, only an error is logged, and the null streams
				// are still stored.
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();

				baos = new ByteArrayOutputStream();
			} catch (IOException e) {
				Logger.e("蓝牙Socket未创建!");
			}
			mInStream = tmpIn;
			mOutStream = tmpOut;
		}

		public void cancel() {
			try {
				this.mSocket.close();
			} catch (IOException e) {
				Logger.e("蓝牙Socket关闭异常!");
			}
		}

		public void run() {
			byte[] buffer = new byte[64];
			while (true) {
				try {
					// Reads up to 64 bytes at a time. For example, an 84-byte response arriving as
					// 64 and then 20 bytes fails the length check after the first read and passes
					// it after the second, once baos holds all 84.
					int length = mInStream.read(buffer);
					// A return of -1 means the remote side closed the stream, so the state goes to
					// NONE and the loop ends.
					if(length == -1){
						Logger.e(mDevice.getName() + " connection was lost");
						setState(mDevice, STATE_NONE);
						break;
					}

					baos.write(buffer, 0, length);
					byte[] data = baos.toByteArray();

					// keep the ack packet to send back once the full response has arrived
					if (PacketsUtils.checkAckPackets(data)) {
						// Only the first 12 bytes are kept. A longer acknowledgement is truncated,
						// and a shorter one leaves the tail from the previous one in place.
						System.arraycopy(data, 0, ack, 0, Math.min(data.length, ack.length));
						baos.reset();
						continue;
					}

					if (PacketsUtils.checkPacketsLength(data)){
						// The busy flag is cleared before the ack is written and the response is
						// posted, so a listener can send the next request from onResponse.
						mIsRunning = false;
						mOutStream.write(ack);
						// toByteArray returns a new array, so the reset below does not alter the
						// bytes handed to the listener.
						response = baos.toByteArray();
						Logger.d("readData = " + FM_Bytes.bytesToHexString(response));
						mExecutorDelivery.postResponse(mResponseListener, response);
						baos.reset();
					}
				} catch (IOException e) {
					// Any read or ack-write failure, including the socket being closed by
					// disconnect, is treated as a lost connection.
					Logger.e(mDevice.getName() + " connection was lost");
					setState(mDevice, STATE_NONE);
					break;
				}
			}
		}

        public void write(byte[] buffer) {
            try {
                Logger.d("writeData = " + FM_Bytes.bytesToHexString(buffer));
                mOutStream.write(buffer);
            } catch (IOException e) {
                // A failed write clears the busy flag so the next sendRequest is not rejected as
                // still pending. No error is posted to the listener.
                mIsRunning = false;
                Logger.e("蓝牙发送数据异常!");
            }
        }
    }

}
