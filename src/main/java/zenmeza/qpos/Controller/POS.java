/*
 * Base for a POS terminal link that turns an asynchronous device exchange into one blocking call.
 * SendData refuses overlapping calls through isRunning, opens the link with Start, hands the
 * packet to a CommunicationsThread, and waits on the calling thread's monitor until the worker
 * notifies or the timeout in seconds passes. The worker writes, polls read until an accepted reply
 * arrives, and leaves its outcome in the shared volatile result and response fields. Here the
 * transport hooks and Bluetooth methods only return fixed values. setListener must supply the
 * Event first.
 */
package zenmeza.qpos.Controller;

import android.content.Context;

import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class POS {
    /**
     * Event ids passed to Event.setEvent; 3076 to 3078 are 0xC04 to 0xC06, so the ids run from
     * 0xC01 to 0xC08.
     */
    public final static int POSStatus = 0xC01;

    public final static int POSSendData = 0xC02;

    public final static int POSReceiveData = 0xC03;

    public final static int POSPlug = 3076;

    public final static int LocalBTNameChanged = 3077;

    public final static int RemoteBTDevice = 3078;

    public final static int POSConnimeConsuming = 0xC07;

    public final static int POSCommimeConsuming = 0xC08;

    private Context mContext;

    private Event mEvent;

    /**
     * True while a SendData call is in progress; sleep_ms returns it, so clearing it also ends
     * receive polling.
     */
    protected volatile boolean isRunning = false;

    /**
     * Reply handed from the worker to the caller; set to the 9990 code before each exchange.
     */
    public volatile byte[] response;

    /**
     * Set by the worker from write's return, or to 0 in swipe mode; it holds 9990 from the start
     * of each exchange until then.
     */
    private volatile int result = 9990;

    /**
     * Stores mEvent even when the call fails, but stores mContext only when both are non-null;
     * returns false if either is null.
     */
    public boolean setListener(Context mContext, Event mEvent) {
        this.mEvent = mEvent;
        if (mContext == null || mEvent == null) {
            return false;
        }
        this.mContext = mContext;
        return true;
    }

    public boolean OpenBT() {
        return false;
    }

    public boolean CloseBT() {
        return false;
    }

    protected void startSwipeCard() {

    }

    protected void cancelSwipeCard() {

    }

    public boolean isBTEnabled() {
        return false;
    }

    public boolean isBTDiscovering() {
        return false;
    }

    public boolean startBTDiscovery() {
        return false;
    }

    public boolean cancelBTDiscovery() {
        return false;
    }

    public ArrayList<DeviceBean> getBTBondedDevices() {
        return new ArrayList<DeviceBean>();
    }

    public DeviceBean getLocalBTDevice() {
        return new DeviceBean("", "", 0, 0);
    }

    public boolean removeAllBonded() {
        return false;
    }

    public boolean removeBonded(String address) {
        return false;
    }

    public void setDebugMode(int mUnlocks) {

    }

    public String getBTVersion() {
        return "";
    }

    public boolean SetBlueToothAddress(String address) {
        return false;
    }

    public void setBTAccept(boolean isAccept) {

    }

    public boolean setConnectTimer(int milliseconds) {
        return false;
    }

    public void setCS(String c_s) {

    }

    public void setCS(int c_s) {

    }

    public void setULpara(byte Flg, byte apduLoadnum, byte echoEnable,
                          byte autoPowerOff, byte polltime, byte beepOnOrOff) {
    }

    /**
     * Swallows any exception from the listener, including the one a null mEvent causes after
     * CancelListener.
     */
    protected void setEvent(int eventNum, Object values) {
        try {
            mEvent.setEvent(eventNum, values);
        } catch (Exception e) {

        }
    }

    /**
     * The base implementation reports 8192 without checking any link.
     */
    public int getState() {
        return 8192;
    }

    /**
     * Returns false if interrupted, and otherwise the current isRunning, so ReceiveData stops
     * early in either case.
     */
    protected final boolean sleep_ms(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            return false;
        }
        return isRunning;
    }

    /**
     * SendData treats only 8195 as a successful start; any other value stops the link and becomes
     * the call's return code.
     */
    protected int Start() {
        return 8195;
    }

    protected void Stop() {

    }

    protected void Reset() {

    }

    /**
     * Resets the link after a successful exchange when the caller asked not to stop; every other
     * case, including any failure, stops it.
     */
    private final void setStop(boolean result, boolean isStop) {
        if (result && !isStop) {
            Reset();
        } else {
            Stop();
        }
    }

    /**
     * Drops the listener before closing, so setListener must run again before the next SendData.
     */
    public void Destroy() {
        CancelListener();
        Close();
    }

    public void Close() {
    }

    /**
     * Sends with an 8-second wait, isStop true and isResponse false, so no reply is read and the
     * result is the encoded write code.
     */
    public byte[] powerOff() {
        byte[] packets = Packet.CompositionPacket(10, 3, 10, null, 3);
        String data = util.byteArray2Hex(packets);
        Lw.WriteLog(mContext, "写入的数据：" + data);
        L.e("" + data);
        return SendData(packets, 8, new byte[]{}, 3, true, false);
    }

    /**
     * Uses isStop true, so the link is stopped once the exchange ends.
     */
    public final byte[] SendData(byte[] packets, int timeout, byte[] verify,
                                 int verify_mode) {
        return SendData(packets, timeout, verify, verify_mode, true);
    }

    /**
     * Uses isResponse true, so the worker reads a reply after writing.
     */
    public final byte[] SendData(byte[] packets, int timeout, byte[] verify,
                                 int verify_mode, boolean isStop) {
        return SendData(packets, timeout, verify, verify_mode, isStop, true);
    }


    /**
     * Returns the device reply or an encoded code: 7681 if a call is already running, Start's own
     * code if Start fails, 7682 on an exception in this method, and otherwise whatever code the
     * worker left.
     */
    public final byte[] SendData(byte[] packets, int timeout, byte[] verify,
                                 int verify_mode, boolean isStop,
                                 boolean isResponse) {
        if (isRunning) {
            return util.IntToHex(7681);
        }
        isRunning = true;
        CommunicationsThread mThread = null;
        try {
            long startTime = System.nanoTime();
            int result = Start();
            // Start's duration in milliseconds: nanoseconds divided by 1000*1000, so 25,000,000 ns
            // reports 25.
            mEvent.setEvent(POSConnimeConsuming,
                    (System.nanoTime() - startTime) / (1000 * 1000));
            if (result != 8195) {
                Stop();
                isRunning = false;
                return util.IntToHex(result);
            }

            this.result = 9990;
            this.response = util.IntToHex(9990); // what comes back if no answer arrives in time

            long startTime1 = System.nanoTime();
            mThread = new CommunicationsThread(Thread.currentThread(), packets,
                    timeout, verify, verify_mode, isStop, isResponse);
            synchronized (Thread.currentThread()) {
                // started while this thread holds the lock, so its notify cannot come before the wait
                mThread.start();
                // timeout is in seconds, so a value of 16 waits up to 16000 ms.
                Thread.currentThread().wait(timeout * 1000);
            }
            byte[] answer = this.response; // what had come when the wait ended
            mEvent.setEvent(POSCommimeConsuming,
                    (System.nanoTime() - startTime1) / (1000 * 1000));
            // A result still at 9990 with a live worker means write had not returned when the wait
            // ended; the link is then closed and the worker interrupted.
            if (this.result == 9990 && mThread != null && mThread.isAlive()) {
                Close();
                L.d( "");
                mThread.interrupt();
                L.e( "");
            }
            // a worker still reading ends here, so its late answer and notify reach no later call
            mThread.interrupt();
            mThread.join();
            isRunning = false;
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            if (this.result == 9990 && mThread != null && mThread.isAlive()) {
                Close();
                L.d("" + e.getMessage());
                mThread.interrupt();
            }
        }
        Stop();
        isRunning = false;
        return util.IntToHex(7682);
    }

    /**
     * The base write reports 9986 without sending anything; the worker treats only 0 as written.
     */
    protected int write(byte[] data, int verify_mode, int timeout, boolean isStop) {
        return 9986;
    }

    /**
     * An empty array means nothing has arrived yet, so ReceiveData keeps polling.
     */
    protected byte[] read() {
        return new byte[0];
    }

    /**
     * Worker for a single exchange, created for each call. It always notifies the caller thread
     * when it finishes, whatever the outcome.
     */
    private final class CommunicationsThread extends Thread {
        /**
         * Caller thread whose monitor SendData waits on.
         */
        private Thread mThread;

        private byte[] packets;

        private int timeout;

        private byte[] verify;

        private int verify_mode;

        private boolean isStop;

        private boolean isResponse;

        public CommunicationsThread(Thread mThread, byte[] packets, int timeout,
                                    byte[] verify, int verify_mode, boolean isStop,
                                    boolean isResponse) {
            this.mThread = mThread;
            this.packets = packets;
            this.timeout = timeout;
            this.verify = verify;
            this.verify_mode = verify_mode;
            this.isStop = isStop;
            this.isResponse = isResponse;
        }

        /**
         * With no packet, swipe mode starts and result 0 lets the read go ahead.
         */
        public void run() {
            try {
                if (packets != null && packets.length > 0) {
                    String data = util.byteArray2Hex(packets);
                    mEvent.setEvent(POSSendData, data);
                    Lw.WriteLog(mContext, "写入的数据：" + data);
                    L.e("" + data);
                    result = write(packets, verify_mode, timeout, false);
                } else {
                    result = 0;
                    startSwipeCard();
                }
                // setStop gets true only for a reply of at least 9 bytes whose byte 6 is 0, so a
                // short code reply counts as failure.
                if (result == 0 && isResponse) {
                    response = ReceiveData(timeout, verify, verify_mode);
                    setStop(!(response.length < 9
                            || response[6] != 0), isStop);
                } else if (result == 9990) {
                    response = util.IntToHex(result);
                } else {
                    response = util.IntToHex(result);
                    setStop(result == 0, isStop);
                }
            } catch (Exception e) {
                L.e("" + e.getMessage());
                // Thread.interrupted also clears the flag; an interrupt gives 9989 and any other
                // error gives 9986.
                if (Thread.interrupted()) {
                    result = 9989;
                    response = util.IntToHex(result);
                } else {
                    result = 9986;
                    response = util.IntToHex(result);
                }
                L.e("");
            } finally {
                // Notifying in finally wakes SendData on every path, including exceptions.
                synchronized (mThread) {
                    mThread.notifyAll();
                }
            }
        }

        /**
         * Polls with SleepTime of 100 ms between reads. With a 16-second timeout that is 160
         * sleeps, about 16 seconds, before the 9990 code is returned.
         */
        private final byte[] ReceiveData(int timeout, byte[] verify,
                                         int verify_mode) {
            byte[] response = null;

            int count = 0;
            int timeout_count = timeout * 10;
            while (response == null) {
                response = receiveCommand(verify, verify_mode);
                if (response != null && response.length > 0) {
                    L.d("" + (response != null));
                    break;
                } else if (++count > timeout_count) {
                    response = util.IntToHex(9990);
                    L.e("Receive time out");
                    break;
                } else if (sleep_ms(SleepTime) == false) {
                    response = util.IntToHex(9989);
                    L.e("RECEIVE_INTERRUPTED");
                    break;
                }

            }
            L.d("while ends");
            // Swipe is cancelled after every receive, even when no swipe was started.
            cancelSwipeCard();
            String data = util.byteArray2Hex(response);
            mEvent.setEvent(POSReceiveData, data);
            Lw.WriteLog(mContext, "读取的数据：" + data);
            L.e("" + data);
            return response;
        }

        /**
         * Returns null to keep polling (empty reads and command mismatches), the packet when it is
         * accepted, or a code that ends polling.
         */
        private final byte[] receiveCommand(byte[] command, int verify_mode) {
            byte[] packets = read();
            byte[] result = packets;
            if (packets == null || packets.length == 0) {
                result = null;
            } else {
                L.e("Verify:" + util.byteArray2Hex(packets));
                // Mode -1 accepts any non-empty read without further checks.
                if (verify_mode == -1) {
                    L.d("");
                } else if (Packet.ValidLength(packets) == false) {
                    if (util.byteArrayToInt(packets) == 9988) {
                        L.d("");
                    } else {
                        L.d("");
                        result = util.IntToHex(9991);
                    }
                } else if (packets[6] != 0) {
                    L.d("");
                } else if (!Arrays.equals(Packet.Command(packets), command)) {
                    L.d("");
                    L.d("" + util.byteArray2Hex(Packet.Command(packets)));
                    L.d("" + util.byteArray2Hex(command));
                    result = null;
                } else {
                    // VerifyValid returns the 0 code for a good packet; any other value it returns
                    // replaces the packet.
                    byte[] v_temp = Packet.VerifyValid(packets, verify_mode);
                    if (Arrays.equals(v_temp, util.IntToHex(0))) {
                        L.d("");
                        L.d("packets========" + util.byteArray2Hex(packets));
                    } else {
                        L.d("");
                        result = v_temp;
                    }
                }
            }
            return result;
        }

    }

    /**
     * Clears both references; a later SendData without setListener ends with 7682 because its
     * event calls need mEvent.
     */
    public void CancelListener() {
        mContext = null;
        mEvent = null;
    }

    /**
     * Poll interval in milliseconds used by ReceiveData.
     */
    public static final int SleepTime = 100;

}
