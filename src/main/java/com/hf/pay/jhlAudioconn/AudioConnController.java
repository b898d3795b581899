/*
 * Runs as an Android service that owns one BluetoothLink and drives it from app broadcasts.
 * Connect, disconnect, send, monitor and status requests arrive at MessageReceiver, which calls
 * connectTo, disconnectFrom or sendWithTimeout. Replies and events from the link come back to
 * DeviceHandler, which forwards them to the Handler given through setCallbacks. Each sent message
 * arms a timer: a reply cancels it, otherwise the timer triggers resends and finally a timeout
 * report. The link exists only after onStart, and anything meant for the caller is dropped until
 * setCallbacks has supplied a handler.
 */
package com.hf.pay.jhlAudioconn;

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
import android.os.Message;
import android.util.Log;

import com.hf.pay.jhlblueconn.BluetoothLink;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class AudioConnController extends Service {


    /**
     * Set in onCreate, so getInstance returns null until the service has been created.
     */
    private static  AudioConnController instance = null;

    public static AudioConnController getInstance(){
        return instance;
    }

    private MessageReceiver receiver;

    private static Context appContext;

    private static Timer timer=null;
    /**
     * The initial value is never used, because sendWithTimeout sets it to 10 or 20 seconds before
     * each schedule.
     */
    private static int _TICK_TIMER =3*1000;
    /**
     * Counts resends of lastSetByte and is reset for each new message. With MAX_RETRY 2, a message
     * is written up to four times (one send, then resends at retry 1, 2 and 3) before the next
     * firing sees 3 > 2 and reports a timeout.
     */
    private static int retry = 0;
    private static int MAX_RETRY = 2;


    private static Handler callbackHandler = null; // handler registered by the caller

    private BluetoothLink connector = null;
    private BluetoothDevice remoteDevice = null;
    /**
     * Holds the latest reply. Incoming reads must fit in these 1024 bytes, because the copy in
     * DeviceHandler is bounded by this array.
     */
    byte[] readBuffer = new byte[1024];
    /**
     * The last message sent in mode 1, 2 or 7, kept so that the timer-driven resend can write it
     * again.
     */
    byte[] lastSetByte = new byte[256];

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("BluetoothConnControllerr", "[onBind]");
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("BluetoothConnControllerr", "[onCreate]");

        // Created before any BluetoothLink exists, since onStart builds the link with this handler
        // as its reply channel.
        mHandler = new DeviceHandler();

        IntentFilter intent1 = new IntentFilter(
                "SEND_MSG_FROM_BT_ACTION");

        IntentFilter intent2 = new IntentFilter(
                "CONNECT_REQUEST_ACTION");

        IntentFilter intent3 = new IntentFilter(
                "DISCONNECT_REQUEST_ACTION");

        IntentFilter intent4 = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);

        receiver = new MessageReceiver();

        registerAppReceiver(intent1);
        registerAppReceiver(intent2);
        registerAppReceiver(intent3);
        registerAppReceiver(new IntentFilter("START_MONITOR_ACTION"));
        registerAppReceiver(intent4);
        registerAppReceiver(new IntentFilter(
                "android.bluetooth.device.action.ACL_DISCONNECTED"));
        registerAppReceiver(new IntentFilter(
                "GET_SERIVICE_STATUS_ACTION"));
        instance = this;
        super.onCreate();
    }

    /**
     * On API 33 and above the receiver is registered as not exported to other apps; system
     * broadcasts such as adapter state changes still arrive.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        Log.e("BluetoothConnControllerr", "[onDestroy]");

        super.onDestroy();

        if (connector != null) {

            connector.closeAll();

        }
        connector = null;
        if (timer != null) {
            timer.cancel(); // a pending resend would write to the closed connector
        }

        stopSelf();

        unregisterReceiver(receiver);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e("BluetoothConnControllerr", "[onStart]");
        super.onStart(intent, startId);

        // Only the first start command builds and starts the link; later start commands reuse it.
        if (connector == null) {

            connector = new BluetoothLink(this, mHandler);
            connector.start();
        }

    }

    /**
     * Both values are static and shared. Until this is called, state changes, replies and timeouts
     * meant for the caller are dropped.
     */
    public void setCallbacks(Context context, Handler h)
    {
        callbackHandler = h;
        appContext = context;


    }
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent == null)
                return;
            String action = intent.getAction();

            Log.e("BluetoothConnControllerr", "** JHL ON RECEIVE **" + action);

            if (action.equals("SEND_MSG_FROM_BT_ACTION"))
            {
                String temp = intent.getExtras().getString("MESSAGE");

                switch (intent.getExtras().getInt("MODE")) {

                    // Only modes 1, 2 and 7 send; the payload is read as a byte array, and any
                    // other mode is ignored.
                    case 1:
                    case 2:
                    case 7:

                    byte[] tempSet = intent.getExtras().getByteArray("MESSAGE");
                    lastSetByte = intent.getExtras().getByteArray("MESSAGE");
                    retry = 0; // a new message gets its own resends

                        sendWithTimeout(tempSet);
                        break;
                    default:
                        break;

                }

            }
            else if (action.equals("CONNECT_REQUEST_ACTION")) {

                String deviceAddress = intent.getExtras().getString(
                        "device_address");
                Log.i("BluetoothConnControllerr", "[onReceive] deviceAddress = "
                        + deviceAddress);

                connectTo(deviceAddress);

            } else if (action.equals("DISCONNECT_REQUEST_ACTION")) {
                Log.i("BluetoothConnControllerr",
                        "[onReceive] DISCONNECT_REQUEST_ACTION");

                String deviceAddress = intent.getExtras().getString(
                        "disconnected_device_address");
                Log.i("BluetoothConnControllerr",
                        "[onReceive] disconnect device address = "
                                + deviceAddress);

                disconnectFrom(deviceAddress);

            } else if (action
                    .equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.i("BluetoothConnControllerr",
                        "[onReceive] ACTION_STATE_CHANGED");

                // Adapter states are reported to the caller as message 1, with arg1 4 for off, 2
                // for on and 3 for turning on; turning off reports nothing.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i("BluetoothConnControllerr",
                                "[onReceive] current state = OFF");

                        if (callbackHandler != null) {
                            callbackHandler.obtainMessage(1, 4, 0, 0).sendToTarget();
                        }

                        // Sockets are closed only once the adapter is fully off.
                        closeAllSockets();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i("BluetoothConnControllerr",
                                "[onReceive] current state = ON");
                        if (callbackHandler != null) {
                            callbackHandler.obtainMessage(1, 2, 0, 0).sendToTarget();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i("BluetoothConnControllerr",
                                "[onReceive] current state = TURNING_ON");
                        if (callbackHandler != null) {
                            callbackHandler.obtainMessage(1, 3, 0, 0).sendToTarget();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i("BluetoothConnControllerr",
                                "[onReceive] current state = TURNING_OFF");
                        break;
                    default:
                        break;

                }

            } else if (action.equals("START_MONITOR_ACTION")) {

                Log.d("BluetoothConnControllerr", "START_MONITOR_ACTION");
                boolean status = intent.getBooleanExtra("MONITOR_STATUS", false);
                connector.setMonitorEnabled(status);

            } else if (action.equals("GET_SERIVICE_STATUS_ACTION")) {

                Intent i = new Intent("GET_SERIVICE_STATUS_EVENT");
                i.putExtra("MONITOR_STATUS", true);
                i.putExtra("TX_BYTES",
                        connector.getTxBytes());
                i.putExtra("RX_BYTES", connector.getRxBytes());
                sendBroadcast(i);

            } else if (action
                    .equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice disconnectedDevice = intent.getExtras()
                        .getParcelable(BluetoothDevice.EXTRA_DEVICE);

                // Disconnects through the link only while AudioCommmanager still records a
                // connection, using the address of whichever device the broadcast reports as
                // dropped.
                if(AudioCommmanager.isConnected){
                    disconnectFrom(disconnectedDevice.getAddress());
                }
                Log.d("BluetoothConnControllerr", "BT connection was disconnected!"
                        +disconnectedDevice.getAddress());

                // The connection state in AudioCommmanager is cleared only when a caller handler
                // is registered.
                if (callbackHandler != null) {
                    callbackHandler.obtainMessage(1, 2, 0, 0).sendToTarget();
                    AudioCommmanager.connectedAddress="";
                    AudioCommmanager.isConnected=false;

                }

            } else {
                Log.e("BluetoothConnControllerr", "another action: " + action);
            }



        }

    }

    /**
     * Created in onCreate, so it runs on the main thread like the receiver; the timer posts here
     * instead of resending from its own thread.
     */
    private class DeviceHandler extends Handler {
        public String deviceName = null;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Link status is passed on to the caller with the same arg1.
                case 1:
                    if (callbackHandler != null) {
                        callbackHandler.obtainMessage(1, msg.arg1, 0, 0).sendToTarget();
                    }
                    break;

                // Posted by the timer while retries remain. It counts the resend and writes
                // lastSetByte again, which re-arms the timer.
                case 8:
                    retry++;
                    sendWithTimeout(lastSetByte);
                    break;
                // Passed on to the caller as message 9, the same code the timer sends directly for
                // a timeout.
                case 9:
                    if (callbackHandler != null) {
                        callbackHandler.obtainMessage(9, 0, 0, 0).sendToTarget();
                    }
                    break;
                case 2:

                    // Zeroing first leaves every byte past msg.arg2 at zero. A 2-byte reply 00 00
                    // therefore reads as four zero bytes in the check below and is dropped.
                    Arrays.fill(readBuffer, (byte) 0x00);
                    System.arraycopy((byte[]) msg.obj, 0, readBuffer, 0, msg.arg2);

                    StringBuilder hexString = new StringBuilder();
                    for (int i = 0; i < msg.arg2; i++) {
                        hexString.append(String.format("", readBuffer[i]));
                    }

                    Log.e("MESSAGE_READ", hexString.toString());

                    if (msg.arg2 == 4
                            && ((int) readBuffer[0] & 0xFF) == 0x00
                            && ((int) readBuffer[1] & 0xFF) == 0x02
                            && ((int) readBuffer[2] & 0xFF) == 0xa0) {

                    }

                    // a reply starting with four zero bytes is ignored
                    if(((int) readBuffer[0] & 0xFF) == 0x00 && ((int) readBuffer[1] & 0xFF) == 0x00 && ((int) readBuffer[2] & 0xFF) == 0x00 && ((int) readBuffer[3] & 0xFF) == 0x00);
                    else {
                        // A forwarded reply ends the pending resend cycle, but the timer is
                        // cancelled only when a caller handler exists.
                        if (callbackHandler != null) {
                            if(timer!=null){
                                timer.cancel();
                            }
                            callbackHandler.obtainMessage(2, msg.arg1, msg.arg2, readBuffer.clone()).sendToTarget(); // its own copy: the next read refills readBuffer
                        }
                        deviceName = null;
                    }
                    break;
                case 4:
                    // Remembers the device the link reports; its name is kept until the next
                    // forwarded reply clears it.
                    remoteDevice = (BluetoothDevice) msg.obj;
                    deviceName = remoteDevice.getName();
                    Log.w("BluetoothConnControllerr", "[handleMessage] Device name: "+ deviceName);
                    break;


                case 6:
                    Log.d("BluetoothConnControllerr", "MESSAGE_ALERT_DIALOG");
                    String errorMsg = new String((String) msg.obj);
                    break;
                default:
                    break;

            }

        }
    }
    private DeviceHandler mHandler = null;

    /**
     * Looks the address up on the default adapter and, when the link exists, connects and moves
     * the service to the foreground.
     */
    private void connectTo(String deviceAddress) {

        if (!deviceAddress
                .matches(""))
            Log.e("BluetoothConnControllerr", "address " + deviceAddress
                    + " is wrong, length = "
                    + deviceAddress.length());
        else if (BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress) == null) {
            Log.e("BluetoothConnControllerr", "adapter is not exist");

        } else {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(deviceAddress);

            if (connector != null) {

                connector.connect(device);
                // The service stays in the foreground until disconnectFrom calls stopForeground.
                startForeground(1234, new Notification());
                Log.e("BluetoothConnControllerr", "connectTo begin!!!");

            }

        }

    }

    // sends the message and schedules a resend (or a timeout report once retries run out)
    private void sendWithTimeout(byte[] mesge){

        // An empty message writes nothing and arms no timer, so neither a resend nor a timeout
        // follows.
        if(mesge.length>0){
            connector.write(mesge);

            // The wait depends on the third byte: 34 (0x22) there gives 20 seconds, while any
            // other value, or a message of two bytes or fewer, gives 10 seconds.
            if(mesge.length>2 && ((int) mesge[2] & 0xFF)== 34){
                _TICK_TIMER = 20*1000;
            }else{
                _TICK_TIMER =10*1000;
            }

            // Only one wait is pending at a time, because each send replaces the earlier timer.
            if(timer!=null){
                timer.cancel();
            }
            timer = new Timer(true); // daemon thread, does not keep the process alive

            timer.schedule(new TimerTask() {
                public void run() {
                    // retry is read when the timer fires; the resend that increments it runs later
                    // on mHandler.
                    if(retry > MAX_RETRY){
                        if (callbackHandler != null) {
                            callbackHandler.obtainMessage(9, 0, 0, 0).sendToTarget();
                        }
                    }else{
                        if (mHandler != null) {
                            mHandler.obtainMessage(8, 0, 0, 0).sendToTarget();
                        }
                    }
                }
            }, _TICK_TIMER);
        }

    }


    /**
     * Used for explicit requests and for ACL drops. stopForeground runs even when no link exists.
     */
    private void disconnectFrom(String deviceAddress) {
        if (connector != null) {
            if(AudioCommmanager.isConnected) {
                byte[] msg = new byte[]{};
                connector.write(msg);
            }
            connector.disconnect(deviceAddress);
        }
        stopForeground(true);
        Log.e("BluetoothConnControllerr", "disconnectTo!!!" + deviceAddress);
    }

    /**
     * Unlike onDestroy, this keeps the connector, so a later connect reuses the same link.
     */
    private void closeAllSockets() {

        if (connector != null) {
            connector.closeAll();
        }

        Log.e("BluetoothConnControllerr", "terminatedAllSockets!!!");
    }
}
