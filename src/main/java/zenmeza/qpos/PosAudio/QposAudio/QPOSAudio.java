/*
 * Drives a card reader over the audio jack: write encodes a payload with the codec and plays it,
 * while the recorder is built around the same codec and read pulls decoded messages out of it.
 * Start and Stop bracket a session, raising the music volume on start and restoring the level
 * saved by setListener on stop. isStart makes a repeated Start only reset the codec and a repeated
 * Stop do nothing, and the last written payload is kept so its echo can be dropped.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.util;
import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.PosAudio.POSAudio;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

public class QPOSAudio extends POSAudio {
	protected Codec codec;
	protected AudioRecorder recorder;
	protected AudioPlayer player;

	private final int frequency = 44100;
	private final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Separate from the private context in POSAudio; while it is null, Start ignores the plug
	 * state and always starts audio.
	 */
	private Context mContext;
	private AudioManager audioManager;
	private int mCurrentVolume;
	private StringBuilder wrote = new StringBuilder();

	public QPOSAudio() {
		super();
		
		L.e("creating VoiceModem");
		codec = new Codec();
		recorder = new AudioRecorder(codec);
		player = new AudioPlayer();
	}
	
	private void startPlayer() {
		player.start(frequency, channelConfiguration, audioEncoding, 0.7f);
	}

	private void startRecorder() {
		recorder.startRecorder(frequency, channelConfiguration, audioEncoding);
	}
	
	private boolean isStart = false;
	
	// sets the music stream to v tenths of its maximum volume
	private final void turnUpVolume(int v) {
		if (audioManager == null)
			return;
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v * maxVolume/10, AudioManager.FLAG_PLAY_SOUND);
	}

	@Override
	public void CancelListener() {
		audioManager = null;
		mContext = null;
		super.CancelListener();
	}

	@Override
	public void Close() {									// attention: can be called multiple times
		Stop();
	}

	@Override
	public void Destroy() {
		super.Destroy();
		player = null;
		recorder = null;
	}

	@Override
	public void Reset() 
	{
		codec.reset();
	}

	@Override
	protected int Start() 
	{
		int ret;
		if(mContext != null && !isPlugin)
		{
			// A context is set but no headset is plugged in, so nothing starts and this code goes
			// back to the caller.
			ret = 8196;
		}
		else
		{
			if(!isStart)
			{
				isStart = true;
				turnUpVolume(8);
				// Recorder and player are rebuilt on each fresh start because Destroy clears them;
				// the 300 ms pause comes after both are started.
				recorder = new AudioRecorder(codec);
				player = new AudioPlayer();
				startRecorder();
				startPlayer();
				sleep_ms(300);
			}
			else
				codec.reset();
			ret = 8195;
		}
		return ret;
	}
	
	@Override
	public void Stop() {
		if(isStart)
		{
			isStart = false;
			recorder.stopRecorder();
			player.stop();
			// restore the volume saved in setListener
			if (audioManager != null)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_PLAY_SOUND);
			if (Build.MODEL.equals("LNV-Lenovo A790e")) {
				// One device model gets a longer pause after stopping than the 500 ms used for all
				// others.
				sleep_ms(3500);
			} else
				sleep_ms(500);
		}
	}
	
	@Override
	public byte[] read()
	{
		byte[] buf = codec.readMessage();
		String str = new String(buf);
		if(buf.length > 0)
		{
			// A message equal to the last written payload is taken as our own signal heard back;
			// the codec is reset and an empty message is returned.
			if(str.equals(wrote.toString()))
			{
				codec.reset();
				buf = new byte[0];
				L.e("Echo Ignored");
			}
			else
			{
				String debugStr = util.byteArray2Hex(buf);
				Lw.WriteLog(mContext, "READ：" + debugStr);
				L.e("READ:" + debugStr);
			}
		}
		return buf;
	}

	@Override
	public void setDebugMode(int level) 
	{
		codec.setDebugMode(level);
	}
	
	@Override
	public boolean setListener(Context context, Event e) {
		super.setListener(context, e);
		boolean ret = false;
		if(context == null)
			ret = false;
		else
		{
			mContext = context;
			audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			// The volume saved here is what Stop puts back after Start has raised it.
			mCurrentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			ret = true;
		}
		return ret;
	}

	@Override
	public int write(byte[]buf, int verify_mode, int timeout, boolean isStop)
	{
		// Any result from Start other than 8195 is returned unchanged and nothing is sent;
		// otherwise the payload is remembered for read's echo check, encoded, played, and 0 is
		// returned. verify_mode, timeout and isStop are not used.
		int ret = Start();
		if(ret != 8195)
			return ret;
		wrote.setLength(0);
		wrote.append(new String(buf));
		buf = codec.encode(buf);
		codec.reset();
		L.e("开始发送数据");
		player.play(buf);
		// The codec is reset both before and after playback, so it holds no state from encoding or
		// from the time spent playing.
		codec.reset();
		return 0;
	}
}
