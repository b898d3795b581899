/*
 * Wraps a native signal codec loaded through JNI: captured samples go in through dataIn, decoded
 * messages come out through readMessage, and encode turns a payload into bytes for playback. The
 * constructor initialises the encoder, turns debug output off and selects FSK, so a caller that
 * needs PSK must call setMode afterwards. Only dataIn and readMessage share a lock.
 */
package zenmeza.qpos.PosAudio.NativeInterface;

import android.util.Log;

public final class Codec {
	/**
	 * Zero-length array used only as a monitor, so that feeding input and reading a message never
	 * run at the same time; encode, reset and the setters take no lock.
	 */
	private byte[] buf_lock = new byte[0];
	static
	{
		// A load failure is logged and rethrown, so the class fails to initialise instead of
		// leaving its native methods unbound.
		try {
			System.loadLibrary("falgos-jni");
		} catch (Throwable e) {
			Log.e("JNI", e.toString());
			throw new RuntimeException(e);
		}
	}
	public Codec()
	{
		java_init_encode();
		java_set_debug(OFF);
		java_set_mode(FSK);
	}
	public native void java_train();
	public native void java_dataIn(byte [] buf);   
	public native byte[] java_readMessage();
	public native byte[] java_get_byte_array(int len); 
	public native byte[] java_new_encode(byte[] tmp);  
	public native void java_set_mode(int mode);
	public native void java_set_debug(int verb);
	public native void java_set_sensibility(int sens);
	public native void java_set_algo_para(int len, int tout, int mlen, int tlen, int zlen);
	public native void java_set_freq(int freq, int shift);
	public native void java_set_wave_para(int shiftl, int shiftu, float pre, float post, float shpre, float shpost);
	public native void java_set_psk_para(int fl, int fh, int m, int n, int isn, int fm, int plml, int plmu, int psu, int ndb, int T);
	public native void java_init_encode(); 
	public native byte[] java_encode(byte[] buff);    
	public native void java_reset();
	
	public static final int OFF = 0;
	public static final int VERBOSE = 3;
	
	public void reset()
	{
		java_reset();
	}
	public void setDebugMode(int level)
	{
		java_set_debug(level);
	}
	
	public void dataIn(byte [] buf)
	{
		synchronized(buf_lock) {
			java_dataIn(buf);
		}
	}  
	
	public byte[] readMessage()
	{
		synchronized(buf_lock) {
			return java_readMessage();
		}
	}  
	
	public static final int FSK = 0;
	public static final int PSK = 1;
	
	public byte[] encode(byte[] buf)
	{
		return java_encode(buf);
	}   
	
	
	public void setMode(int mode)
	{
		java_set_mode(mode);
	}
}
