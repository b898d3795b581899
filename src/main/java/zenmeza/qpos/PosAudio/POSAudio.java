/*
 * Adds headset tracking to the POS base. A broadcast receiver keeps isPlugin in step with plug,
 * unplug and becoming-noisy broadcasts, stops the device when the headset goes away, and reports
 * each change through setEvent with the new state. setListener registers the receiver on the given
 * context and CancelListener unregisters it, so only one context holds the registration at a time.
 */
package zenmeza.qpos.PosAudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Record.L;

public class POSAudio extends POS{
	private Context mContext;
	/**
	 * Starts false, so nothing counts as plugged in until a plug broadcast arrives; the receiver
	 * writes it and subclasses read it before starting audio.
	 */
	protected volatile boolean isPlugin = false;

	// stops the device and reports the change when the headset is unplugged or plugged in
	private final BroadcastReceiver mHeadsetListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent
					.getAction())) {
                if (isPlugin) {
                	Stop();
                    isRunning = false;
                    isPlugin = false;

                    setEvent(3076, isPlugin);
                }
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                	// A state extra of 0 means unplugged and 1 means plugged; each branch acts
                	// only when the state actually changes, so repeated broadcasts send no
                	// duplicate events.
                	if(intent.getIntExtra("state", 0) == 0){
                		if (isPlugin) {
                			Stop();
                    		isRunning = false;
                    		isPlugin = false;
                    		setEvent(3076, isPlugin);
                		}
                	}
                	else if(intent.getIntExtra("state", 0) == 1){
                        if (!isPlugin) {
                        	isPlugin = true;
                        	setEvent(3076, isPlugin);
                        }
                	}
                }
			}
		}
	};

	@Override
	public void CancelListener() {
		if(mContext != null){
			try{
				mContext.unregisterReceiver(mHeadsetListener);
			}catch(Exception e){
				L.e("音频注销广播异常！");
			}
		}
		mContext = null;
		super.CancelListener();
	}
	
	@Override
	public boolean setListener(Context context, Event e) {
		super.setListener(context, e);
		boolean ret = false;

		if (context != null) {
			// A receiver registered on an earlier context is removed first, so calling setListener
			// twice does not leave two registrations.
			if (mContext != null) {
				try {
					mContext.unregisterReceiver(mHeadsetListener);
				} catch (Exception exc) {
					L.e("音频注销广播崩溃");
				}
			}
			mContext = context;
			
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				filter.setPriority(1000);
				
				mContext.registerReceiver(mHeadsetListener, filter);
				// Returns false for a null context or a failed registration; the context is kept
				// either way once it is non-null.
				ret = true;
			} catch (Exception exc) {
				ret = false;
				L.e("音频注册广播异常！");
			}
		}
		return ret;

	}

}
