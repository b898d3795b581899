/*
 * Runs the reader in PSK mode and sends a ten-byte uplink code, carrying the current coding
 * scheme, ahead of each payload. The constructor builds twenty schemes, maps device model names to
 * scheme indexes and applies the entry for Build.MODEL, falling back to scheme 9. setCS unpacks a
 * scheme into the codec's PSK settings through setULpara and into uplinkCode.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.content.Context;
import android.os.Build;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.util;
import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.util.HashMap;

public final class QPOSPsk extends QPOSAudio {
	private Context mContext;
	/**
	 * Bytes 0 and 1 stay fixed; setULpara fills bytes 2 to 8 and setCS writes byte 9, so the code
	 * reflects the last scheme chosen.
	 */
	private byte[] uplinkCode = new byte[] { 0x43, 0x55, 0x06, 0x0C, 0, 0x04, 0x04,
			0, 0, 0x01 };
	/**
	 * Each row holds thirteen values that setCS reads in the order fl, fh, dt, m, n, isn, fm,
	 * plml, plmu, psu, ndb, T, suc; valid indexes are 0 to 19.
	 */
	private byte[][] codingScheme;
	private HashMap<String, Integer> csmap;

	@Override
	public void CancelListener() {
		mContext = null;
		super.CancelListener();
	}
	
	@Override
	public boolean setListener(Context context, Event e) {
		super.setListener(context, e);
		mContext = context;
		// Returns true even for a null context, whatever the parent classes returned.
		return true;
	}

	public QPOSPsk() {
		super();
		
		codingScheme = new byte[20][];
		codingScheme[0] = new byte[] { 4, 8, 0, 1, 1, 0, 0, 1, 2, 6, 7, 12, 0 };
		codingScheme[1] = new byte[] { 6, 9, 0, 4, 4, 0, 1, 3, 18, 29, 30, 50, 0 };
		codingScheme[2] = new byte[] { 4, 8, 0, 2, 2, 0, 0, 1, 4, 12, 13, 20, 0 };
		codingScheme[3] = new byte[] { 4, 8, 0, 2, 2, 0, 0, 1, 4, 12, 13, 20, 1 };
		codingScheme[4] = new byte[] { 4, 8, 0, 4, 4, 0, 0, 1, 8, 24, 25, 40, 0 };
		codingScheme[5] = new byte[] { 4, 8, 0, 4, 4, 0, 0, 1, 8, 24, 25, 40, 1 };
		codingScheme[6] = new byte[] { 6, 12, 0, 2, 2, 0, 0, 1, 9, 18, 19, 32, 0 };
		codingScheme[7] = new byte[] { 6, 12, 0, 2, 2, 0, 0, 1, 9, 18, 19, 32, 1 };
		codingScheme[8] = new byte[] { 6, 12, 0, 4, 4, 0, 0, 1, 18, 37, 38, 64, 0 };
		codingScheme[9] = new byte[] { 6, 12, 0, 4, 4, 0, 0, 1, 18, 37, 38, 64, 1 };

		codingScheme[10] = new byte[] { 4, 8, 0, 1, 1, 0, 1, 1, 2, 6, 7, 12, 0 };
		codingScheme[11] = new byte[] { 4, 8, 0, 1, 1, 0, 1, 1, 2, 6, 7, 12, 1 };
		codingScheme[12] = new byte[] { 4, 8, 0, 2, 2, 0, 1, 1, 4, 12, 13, 20, 0 };
		codingScheme[13] = new byte[] { 4, 8, 0, 2, 2, 0, 1, 1, 4, 12, 13, 20, 1 };
		codingScheme[14] = new byte[] { 4, 8, 0, 4, 4, 0, 1, 1, 8, 24, 25, 40, 0 };
		codingScheme[15] = new byte[] { 4, 8, 0, 4, 4, 0, 1, 1, 8, 24, 25, 40, 1 };
		codingScheme[16] = new byte[] { 6, 12, 0, 2, 2, 0, 1, 1, 9, 18, 19, 32, 0 };
		codingScheme[17] = new byte[] { 6, 12, 0, 2, 2, 0, 1, 1, 9, 18, 19, 32, 1 };
		codingScheme[18] = new byte[] { 6, 12, 0, 4, 4, 0, 1, 1, 18, 37, 38, 64, 0 };
		codingScheme[19] = new byte[] { 6, 12, 0, 4, 4, 0, 1, 1, 18, 37, 38,64, 1 };

		csmap = new HashMap<String, Integer>();

		// The Codec constructor selected FSK, so PSK is set here before adj_cs applies a scheme;
		// both tables must already be filled because setCS reads them.
		codec.setMode(Codec.PSK);
		init_csmap();
		adj_cs();
	}

	private void adj_cs() {
		String modelName = Build.MODEL;
		if (csmap.containsKey(modelName)) {
			int cs;
			cs = csmap.get(modelName);
			setCS(cs);
			L.e(modelName + " using CS" + cs);
		} else {
			setCS(9);
			L.e(modelName + " not in db, using CS9");
		}
	}

	private void init_csmap() {
		csmap.put("Lenovo A66t", 17);
		csmap.put("ZTE U970", 17);
		csmap.put("motorola ME865", 17);
		csmap.put("ZTE N880E", 19);
		csmap.put("HUAWEI T8600", 19);
		csmap.put("C8500", 19);
		csmap.put("LG-P970", 9);
		csmap.put("Lenovo A366t", 19);
		csmap.put("OMAP_SS", 9);
		csmap.put("Coolpad W706", 19);
		csmap.put("LT22i", 1);
	}

	public String getCSString(int ind) {
		return util.byteArray2Hex(codingScheme[ind]);
	}

	@Override
	public byte[] powerOff() {
		byte[] ret;
		byte[] buf = new byte[] { 0x43, 0x50, 0x30 };
		String debugStr = util.byteArray2Hex(buf);
		Lw.WriteLog(mContext, "s写入的数据：" + debugStr);
		L.e("写入的数据:" + debugStr);
		// The result of write, 0 or a code from Start, is converted with util.IntToHex.
		ret = util.IntToHex(write(buf, -1, 8, false));
		return ret;
	}

	@Override
	public void setCS(int ind) {
		// An index outside 0 to 19 throws ArrayIndexOutOfBoundsException here, before any setting
		// changes.
		byte fl = codingScheme[ind][0];
		byte fh = codingScheme[ind][1];
		byte dt = codingScheme[ind][2];
		byte m = codingScheme[ind][3];
		byte n = codingScheme[ind][4];
		byte isn = codingScheme[ind][5];
		byte fm = codingScheme[ind][6];
		byte plml = codingScheme[ind][7];
		byte plmu = codingScheme[ind][8];
		byte psu = codingScheme[ind][9];
		byte ndb = codingScheme[ind][10];
		byte T = codingScheme[ind][11];
		byte suc = codingScheme[ind][12];
		setULpara(fl, fh, dt, m, n, isn, fm, plml, plmu, psu, ndb, T);
		uplinkCode[9] = suc;
		L.e("CSSTRING:" + getCSString(ind));
	}

	@Override
	public void setCS(String str) {
		// An unknown name falls back to scheme 9, the same default adj_cs uses for Build.MODEL.
		if (csmap.containsKey(str)) {
			int cs;
			cs = csmap.get(str);
			setCS(cs);
			L.e(str + " using CS" + cs);
		} else {
			setCS(9);
			L.e(str + "not in db, using CS9 ");
		}
	}

	@Override
	public int write(byte[] buf, int verify_mode, int timeout, boolean isStop)
	{
		int ret = Start();
		if(ret != 8195)
			return ret;
		L.e("CS:" + util.byteArray2Hex(uplinkCode));
		// The uplink code and the payload are encoded and played as two separate calls; unlike
		// QPOSAudio.write, the payload is not stored for read's echo check and the codec is reset
		// only once at the end.
		byte[] encodedUplink = codec.encode(uplinkCode);
		player.play(encodedUplink);
		buf = codec.encode(buf);
		L.e("开始发送数据");
		player.play(buf);
		codec.reset();
		return 0;
	}
	
	public void setULpara(byte fl, byte fh, byte dt, byte m, byte n,
			byte isn, byte fm, byte plml, byte plmu, byte psu, byte ndb,
			byte T) {
		codec.java_set_psk_para(fl, fh, dt, m, n, isn, plml, plmu, psu, ndb, T);
		// fl, fh and dt are multiplied by 1.5 and truncated: scheme 9 has fl 6, fh 12 and dt 0,
		// giving bytes 9, 18 and 0; scheme 0 gives 6, 12 and 0.
		uplinkCode[2] = (byte) (fl * 1.5);
		uplinkCode[3] = m;
		uplinkCode[4] = (byte) (fh * 1.5);
		uplinkCode[5] = n;
		uplinkCode[6] = (byte) (dt * 1.5);
		uplinkCode[7] = isn;
		uplinkCode[8] = fm;
	}
}
