/*
 * Drives an audio-jack card reader through AudioDevice. write opens the device, closing it first
 * when isGive is set, then sets a timeout and runs one blocking interacte exchange. Any bytes
 * returned are stored for read to take once. setListener must supply a Context before Start can
 * set the volume, and Destroy restores the previous volume. sendLock guards the isGive/isRun flags
 * around the exchange, and dataAcceptLock guards the one-slot mbytes buffer that write fills and
 * read empties.
 */
package zenmeza.qpos.PosAudio.XAudio;

import android.content.Context;

import com.renveZa.audioDevice.AudioDevice;
import com.renveZa.audioDevice.AudioVolumeModifier;
import com.renveZa.audioDevice.ReadResult;
import com.renveZa.config.PhonePrefer;
import com.renveZa.config.PhonePreferManager;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.util;
import zenmeza.qpos.PosAudio.POSAudio;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

public final class XPOSAudio extends POSAudio {
    private Context mContext;
    /**
     * Static, so every XPOSAudio instance shares these locks.
     */
    private static final byte[] sendLock=new byte[0];
    private static final byte[] dataAcceptLock=new byte[0];
    private Thread mCThread;

    private volatile boolean isGive = true;
    private volatile boolean isRun=false;
    private AudioDevice XAudio;
    private PhonePrefer mPhonePrefer;
    private AudioVolumeModifier mAudioVolumeModifier;
    /**
     * Holds at most one reply; read hands it out and clears it.
     */
    private byte[] mbytes;

    public XPOSAudio() {
        XAudio = AudioDevice.getInstance();
        XAudio.setSdcardPath();
        mPhonePrefer = PhonePreferManager.getPhonePrefer(3);
    }

    @Override
    public void CancelListener() {
        mAudioVolumeModifier = null;
        mContext=null;
        super.CancelListener();
    }

    @Override
    public void Close() {
        cancelSwipeCard();
        L.e("close");
        XAudio.close();
        L.e("close success");
    }

    @Override
    public void Destroy() {
        super.Destroy();
        if (mAudioVolumeModifier != null) {
            mAudioVolumeModifier.recoverToPreviousVolume();
        }
        mPhonePrefer = null;
        XAudio = null;
    }

    @Override
    protected int Start() {
        L.e("open");
        // Fails with 8196 if a context is set but the inherited isPlugin flag is false, or if open
        // returns nonzero.
        if ((mContext!=null&&!isPlugin) || XAudio.open() != 0) {
            L.e("open fail");
            return 8196;
        }
        L.e("open success");

        if (mAudioVolumeModifier != null) {
            int i;
            // A result of 0 from setRandomVolume means success (8195). Any other value i is
            // offset, so i=3 gives 7683, the same offset write uses for readResult.flag.
            if ((i = mAudioVolumeModifier.setRandomVolume(mPhonePrefer.getMinVoiceVolume())) == 0) {
                return 8195;
            } else {
                return 7680 + i;
            }
        }
        // Without setListener there is no volume modifier, so write sees 7580 and stops before the
        // exchange.
        return 7580;
    }

    @Override
    public void Stop() {
        Close();
    }

    @Override
    public void cancelSwipeCard() {
        if (mCThread != null) {
            mCThread.interrupt();
            mCThread = null;
        }
    }

    @Override
    public byte[] read() {
        synchronized (dataAcceptLock){
            // The swap happens under the lock, so a reply is returned once; later calls get null
            // until the next successful write.
            byte[] r=mbytes;
            mbytes=null;
            return r;
        }
    }

    @Override
    public void setDebugMode(int i) {
        XAudio.setLogcat(true, true);
    }

    @Override
    public boolean setListener(Context context, Event event) {
        super.setListener(context, event);

        // The base class is updated even for a null context, but mContext and the modifier keep
        // their old values.
        if (context == null) {
            return false;
        }
        mContext = context;
        mAudioVolumeModifier =new AudioVolumeModifier(mContext);
        return true;
    }

    @Override
    public void startSwipeCard() {
        // Starts at most one worker until cancelSwipeCard clears mCThread.
        if (mCThread == null) {
            mCThread = new Thread(new getCardInfo());
            mCThread.start();
        }
    }

    @Override
    public int write(byte[] data,int verify_mode,int time,boolean isGive) {
        synchronized (sendLock){
            this.isGive=isGive;
            if (this.isGive) {
                Close();
            } else {
                isRun=true;
            }
            int status=Start();
            // 8195 means the device opened and the volume was set
            if(status!=8195){
                return status;
            }
            // time is in seconds, so 5 becomes 5000 ms.
            XAudio.setAsyncTimeout(time*1000);

        }
        L.e("开始发送数据");
        // The exchange runs outside sendLock, so another write can enter while this one blocks.
        ReadResult readResult = XAudio.interacte(1, data);
        L.e("通讯完毕,返回标记：" + readResult.flag+"获取数据："+ util.byteArray2Hex(readResult.data));

        synchronized (sendLock){
            // Suppose an earlier write passed isGive=false (isRun=true) and a later write passed
            // isGive=true, closing the device. The earlier call lands here: it resets both flags,
            // discards any stored reply and returns 0. The later call then finds both flags false
            // and reports its own result.
            if(this.isGive&&isRun){
                this.isGive=!this.isGive;
                isRun=!isRun;
                synchronized (dataAcceptLock){
                    mbytes=null;
                }
                return 0;
            }
        }

        // A nonzero flag wins. A zero flag with null or empty data gives 9986.
        if (readResult.flag != 0) {
            return 7680 + readResult.flag;
        } else if (readResult.data != null && readResult.data.length > 0) {
            synchronized (dataAcceptLock){
                mbytes = readResult.data;
            }
            String log=util.byteArray2Hex(readResult.data);
            Lw.WriteLog(mContext, "READ："+   log);
            L.e("READ:"+log);
            return 0;
        }
        return 9986;
    }

    private class getCardInfo implements Runnable {
        @Override
        public void run() {
        }
    }
}
