/*
 * Drives a card reader over one of several transports (three audio variants or Bluetooth), chosen
 * by a mode constant and held in the shared static thePOS. Each do* command builds a frame with
 * Packet.CompositionPacket and sends it through thePOS.SendData. A reply shorter than 9 bytes
 * becomes an error code; on success the reply is cached in a field, which the matching get* method
 * later slices into a hex or text string. Transport events come in through mEvents, are posted to
 * a Handler on the creating thread's looper (or on a private looper thread) and are then
 * dispatched to the StatusListener. Configuration profiles read from an XML resource set the field
 * lengths and amount formatting used by the trade and trade-result methods. Call getInstance(mode)
 * first, then setListener, and run each do* before its get*.
 */
package zenmeza.qpos.Controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import zenmeza.qpos.PosAudio.QposAudio.QPOSFsk;
import zenmeza.qpos.PosAudio.QposAudio.QPOSPsk;
import zenmeza.qpos.PosAudio.XAudio.XPOSAudio;
import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.PosBlueTooth.POSBluetooth;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class POSManage {
	/**
	 * Returned unchanged by getSDKVersion.
	 */
	private static final String mVersion = "1.1.1.16";
	/**
	 * Mode constants accepted by getInstance(int) and changeReader; getPos maps each one to a
	 * transport and pos_mode records the active one.
	 */
	public static final int FSKMODE = 0xa1;
	public static final int PSKMODE = 0xa2;
	public static final int XAUDIOHMODE = 0xa3;
	public static final int BLUETOOTHMODE = 0xb1;
	/**
	 * Active mode. It is 0 before the first reader is created and after DestroyMode, so getPos
	 * accepts any of the four constants at those times.
	 */
	private static int pos_mode;
	/**
	 * Transport shared by every command. Each public command returns 7684, false, null or an empty
	 * list when it is null.
	 */
	public static POS thePOS = null;
	/**
	 * The single instance; getInstance(int) creates it once and Destroy clears it.
	 */
	private static POSManage theCardReader = null;
	/**
	 * Name of the configuration profile currently applied by setCorporationSchema.
	 */
	private StringBuilder mSchema;
	public static final int timeout = 8;
	/**
	 * Byte count of the TID field. It is static, so setCorporationSchema changes it for every
	 * caller; getTerminalIDTid, getCardExpire and getICCardSerialNo all depend on it.
	 */
	public static int Tidlength = 10;
	/**
	 * PID width, added to Tidlength when getCardExpire and getICCardSerialNo skip past the PID and
	 * TID.
	 */
	private final int Pidlength = 8;
	/**
	 * When false, doTrade and doAgainTrade send a zero-length random field even if a valid random
	 * is given.
	 */
	private boolean isRandom = true;
	/**
	 * When false, trade amounts are taken as a count of cents and get a decimal point before their
	 * last two digits.
	 */
	private boolean isTradeCent = true;
	/**
	 * Compared with ExtraEncoding to choose how posid is encoded in trade payloads.
	 */
	private final String BCD = "";
	private final String ASCII = "ASCII";
	/**
	 * Encoding selector for posid. It starts as ASCII and is replaced by the profile's value in
	 * setCorporationSchema.
	 */
	private StringBuilder ExtraEncoding;
	/**
	 * Number of password bytes read by getTradeResultCardPwd. It also counts in the offsets of the
	 * two PBOC getters, so it must match the reader's reply layout.
	 */
	private int Pwdlength = 12;
	/**
	 * Width of the MAC that getTradeResultMacString reads from the end of the trade reply.
	 */
	private final int MAClength = 8;

	/**
	 * Group and command of the last doTrade/doAgainTrade, kept so waitUser can match the reader's
	 * later reply.
	 */
	private byte[] waitCommand = null;

	/**
	 * Static flag that gates the four debug-only callbacks in dispatchEvent and the log switches.
	 */
	private static boolean isDebugModes = false;

	private StatusListener listner;
	private Context mContext;
	/**
	 * Profiles parsed from the XML resource, in file order; index 0 is applied at construction.
	 */
	private ArrayList<Configuration> mArrConfiguration = new ArrayList<Configuration>();

	/**
	 * Replies cached by the do* commands on success and sliced by their getters. A getter returns
	 * the hex of IntToHex(10001) while its field is null, and DestroyMode nulls all of them.
	 */
	private byte[] mUID = null;
	private byte[] mCPU0Version = null;
	private byte[] mCPU1Version = null;
	private byte[] mSwipeTest = null;
	private byte[] mIcCardTest = null;
	private byte[] mReversalInfo = null;
	private byte[] mReversalFlag = null;
	private byte[] mIcCardDataPwd = null;
	private byte[] mIcCardScript = null;
	private byte[] mIcCardBalance = null;
	private byte[] mIcCardNum = null;

	/**
	 * Loads every corporation element with a non-blank schema into mArrConfiguration, then applies
	 * the first one. All exceptions are swallowed, so a missing resource or an empty list leaves
	 * the defaults in place (Tidlength 10, random and cent mode on, ASCII, Pwdlength 12).
	 */
	private void AnalysisFile() {
		InputStream is = null;
		try {
			//获取xml文件，并且进行解析
			is = this.getClass().getResourceAsStream("/assets/QPOS3_0_config.xml");
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// Per-tag guard: if a numeric attribute fails to parse, that element adds
						// no profile and parsing moves on to the next event.
						try {
							name = parser.getName();
							if ("corporation".equals(name)) {
								String schema = parser.getAttributeValue(null,"schema");
								String Tidlentemp = parser.getAttributeValue(null,"Tidlength");
								String isRandomtemp = parser.getAttributeValue(null,"isRandom");
								String isTradeCenttemp = parser.getAttributeValue(null,"isTradeCent");
								String ExtraEncodingtemp = parser.getAttributeValue(null,"ExtraEncoding");
								String Pwdlengthtemp = parser.getAttributeValue(null,"");
								// Elements whose schema is missing or blank are skipped.
								if (schema != null && schema.trim().length() > 0) {
									mArrConfiguration.add(new Configuration(
											schema,
											Integer.valueOf(Tidlentemp),
											Boolean.valueOf(isRandomtemp),
											Boolean.valueOf(isTradeCenttemp),
											ExtraEncodingtemp,
											Integer.valueOf(Pwdlengthtemp)
									));
								}
							}
						}catch (Exception e){
						}
					case XmlPullParser.END_TAG:
						break; // 结束标识
					case XmlPullParser.TEXT:
						break;
				}
				eventType = parser.next();
			}
			// If no profile was parsed, get(0) throws; the outer catch swallows this and leaves
			// the field defaults unchanged.
			setCorporationSchema(mArrConfiguration.get(0).getSchema());
		} catch (Exception e) {
		} finally {
			// Closes the stream whether or not parsing failed.
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Tears down the current transport and forgets every cached reply, so stale data from the old
	 * reader cannot be read back. Resetting pos_mode to 0 lets getPos accept the same mode again.
	 * thePOS itself is left set; Destroy and changeReader decide what replaces it.
	 */
	private void DestroyMode() {
		if (thePOS != null) {
			thePOS.Destroy();
		}
		mTerminalInfo = null;
		mTradeInfo = null;
		mUID = null;
		mCPU0Version = null;
		mCPU1Version = null;
		mSwipeTest = null;
		mIcCardTest = null;
		mReversalInfo = null;
		mReversalFlag = null;
		mIcCardDataPwd = null;
		mIcCardScript = null;
		mIcCardBalance = null;
		mIcCardNum = null;
		POSManage.pos_mode = 0;
	}

	/**
	 * Returns the existing instance, or null if getInstance(int) has not succeeded yet or Destroy
	 * has run; it never creates one.
	 */
	public static synchronized POSManage getInstance(){
		return theCardReader;
	}
	/**
	 * The order matters. The builders must exist before AnalysisFile, because setCorporationSchema
	 * writes into them. The handler must exist before the transport gets mEvents, because setEvent
	 * posts through it. mContext is still null here; setListener supplies the real context later.
	 */
	private POSManage() {
		mSchema = new StringBuilder();
		ExtraEncoding = new StringBuilder(ASCII);
		AnalysisFile();
		looper = Looper.myLooper();
		// On a thread without a looper, a dedicated thread receives events; otherwise they are
		// handled on the constructing thread.
		if (looper == null) {
			mSubThreadLooper = new SubThreadLooper();
			mSubThreadLooper.start();
		} else {
			MainThreadLooper();
		}
		setDebugMode(isDebugModes);
		if (thePOS != null) {
			thePOS.setListener(mContext, mEvents);
		}
	}
	@SuppressLint("HandlerLeak")
	private class SubThreadLooper extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dispatchEvent(msg);
				}
			};
			Looper.loop();
		}
	}

	@SuppressLint("HandlerLeak")
	private void MainThreadLooper() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dispatchEvent(msg);
			}
		};
	}

	private Looper looper = null;
	private SubThreadLooper mSubThreadLooper;
	private Handler handler = null;

	/**
	 * Maps each event code to its listener method. Send, receive and timing events are dropped
	 * unless debug mode is on, and any other code is treated as a status with an Integer payload.
	 * A wrong payload type throws ClassCastException, which is caught and logged so the handler
	 * thread keeps running.
	 */
	private void dispatchEvent(Message msg) {
		try {
			if (listner != null) {
				// msg.what carries the event code posted through mEvents
				switch (msg.what) {
					case 3076:
						listner.onPlug((Boolean) msg.obj);
						break;
					case 3073:
						listner.onStatus((Integer) msg.obj);
						break;
					case 3078:
						listner.RemoteBTDevice((DeviceBean) msg.obj);
						break;
					case 3077:
						listner.LocalBTNameChanged((String) msg.obj);
						break;
					case 3074:
						if (isDebugModes)
							listner.onSendData((String) msg.obj);
						break;
					case 3080:
						if (isDebugModes)
							listner.onCommTimeConsuming((Long) msg.obj);
						break;
					case 3079:
						if (isDebugModes)
							listner.onConnTimeConsuming((Long) msg.obj);
						break;
					case 3075:
						if (isDebugModes)
							listner.onReceiveData((String) msg.obj);
						break;
					default:
						listner.onStatus((Integer) msg.obj);
						break;
				}
			}
		} catch (Exception e) {
			L.e("回调发生异常，这种情况只有Event被置空或者obj向下转型错误");
			e.printStackTrace();
		}
	}

	/**
	 * Static lock that makes posting events one at a time across every instance.
	 */
	private final static byte[] eventLock = new byte[0];

	/**
	 * Callback handed to the transport. It wraps each event code and payload in a Message and
	 * posts it, so listener calls happen on the handler's thread and not on the caller's.
	 */
	private Event mEvents = new Event() {

		@Override
		public void setEvent(int event, Object object) {
			synchronized (eventLock) {
				Message msg = Message.obtain();
				msg.what = event;
				msg.obj = object;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Only the first successful call creates the instance; later calls ignore mode and return it
	 * unchanged, so use changeReader to switch transports. For an unknown mode getPos returns
	 * null, nothing is created and null is returned.
	 */
	public static synchronized POSManage getInstance(int mode) {
		if (theCardReader == null) {
			// This local shadows the static field, which is assigned only once the transport
			// exists.
			POS thePOS = getPos(mode);
			if (thePOS != null) {
				POSManage.thePOS = thePOS;
				pos_mode = mode;
				theCardReader = new POSManage();
			}
		}
		return theCardReader;
	}

	public int getMode(){
		return pos_mode;
	}
	/**
	 * Returns false and keeps the current reader when mode is unknown or already active. Otherwise
	 * it destroys the old transport and cached replies, installs the new one and reapplies the
	 * debug flag and listener.
	 */
	public boolean changeReader(int mode) {
		System.out.println("mode:" + mode);
		// getPos must run before DestroyMode, because it compares mode with pos_mode and
		// DestroyMode resets pos_mode to 0.
		POS pos = getPos(mode);
		if (pos != null) {
			DestroyMode();
			thePOS = pos;
			POSManage.pos_mode = mode;
			setDebugMode(isDebugModes);
			thePOS.setListener(mContext, mEvents);
			return true;
		}
		return false;
	}

	/**
	 * Returns null when mode equals the active pos_mode or is not one of the four constants.
	 * Bluetooth reuses its shared instance; the audio modes get a new object each call.
	 */
	private static POS getPos(int mode) {
		POS pos = null;
		if (pos_mode != mode) {
			if (mode == FSKMODE) {
				pos = new QPOSFsk();
			} else if (mode == PSKMODE) {
				pos = new QPOSPsk();
			} else if (mode == XAUDIOHMODE) {
				pos = new XPOSAudio();
			} else if (mode == BLUETOOTHMODE) {
				pos = POSBluetooth.getInstance();
			}
		}
		return pos;
	}

	/**
	 * Full teardown: after this, getInstance() returns null and getInstance(int) builds a new
	 * instance. thePOS is cleared only after DestroyMode, because DestroyMode calls its Destroy.
	 */
	public void Destroy() {
		DestroyMode();
		thePOS = null;
		if (mSubThreadLooper != null) {
			// Stops the private looper thread, if one was started.
			mSubThreadLooper.interrupt();
			mSubThreadLooper = null;
		}
		theCardReader = null;
	}

	/**
	 * Closes the connection and clears the transport's isRunning flag. Unlike Destroy, it keeps
	 * thePOS, the singleton and the cached replies.
	 */
	public void Close() {
		if (thePOS != null) {
			thePOS.Close();
			thePOS.isRunning = false;
		}
	}

	/**
	 * After this, dispatchEvent silently drops every event, because listner is null.
	 */
	public void CancelListener() {
		if (thePOS != null)
			thePOS.CancelListener();
		mContext = null;
		listner = null;
	}

	public String getSDKVersion() {
		return mVersion;
	}

	/**
	 * A null context or listener returns false without changing anything. Otherwise both are
	 * stored even when no transport exists, and the result is whatever the transport's setListener
	 * reports.
	 */
	public boolean setListener(Context context, StatusListener listener) {
		boolean flag = false;
		if (context == null || listener == null)
			return flag;
		mContext = context;
		listner = listener;
		if (thePOS != null)
			flag = thePOS.setListener(mContext, mEvents);
		return flag;
	}

	/**
	 * Sets the static debug flag and both log switches before telling the transport; the
	 * constructor and changeReader call it again for each new transport.
	 */
	public void setDebugMode(boolean isDebugModes) {
		POSManage.isDebugModes = isDebugModes;
		L.isOpenLog(isDebugModes);
		Lw.setWrite(isDebugModes);
		if (thePOS != null) {
			thePOS.setDebugMode(0);
		}
	}

	/**
	 * The Bluetooth wrappers below return false, null or an empty list when no transport is set,
	 * and otherwise pass the call straight through.
	 */
	public boolean OpenBT() {
		return thePOS != null && thePOS.OpenBT();
	}

	public boolean closeBT() {
		return thePOS != null && thePOS.CloseBT();
	}

	public boolean setConnectTimer(int sec) {
		return thePOS != null && thePOS.setConnectTimer(sec);
	}

	public DeviceBean getLocalBTDevice() {
		return (thePOS != null) ? thePOS.getLocalBTDevice() : null;
	}

	public void setBTAccept(boolean isAccept) {
		if (thePOS != null)
			thePOS.setBTAccept(isAccept);
	}

	public boolean removeBonded(String bd) {
		return thePOS != null && thePOS.removeBonded(bd);
	}

	public boolean removeAllBonded() {
		return thePOS != null && thePOS.removeAllBonded();
	}

	public boolean startBTDiscovery() {
		return thePOS != null && thePOS.startBTDiscovery();
	}


	public boolean cancelBTDiscovery() {
		return thePOS != null && thePOS.cancelBTDiscovery();
	}

	public boolean isBTDiscovering() {
		return thePOS != null && thePOS.isBTDiscovering();
	}

	public boolean isBTEnabled() {
		return thePOS != null && thePOS.isBTEnabled();
	}

	/**
	 * Returns an empty list rather than null when no transport is set.
	 */
	public ArrayList<DeviceBean> getBTBondedDevices() {
		return (thePOS != null) ? thePOS.getBTBondedDevices() : new ArrayList<DeviceBean>();
	}

	/**
	 * True only when the transport reports state 8195.
	 */
	public boolean isConnected() {
		return thePOS != null && thePOS.getState() == 8195;
	}

	public String getBTVersion() {
		return (thePOS != null) ? thePOS.getBTVersion() : null;
	}

	/**
	 * Sends a raw test frame. The parameter named timeout is passed both to CompositionPacket and
	 * as SendData's final argument, where other commands pass 2. For example, apduSend {0x07,
	 * 0xFE, ...} with timeout 3 passes the length check, timeout becomes 2, and the reply key is
	 * {0x07, 0xFE}.
	 */
	public int TestComm(boolean type, byte[] apduSend, int timeout) {
		if (thePOS != null) {
			if (apduSend == null || apduSend.length == 0) {
				return 9985;
			}
			// Modes 2, 3 and 4 need at least two bytes, because those two bytes are copied into
			// the reply key below.
			if (timeout == 3 || timeout == 4 || timeout == 2) {
				if (apduSend.length < 2) {
					return 9985;
				}
			}
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(type, apduSend, timeout);
			// CompositionPacket reports failure by returning the bytes of IntToHex(9987); the
			// content is compared and returned as that int.
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				byte[] key = new byte[2];
				if (timeout == 3) {
					timeout = 2;
				}

				// For every mode except -1, the first two bytes of apduSend become the key passed
				// to SendData.
				if (timeout != -1) {
					System.arraycopy(apduSend, 0, key, 0, key.length);
				}
				apdu = thePOS.SendData(buffer, 240, key,
						timeout);
				// As in every command here, a reply under 9 bytes holds an error code that
				// byteArrayToInt converts; a full packet has its status read by
				// Packet.getPacketStatus.
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					return Packet.getPacketStatus(apdu);
				}
			}
		} else {
			return 7684;
		}
	}

	public boolean SetBlueToothAddress(String strAddress) {
		if (thePOS != null) {
			return thePOS.SetBlueToothAddress(strAddress);
		} else {
			return false;
		}
	}

	/**
	 * Builds one hex TLV entry: the tag, a two-hex-digit length, then the value's hex plus a 00
	 * terminator that is counted in the length. For example, a value of 3 bytes gives 6 hex digits
	 * plus "00", so the length is 4 and the tag "02" yields "0204" followed by 8 hex digits. A
	 * null or empty value returns "", so printBill leaves that field out.
	 */
	private String getTLVString(String tag_str, String value) {
		String tlVstring = "";
		if (value == null || value.equals("")) {
			return tlVstring;
		}

		byte[] infobyte = null;
		try {
			infobyte = value.getBytes("");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		String infostr = util.byteArray2Hex(infobyte);
		infostr = infostr + "00";
		String lenhex = Integer.toHexString(infostr.length() / 2).toUpperCase();
		// Left-pads a one-digit length, so 4 becomes "04".
		if (lenhex.length() < 2) {
			lenhex = "0" + lenhex;
		}

		tlVstring = tag_str + lenhex + infostr;
		return tlVstring;
	}

	/**
	 * Builds binary TLV entries where the tag is the element's index, the length is its byte count
	 * plus 1, and a zero byte ends the value. len must equal the sum of (bytes + 3), as doPrint
	 * computes it. For example, {"AB", "C"} gives 0,3,'A','B',0 then 1,2,'C',0, which is 9 bytes =
	 * 5 + 4.
	 */
	private byte[] string2TLVAll(String[] array, int len) {
		byte[] tlvbyte = new byte[len];
		int tlvIndex = -1;
		int tag = 0;
		for (int i = 0; i < array.length; i++) {
			byte[] infobyte = null;
			try {
				infobyte = array[i].getBytes("");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tag = i;
			// tlvIndex starts at -1, and each pre-increment moves it to the next free slot; after
			// a value it points at the terminator slot, so the next entry begins just past it.
			tlvIndex++;
			tlvbyte[tlvIndex] = (byte) tag;
			tlvIndex++;
			tlvbyte[tlvIndex] = (byte) (infobyte.length + 1);
			tlvIndex++;
			System.arraycopy(infobyte, 0, tlvbyte, tlvIndex, infobyte.length);
			tlvIndex += infobyte.length;
			tlvbyte[tlvIndex] = 0;
		}
		return tlvbyte;
	}

	private void setCS(int cs) {
		if (thePOS != null) {
			thePOS.setCS(cs);
		}
	}

	private void setCS(String cs) {
		if (thePOS != null) {
			thePOS.setCS(cs);
		}
	}

	private void setULpara(byte tl, byte th, byte tdvp, byte tdvn, byte tvpp,
						   byte tvpn) {
		if (thePOS != null) {
			thePOS.setULpara(tl, th, tdvp, tdvn, tvpp, tvpn);
		}
	}

	/**
	 * With a cached trade reply, the PID sits after byte 9's length-prefixed field, 8 further
	 * bytes, and a second length-prefixed field. For example, byte 9 = 20 gives 9+21+8 = 38; byte
	 * 38 = 5 gives 44, so the PID is bytes 44..51. Otherwise the first 8 bytes of the terminal
	 * reply are used, and the hex of IntToHex(10001) is returned when neither reply is cached.
	 */
	public String getTerminalIDPid() {
		String strPid = "";
		if (mTradeInfo != null) {
			int len = 9 + (util.byteArrayToInt(mTradeInfo[9]) + 1) + 8;
			len = len + (util.byteArrayToInt(mTradeInfo[len]) + 1);
			byte[] pid = new byte[8];
			System.arraycopy(mTradeInfo, len, pid, 0, 8);
			strPid = util.byteArray2Hex(pid);
		} else {
			try {
				if (mTerminalInfo == null) {
					return util.byteArray2Hex(util
							.IntToHex(10001));
				}
				byte[] pid = Packet.getSkipHEADEROPCODE(mTerminalInfo, 0,
						8);
				strPid = util.byteArray2Hex(pid);
			} catch (Exception e) {
				strPid = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return strPid;
	}

	/**
	 * Same walk as getTerminalIDPid plus the 8 PID bytes. In that example the TID starts at 52 and
	 * spans Tidlength bytes, so 52..61 when Tidlength is 10. From the terminal reply it starts at
	 * offset 8.
	 */
	public String getTerminalIDTid() {
		String strTid = "";
		if (mTradeInfo != null) {
			int len = 9 + (util.byteArrayToInt(mTradeInfo[9]) + 1) + 8;
			len = len + (util.byteArrayToInt(mTradeInfo[len]) + 1) + 8;
			byte[] tid = new byte[Tidlength];
			System.arraycopy(mTradeInfo, len, tid, 0, Tidlength);
			strTid = util.byteArray2Hex(tid);
		} else {
			try {
				if (mTerminalInfo == null) {
					return util.byteArray2Hex(util
							.IntToHex(10001));
				}
				byte[] tid = Packet.getSkipHEADEROPCODE(mTerminalInfo, 8,
						Tidlength);
				strTid = util.byteArray2Hex(tid);
			} catch (Exception e) {
				strTid = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return strTid;
	}

	/**
	 * Group 0x02, command 0, with reply key {0x02, 0}. On success the reply becomes mTerminalInfo,
	 * which the PID/TID getters read only when no trade reply is cached.
	 */
	public int doGetTerminalID() {
		int err;
		if (thePOS != null) {
			int commond = 0, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(0x02, commond, timeout, null,
					3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{0x02,
						(byte) commond}, 2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mTerminalInfo = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}


	/**
	 * amount is a hex string converted to raw bytes and sent as the payload of group 13, command
	 * 15; a null amount returns 9985.
	 */
	public int doSignIn(String amount) {
		int err;
		if (thePOS != null) {
			if (amount == null)
				return 9985;
			byte[] buffer;
			byte[] apdu;
			byte[] temp = util.HexStringToByteArray(amount);
			buffer = Packet.CompositionPacket(13,
					15, 8, temp,
					3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, 8, new byte[]{
						13,
						15},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Input must be a non-empty multiple of 256 bytes. It goes out in 128-byte blocks, each
	 * prefixed by a two-byte offset of i*8, so 512 bytes become 4 blocks with offsets 0, 8, 16 and
	 * 24. The first failing block ends the call with its status. A status query (13, 3) then runs,
	 * and only if it returns 0 is the final step (13, 1) sent with a 32 timeout.
	 */
	public int doSecurityCommand(byte[] temp) {
		int err;
		if (thePOS != null) {
			if (temp == null || temp.length == 0 || temp.length % 256 != 0) {
				return 9985;
			}
			byte[] buffer;
			byte[] apdu;
			int apduLengh = 128;
			int clds = temp.length / apduLengh;
			for (int i = 0; i < clds; i++) {
				byte[] apduSend = new byte[apduLengh + 2];
				// two-byte block offset in front of each 128-byte block
				if (util.IntToHex(i * 8).length > 1) {
					apduSend[0] = util.IntToHex(i * 8)[0];
					apduSend[1] = util.IntToHex(i * 8)[1];
				} else {
					apduSend[0] = 0;
					apduSend[1] = util.IntToHex(i * 8)[0];
				}
				System.arraycopy(temp, i * apduLengh, apduSend, 2, apduLengh);
				buffer = Packet.CompositionPacket(
						13,
						0, 8, apduSend,
						3);
				if (Arrays.equals(buffer,
						util.IntToHex(9987))) {
					return util.byteArrayToInt(buffer);
				} else {
					apdu = thePOS.SendData(buffer, 8, new byte[]{
							13,
							0},
							2, false, true);
					if (apdu.length < 9) {
						return util.byteArrayToInt(apdu);
					} else {
						err = Packet.getPacketStatus(apdu);
						if (err != 0) {
							return err;
						}
					}
				}
			}
			buffer = Packet.CompositionPacket(13,
					3, 8, null,
					3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, 8, new byte[]{},
						2, false, true);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						buffer = Packet.CompositionPacket(13,
								1, 32, null,
								3);
						if (Arrays.equals(buffer, util.IntToHex(9987))) {
							return util.byteArrayToInt(buffer);
						}
						apdu = thePOS.SendData(buffer, 32, new byte[]{},
								2);
						if (apdu.length < 9) {
							return util.byteArrayToInt(apdu);
						}
						err = Packet.getPacketStatus(apdu);
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Runs only the status query (group 13, command 3) used in the middle of doSecurityCommand.
	 */
	public int doSecurityCommandStatus() {
		int err;
		if (thePOS != null) {
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(13,
					3, 8, null,
					3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, 8, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
				}
			}

		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Hands the bytes to Packet only when a transport exists; without one it returns false and
	 * Packet is not called.
	 */
	public boolean setDesKey(byte[] apduSend) {
		if (thePOS != null) {
			return Packet.setDesKey(apduSend);
		} else {
			return false;
		}
	}

	/**
	 * Last successful reply of doGetTerminalID, printBill, or a non-X-audio doTrade/doAgainTrade.
	 */
	private byte[] mTerminalInfo = null;

	/**
	 * Byte 9 holds the card-info length L; the password is the Pwdlength bytes from offset L+1.
	 * For example, L = 20 reads 12 bytes from offset 21 with the default profile.
	 */
	public String getTradeResultCardPwd() {
		String strCardPwd = "";
		if (mTradeInfo == null)
			return util.byteArray2Hex(util
					.IntToHex(10001));
		try {
			int len = util.byteArrayToInt(mTradeInfo[9]);
			L.e("" + Pwdlength);
			L.e("" + len);
			byte[] carPwd = Packet.getSkipHEADEROPCODE(mTradeInfo, len + 1,
					Pwdlength);
			strCardPwd = util.byteArray2Hex(carPwd);
		} catch (Exception e) {
			strCardPwd = util
					.byteArray2Hex(util.IntToHex(10001));
		}
		return strCardPwd;
	}

	/**
	 * Returns L+1 bytes from offset 0, where L is byte 9, so the slice includes the length byte; L
	 * = 20 returns 21 bytes.
	 */
	public String getTradeResultCardInfo() {
		String strCardInfo = "";
		if (mTradeInfo == null)
			return util.byteArray2Hex(util
					.IntToHex(10001));
		try {
			int len = util.byteArrayToInt(mTradeInfo[9]);
			byte[] carInfo = Packet.getSkipHEADEROPCODE(mTradeInfo, 0,
					len + 1);
			strCardInfo = util.byteArray2Hex(carInfo);
		} catch (Exception e) {
			strCardInfo = util
					.byteArray2Hex(util.IntToHex(10001));
		}
		return strCardInfo;
	}


	/**
	 * Skips card info and password (index = L+1+Pwdlength), then the first variable block, whose
	 * length is at index+9, and returns the second block. For example, L = 20 and Pwdlength 12
	 * give index 33; byte 42 = 10 gives index2 44; byte 53 = 30 returns 30 bytes from offset 45.
	 * With a zero length nothing is sliced and null goes to byteArray2Hex.
	 */
	public String getPBOCTradeNo55() {
		String Pbocno55 = "";
		if (mTradeInfo == null)
			return util.byteArray2Hex(util
					.IntToHex(10001));
		try {
			int index = (util.byteArrayToInt(mTradeInfo[9]) + 1) + Pwdlength;
			int index2 = index + 1
					+ util.byteArrayToInt(mTradeInfo[index + 9]);
			int len = util.byteArrayToInt(mTradeInfo[index2 + 9]);
			byte[] pboc55 = null;
			if (len > 0)
				pboc55 = Packet.getSkipHEADEROPCODE(mTradeInfo, index2 + 1,
						len);
			Pbocno55 = util.byteArray2Hex(pboc55);
		} catch (Exception e) {
			Pbocno55 = util
					.byteArray2Hex(util.IntToHex(10001));
		}
		return Pbocno55;
	}

	/**
	 * Returns the first variable block after card info and password. With index 33 and byte 42 =
	 * 10, that is 10 bytes from offset 34.
	 */
	public String getPBOCTradeMessage() {
		String Pbocstring = "";
		if (mTradeInfo == null)
			return util.byteArray2Hex(util
					.IntToHex(10001));
		try {
			int index = (util.byteArrayToInt(mTradeInfo[9]) + 1) + Pwdlength;
			int len = util.byteArrayToInt(mTradeInfo[index + 9]);
			byte[] pboc55 = null;
			if (len > 0)
				pboc55 = Packet.getSkipHEADEROPCODE(mTradeInfo, index + 1,
						len);
			Pbocstring = util.byteArray2Hex(pboc55);
		} catch (Exception e) {
			Pbocstring = util
					.byteArray2Hex(util.IntToHex(10001));
		}
		return Pbocstring;
	}

	/**
	 * Counts back from the end of the reply: 9, then 5, then MAClength bytes. A 100-byte reply
	 * gives offset 78, and 8 bytes are read from there.
	 */
	public String getTradeResultMacString() {
		String strMac = "";
		if (mTradeInfo == null)
			return util.byteArray2Hex(util
					.IntToHex(10001));
		try {
			int index = mTradeInfo.length;

			index -= 9;

			index -= 5;

			index -= this.MAClength;
			byte[] mac = Packet.getSkipHEADEROPCODE(mTradeInfo, index,
					this.MAClength);

			strMac = util.byteArray2Hex(mac);
		} catch (Exception e) {
			strMac = util
					.byteArray2Hex(util.IntToHex(10001));
		}
		return strMac;
	}

	/**
	 * Keyboard check: group 7, command 254, a 56 timeout and a final argument of 2 where most
	 * commands pass 3. No reply is cached.
	 */
	public int doKeyboardTest() {
		int err;
		if (thePOS != null) {
			int commond = 254, timeout = 56;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7,
					commond, timeout, null, 2);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Same frame shape as doKeyboardTest with command 253; no reply is cached.
	 */
	public int doSwitchScreenTest() {
		int err;
		if (thePOS != null) {
			int commond = 253, timeout = 56;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7,
					commond, timeout, null, 2);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Builds a fixed 240-byte frame: four header bytes, bytes 4..238 counting 1 to 235 (cast to
	 * byte), and a CRC in the last byte. It passes a null key and mode -1 to SendData, and
	 * succeeds only when exactly 240 bytes come back; anything else returns 7682.
	 */
	public int multiplePackageTest() {
		if (thePOS != null) {
			byte[] buffer = new byte[240];
			buffer[0] = 77;
			buffer[1] = 0;
			buffer[2] = -20;
			buffer[3] = -1;
			int counter = 0;
			for (int i = 4; i < buffer.length; i++) {
				counter++;
				buffer[i] = (byte) counter;
			}
			// the last byte carries the CRC over bytes 3..238
			byte[] crcData = new byte[236];
			System.arraycopy(buffer, 3, crcData, 0, crcData.length);
			buffer[239] = Packet.calCRC(crcData);
			byte[] apdu = thePOS.SendData(buffer, 8, null, -1);
			if (apdu != null && apdu.length == 240) {
				return 0;
			}
			return 7682;
		}
		return 7684;
	}

	/**
	 * Returns the transport's power-off result bytes converted to an int.
	 */
	public int powerOff() {
		if (thePOS != null) {
			int exeStatus = util.byteArrayToInt(thePOS.powerOff());
			return exeStatus;
		} else {
			return 7684;
		}
	}

	/**
	 * Group 7, command 255, 56 timeout; on success the reply is kept for getSwipeTest.
	 */
	public int doSwipeTest() {
		int err;
		if (thePOS != null) {
			int commond = 255, timeout = 56;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7,
					commond, timeout, null, 2);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mSwipeTest = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Group 7, command 252, 56 timeout; on success the reply is kept for getICCardTest.
	 */
	public int doICCardTest() {
		int err;
		if (thePOS != null) {
			int commond = 252, timeout = 56;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7,
					commond, timeout, null, 2);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mIcCardTest = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * One-byte payload: 0 when isNeedToRead is true, 1 otherwise. The reply is cached for
	 * getrw_BankIcCardReversalFlag.
	 */
	public int dorw_BankIcCardReversalFlag(boolean isNeedToRead) {
		int err;
		if (thePOS != null) {
			int commond = 1, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			byte[] temp = new byte[1];
			if (isNeedToRead) {
				temp[0] = 0;
			} else {
				temp[0] = 1;
			}
			buffer = Packet.CompositionPacket(7,
					commond, timeout, temp, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mReversalFlag = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Returns the whole data field, sized by Packet.getDataFieldLength.
	 */
	public String getrw_BankIcCardReversalFlag() {
		String str = "";
		if (mReversalFlag == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				int len = Packet.getDataFieldLength(mReversalFlag);
				str = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mReversalFlag,
						0, len));
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Group 7, command 0, with reply key {7, 0}; on success the reply is cached for
	 * getBankIcCardReversalInfo.
	 */
	public int doBankIcCardReversalInfo() {
		int err;
		if (thePOS != null) {
			int commond = 0, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7,
					commond, timeout, null, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{7, 0},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mReversalInfo = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * The value at data offset 0 is the length of the slice that starts at offset 1; the same
	 * layout is read by the balance, script, DataPwd55 and IcCardNumNo55 getters.
	 */
	public String getBankIcCardReversalInfo() {
		String str = "";
		if (mReversalInfo == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mReversalInfo, 1,
						Packet.getPacketData(mReversalInfo, 0));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Group 7, command 4, no payload; on success the reply is cached for getBankIcCardBalance.
	 */
	public int doBankIcCardBalance() {
		int err;
		if (thePOS != null) {
			int commond = 4, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7,
					commond, timeout, null, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{}, 2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mIcCardBalance = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	public String getBankIcCardBalance() {
		String str = "";
		if (mIcCardBalance == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mIcCardBalance, 1,
						Packet.getPacketData(mIcCardBalance, 0));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Requires a non-blank hex string of even length, which is converted to bytes for group 7,
	 * command 3.
	 */
	public int doBankIcCardScript(String amount) {
		int err;
		if (thePOS != null) {
			if (amount == null || amount.trim().equals("")
					|| amount.length() % 2 != 0) {
				return 9985;
			}

			int commond = 3, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			byte[] temp = util.HexStringToByteArray(amount);
			buffer = Packet.CompositionPacket(7,
					commond, timeout, temp, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mIcCardScript = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	public String getBankIcCardScript() {
		String str = "";
		if (mIcCardScript == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mIcCardScript, 1,
						Packet.getPacketData(mIcCardScript, 0));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Both codes must be exactly six digits after trimming. The payload is [amount
	 * length][amount][codes length][first][second]; for example, a 5-byte amount and two 3-byte
	 * codes give 1+5+1+6 = 13 bytes. The frame is built with timeout 8, but SendData waits with
	 * 80.
	 */
	public int doIcCardDataPwd(String amount, String firstCode, String secondCode) {
		int err;
		if (thePOS != null) {
			if (amount == null || amount.trim().equals("")
					|| !amount.trim().matches("")
					|| firstCode == null || firstCode.trim().equals("")
					|| !firstCode.trim().matches("^[0-9]{6}$")
					|| secondCode == null || secondCode.trim().equals("")
					|| !secondCode.trim().matches("^[0-9]{6}$")) {
				return 9985;
			}
			String value = amount.trim();
			// A leading point gets a zero, so ".5" becomes "0.5".
			if (value.lastIndexOf(".") == 0) {
				value = "0" + value;
			}
			// pad the amount to two decimal places
			if (value.lastIndexOf(".") != -1 && value.lastIndexOf(".") != value.length() - 1) {
				if (value.lastIndexOf(".") == value.length() - 2) {
					value = value + "0";
				}
			} else {
				value = value + "00";
			}
			byte[] temp1 = value.replace(".", "").replaceAll("", "$1").getBytes();
			byte[] temp2 = util.HexStringToByteArray(firstCode.trim());
			byte[] temp3 = util.HexStringToByteArray(secondCode.trim());
			int LengthAmount = temp1.length;
			int LengthFirst = temp2.length;
			int LengthSecond = temp3.length;
			byte[] temp4 = new byte[LengthAmount + 1 + 1 + LengthFirst + LengthSecond];
			temp4[0] = (byte) LengthAmount;
			System.arraycopy(temp1, 0, temp4, 1, LengthAmount);
			temp4[LengthAmount + 1] = (byte) (LengthFirst + LengthSecond);
			System.arraycopy(temp2, 0, temp4, LengthAmount + 2, LengthFirst);
			System.arraycopy(temp3, 0, temp4, LengthAmount + 2 + LengthFirst, LengthSecond);
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7, 2, 8, temp4, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, 80, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mIcCardDataPwd = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Returns the first length-prefixed field of the cached reply.
	 */
	public String getIcCardDataPwd55() {
		String str = "";
		if (mIcCardDataPwd == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mIcCardDataPwd, 1,
						Packet.getPacketData(mIcCardDataPwd, 0));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Returns the second field: its length is at len55+1 and its value starts at len55+2. For
	 * example, len55 = 40 reads the length at 41 and the value from 42.
	 */
	public String getIcCardDataPwdPin() {
		String str = "";
		if (mIcCardDataPwd == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				int len55 = Packet.getPacketData(mIcCardDataPwd, 0);
				byte[] data = Packet.getSkipHEADEROPCODE(mIcCardDataPwd, len55 + 2,
						Packet.getPacketData(mIcCardDataPwd, len55 + 1));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Group 7, command 5, no payload; on success the reply is cached for getIcCardNum and
	 * getIcCardNumNo55.
	 */
	public int doIcCardNum() {
		int err;
		if (thePOS != null) {
			int commond = 5, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7,
					commond, timeout, null, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mIcCardNum = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Reads the length at data offset 2 and the value from offset 3, skipping the first two data
	 * bytes.
	 */
	public String getIcCardNum() {
		String str = "";
		if (mIcCardNum == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mIcCardNum, 3,
						Packet.getPacketData(mIcCardNum, 2));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	public String getIcCardNumNo55() {
		String str = "";
		if (mIcCardNum == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mIcCardNum, 1,
						Packet.getPacketData(mIcCardNum, 0));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * The length is the byte at index 9, and that many bytes are read from offset 1.
	 */
	public String getSwipeTest() {
		String str = "";
		if (mSwipeTest == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				int len = util.byteArrayToInt(mSwipeTest[9]);
				byte[] data = Packet.getSkipHEADEROPCODE(mSwipeTest, 1,
						len);
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	public String getICCardTest() {
		String str = "";
		if (mIcCardTest == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				int len = util.byteArrayToInt(mIcCardTest[9]);
				byte[] data = Packet.getSkipHEADEROPCODE(mIcCardTest, 1,
						len);
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Passes its arguments straight to doTrade.
	 */
	public int doTradeUnit(String amount, int keyID, String random,
						   String posid, int timeout) {
		return doTrade(amount, keyID, random, posid, timeout);
	}

	/**
	 * Payload: [keyID][random length][random][amount length][amount][posid length][posid], plus,
	 * when keyID is 1, a length byte of 6 and 6 date bytes. For example, keyID 0, random "123",
	 * amount "1000" and an empty posid give 11 bytes; keyID 1 adds 7 more. Command is -120, or 8
	 * in X-audio mode, and waitCommand records it for waitUser.
	 */
	@SuppressLint("SimpleDateFormat")
	public int doTrade(String amount, int keyID, String random, String posid,
					   int timeout) {
		int err;
		if (thePOS != null) {
			byte[] temp1 = new byte[0];
			if (amount != null && !amount.toString().trim().equals("")) {
				amount = amount.replaceAll("", "$1");
				if (amount.equals("0") || !amount.matches("")) {
					return 9985;
				}

				// Cent mode off: "5" becomes "0.05", "50" becomes "0.50" and "1234" becomes
				// "12.34".
				if (!isTradeCent) {
					if (amount != null && amount.length() == 1) {
						amount = "0.0" + amount;
					} else if (amount != null && amount.length() == 2) {
						amount = "0." + amount;
					} else if (amount != null && amount.length() > 2) {
						amount = amount.substring(0, amount.length() - 2) + "."
								+ amount.substring(amount.length() - 2, amount.length());
					}
				}

				temp1 = amount.trim().getBytes();
				// Amounts over 12 bytes are rejected with 9985.
				if (temp1.length > 12)
					return 9985;
			}
			byte[] temp2 = new byte[0];
			// The random is sent only when the profile enables it and it is exactly three digits;
			// otherwise its length byte is 0.
			if (isRandom && random != null && random.trim().matches("^[0-9]{3}$")) {
				temp2 = random.trim().getBytes();
			}
			byte[] temp3 = new byte[0];
			if (posid != null && !posid.trim().equals("")
					&& posid.length() > 0) {
				// BCD profiles hex-decode posid; ASCII and any other encoding send its raw string
				// bytes.
				if (ExtraEncoding.toString().equals(BCD)) {
					temp3 = util.HexStringToByteArray(posid.trim());
				} else if (ExtraEncoding.toString().equals(ASCII)) {
					temp3 = posid.trim().getBytes();
				} else {
					temp3 = posid.trim().getBytes();
				}
			}
			int index = 0;
			int LengthRandom = temp2.length;
			int LengthAmount = temp1.length;
			int LengthExtra = temp3.length;
			int LengthTime = 6;
			int total = 1 + 1 + LengthRandom + 1 + LengthAmount + 1 + LengthExtra;
			if (keyID == 1) {
				// one length byte plus the date/time field
				total += 1 + LengthTime;
			}
			byte[] temp4 = new byte[total];
			temp4[index] = (byte) keyID;
			index++;
			temp4[index] = (byte) LengthRandom;
			index++;
			System.arraycopy(temp2, 0, temp4, index, LengthRandom);
			index += LengthRandom;
			temp4[index] = (byte) LengthAmount;
			index++;
			System.arraycopy(temp1, 0, temp4, index, LengthAmount);
			index += LengthAmount;
			temp4[index] = (byte) LengthExtra;
			index++;
			System.arraycopy(temp3, 0, temp4, index, LengthExtra);
			if (keyID == 1) {
				SimpleDateFormat myfmt2 = new SimpleDateFormat(
						"");
				// The time length byte sits just before the last six bytes, which receive the
				// date.
				temp4[temp4.length - 1 - LengthTime] = (byte) LengthTime;
				String date = myfmt2.format(new Date());
				int offset = temp4.length - LengthTime;
				System.arraycopy(util.HexStringToByteArray(date), 0, temp4, offset,
						LengthTime);
			}
			byte[] buffer;
			byte[] apdu;
			int commond = -120, timeouts = timeout;
			if (pos_mode == XAUDIOHMODE) {
				commond = 8;
			}
			waitCommand = new byte[]{0x02, (byte) commond};
			buffer = Packet.CompositionPacket(0x02,
					commond, timeouts, temp4, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				// The reply key uses command 0 outside X-audio mode, and 8 inside it.
				int commondhead = 0;
				if (pos_mode == XAUDIOHMODE) {
					commondhead = 8;
				}
				apdu = thePOS.SendData(buffer, timeouts, new byte[]{
						0x02, (byte) commondhead},
						2, false, true);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						// X-audio returns trade data at once, so the transport is stopped and the
						// reply becomes mTradeInfo; other modes store it in mTerminalInfo and
						// leave the trade data to waitUser.
						if (pos_mode == XAUDIOHMODE) {
							thePOS.Stop();
							mTradeInfo = apdu;
						} else {
							mTerminalInfo = apdu;
						}
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Passes its arguments straight to doAgainTrade.
	 */
	public int doAgainTradeUnit(String amount, int keyID, String random,
								String posid, int timeout) {
		return doAgainTrade(amount, keyID, random, posid, timeout);
	}

	/**
	 * Builds the same payload as doTrade but with command -119, or 9 in X-audio mode, and the
	 * matching reply key and waitCommand.
	 */
	@SuppressLint("SimpleDateFormat")
	public int doAgainTrade(String amount, int keyID, String random,
							String posid, int timeout) {
		int err;
		if (thePOS != null) {
			byte[] temp1 = new byte[0];
			if (amount != null && !amount.toString().trim().equals("")) {
				amount = amount.replaceAll("", "$1");
				if (amount.equals("0") || !amount.matches("")) {
					return 9985;
				}

				if (!isTradeCent) {
					if (amount != null && amount.length() == 1) {
						amount = "0.0" + amount;
					} else if (amount != null && amount.length() == 2) {
						amount = "0." + amount;
					} else if (amount != null && amount.length() > 2) {
						amount = amount.substring(0, amount.length() - 2) + "."
								+ amount.substring(amount.length() - 2, amount.length());
					}
				}
				temp1 = amount.trim().getBytes();
				if (temp1.length > 12)
					return 9985;
			}
			byte[] temp2 = new byte[0];
			if (isRandom && random != null && random.trim().matches("^[0-9]{3}$")) {
				temp2 = random.trim().getBytes();
			}
			byte[] temp3 = new byte[0];
			if (posid != null && !posid.trim().equals("")
					&& posid.length() > 0) {
				if (ExtraEncoding.toString().equals(BCD)) {
					temp3 = util.HexStringToByteArray(posid.trim());
				} else if (ExtraEncoding.toString().equals(ASCII)) {
					temp3 = posid.trim().getBytes();
				} else {
					temp3 = posid.trim().getBytes();
				}
			}
			int index = 0;
			int LengthRandom = temp2.length;
			int LengthAmount = temp1.length;
			int LengthExtra = temp3.length;
			int LengthTime = 6;
			int total = 1 + 1 + LengthRandom + 1 + LengthAmount + 1 + LengthExtra;
			if (keyID == 1) {
				// one length byte plus the date/time field
				total += 1 + LengthTime;
			}
			byte[] temp4 = new byte[total];
			temp4[index] = (byte) keyID;
			index++;
			temp4[index] = (byte) LengthRandom;
			index++;
			System.arraycopy(temp2, 0, temp4, index, LengthRandom);
			index += LengthRandom;
			temp4[index] = (byte) LengthAmount;
			index++;
			System.arraycopy(temp1, 0, temp4, index, LengthAmount);
			index += LengthAmount;
			temp4[index] = (byte) LengthExtra;
			index++;
			System.arraycopy(temp3, 0, temp4, index, LengthExtra);
			if (keyID == 1) {
				SimpleDateFormat myfmt2 = new SimpleDateFormat(
						"");
				temp4[temp4.length - 1 - LengthTime] = (byte) LengthTime;
				String date = myfmt2.format(new Date());
				int offset = temp4.length - LengthTime;
				System.arraycopy(util.HexStringToByteArray(date), 0, temp4, offset,
						LengthTime);
			}
			byte[] buffer;
			byte[] apdu;
			int commond = -119, timeouts = timeout;
			if (pos_mode == XAUDIOHMODE) {
				commond = 9;
			}
			waitCommand = new byte[]{0x02, (byte) commond};

			buffer = Packet.CompositionPacket(0x02,
					commond, timeouts, temp4, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				int commondhead = 0;
				if (pos_mode == XAUDIOHMODE) {
					commondhead = 9;
				}
				apdu = thePOS.SendData(buffer, timeouts, new byte[]{
						0x02, (byte) commondhead},
						2, false, true);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						if (pos_mode == XAUDIOHMODE) {
							thePOS.Stop();
							mTradeInfo = apdu;
						} else {
							mTerminalInfo = apdu;
						}
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Trade reply read by the trade-result, PID/TID, expiry and serial getters; it is set by
	 * waitUser or by an X-audio trade.
	 */
	private byte[] mTradeInfo = null;

	/**
	 * The amount is sent as its string bytes, at most 12, under group 2, command 153. Null or
	 * blank input returns 9985; no reply is cached.
	 */
	public int doGetShowBalance(String amount) {
		int err = 9985;
		if (thePOS != null) {
			if (amount == null || amount.trim().equals("")) {
				return 9985;
			}
			if (!amount.matches("")) {
				return 9985;
			}

			int commond = 153, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			byte[] temp = amount.getBytes();
			if (temp.length > 12)
				return 9985;
			buffer = Packet.CompositionPacket(2,
					commond, timeout, temp, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Group 10, command 1; on success the reply is cached for getCPU0Version.
	 */
	public int doGetCPU0Version() {
		int err;
		if (thePOS != null) {
			int commond = 1, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(10,
					commond, timeout, null, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mCPU0Version = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Returns the whole data field, sized by getDataFieldLength; getUID and getCPU1Version read
	 * their replies the same way.
	 */
	public String getCPU0Version() {
		String str = "";
		if (mCPU0Version == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mCPU0Version, 0,
						Packet.getDataFieldLength(mCPU0Version));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Group 10, command 0, with reply key {10, 0}; on success the reply is cached for getUID.
	 */
	public int doGetUID() {
		int err;
		if (thePOS != null) {
			int commond = 0, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(10,
					commond, timeout, null, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout,
						new byte[]{10, 0}, 2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mUID = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	public String getUID() {
		String str = "";
		if (mUID == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mUID, 0,
						Packet.getDataFieldLength(mUID));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Group 10, command 2; on success the reply is cached for getCPU1Version.
	 */
	public int doGetCPU1Version() {
		int err;
		if (thePOS != null) {
			int commond = 2, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(10,
					commond, timeout, null, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mCPU1Version = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	public String getCPU1Version() {
		String str = "";
		if (mCPU1Version == null) {
			str = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
				byte[] data = Packet.getSkipHEADEROPCODE(mCPU1Version, 0,
						Packet.getDataFieldLength(mCPU1Version));
				str = util.byteArray2Hex(data);
			} catch (Exception e) {
				str = util
						.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return str;
	}

	/**
	 * Each non-empty field becomes a hex TLV from getTLVString, so empty fields add nothing. The
	 * concatenation is decoded to bytes and sent as group 7, command 251. The TLV data is built
	 * before the transport is checked. A successful reply replaces mTerminalInfo, which then feeds
	 * the PID/TID getters whenever no trade reply is cached.
	 */
	public int printBill(String cardname, String status, String cardnum,
						 String transType, String batchNo, String voucherNo, String authNo,
						 String transDate, String DateExpire, String amount, String refno,
						 String pos, String lang, String magicCode, String track3, String footer) {
		String tlv0 = getTLVString("00", cardname);
		String tlv1 = getTLVString("01", status);
		String tlv2 = getTLVString("02", cardnum);
		String tlv3 = getTLVString("03", transType);
		String tlv4 = getTLVString("04", batchNo);
		String tlv5 = getTLVString("05", voucherNo);
		String tlv6 = getTLVString("06", authNo);
		String tlv7 = getTLVString("07", transDate);
		String tlv8 = getTLVString("08", DateExpire);
		String tlv9 = getTLVString("09", amount);
		String tlv10 = getTLVString("", refno);
		String tlv11 = getTLVString("", pos);
		String tlv12 = getTLVString("", lang);
		String tlv13 = getTLVString("", magicCode);
		String tlv14 = getTLVString("", track3);
		String tlv15 = getTLVString("", footer);
		String printData = tlv0 + tlv1 + tlv2 + tlv3 + tlv4 + tlv5 + tlv6
				+ tlv7 + tlv8 + tlv9 + tlv10 + tlv11 + tlv12 + tlv13 + tlv14
				+ tlv15;
		byte[] apduSend = util.HexStringToByteArray(printData);
		int err;
		if (thePOS != null) {
			int commond = 251, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			buffer = Packet.CompositionPacket(7,
					commond, timeout, apduSend, 2);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
					if (err == 0) {
						mTerminalInfo = apdu;
					}
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Needs at least 33 strings. Null entries are replaced in the caller's array by four spaces.
	 * len adds 3 per entry for tag, length and terminator, matching string2TLVAll.
	 */
	public int doPrint(String[] array) {
		int err;
		if (thePOS != null) {
			if (array == null || array.length < 33) {
				return 9985;
			}
			int len = 0;
			for (int i = 0; i < array.length; i++) {
				if (array[i] == null) {
					array[i] = "    ";
				}
				try {
					len += array[i].getBytes("").length + 3;// 字节长度
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			byte[] buffer;
			byte[] apdu;
			int commond = -5, timeout = 56;
			byte[] temp = string2TLVAll(array, len);
			buffer = Packet.CompositionPacket(7,
					commond, timeout, temp, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * The hex string becomes exactly two bytes: "3C" becomes {0, 0x3C}, "012C" becomes {0x01,
	 * 0x2C}, and only the first two bytes of a longer string are kept. It is sent as group 9,
	 * command 17, with reply key {9, 17}.
	 */
	public int setSleepTime(String temp) {
		int err;
		if (thePOS != null) {
			if (temp == null || temp.trim().equals("")) {
				return 9985;
			}
			if (!temp.matches("")) {
				return 9985;
			}

			int commond = 17, timeout = 8;
			byte[] buffer;
			byte[] apdu;
			byte[] apduSend = util.HexStringToByteArray(temp);
			byte[] apduSend1 = new byte[2];
			if (apduSend.length == 1) {
				apduSend1[0] = 0;
				apduSend1[1] = apduSend[0];
			} else {
				apduSend1[0] = apduSend[0];
				apduSend1[1] = apduSend[1];
			}
			buffer = Packet.CompositionPacket(9,
					commond, timeout, apduSend1, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeout, new byte[]{
						9, (byte) commond}, 2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Sends a fixed seven-byte payload under doTrade's group and command through thePOS.write
	 * rather than SendData, so no reply packet is parsed. The result is write's own return value.
	 */
	public int giveup() {
		int err;
		if (thePOS != null) {
			byte[] buffer;
			int commond = 0;
			if (pos_mode == XAUDIOHMODE) {
				commond = 8;
			} else {
				commond = -120;
			}
			int timeouts = 8;
			byte[] apdu = {(byte) 0xff, 0x03, 0x31, 0x32, 0x33, 0x00, 0x00};
			buffer = Packet.CompositionPacket(0x02, commond,
					timeouts, apdu, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				String str_CvmResult = util.byteArray2Hex(buffer);
				Lw.WriteLog(mContext,"写入的数据："+str_CvmResult);
				L.e("" + str_CvmResult);
				err = thePOS.write(buffer, 2, timeouts, true);
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Builds the same frame as giveup but sends it with SendData and reads the reply status.
	 */
	public int giveupTest() {
		int err;
		if (thePOS != null) {
			byte[] buffer;
			byte[] apdu;
			int commond = 0;
			if (pos_mode == XAUDIOHMODE) {
				commond = 8;
			} else {
				commond = -120;
			}
			int timeouts = 8;
			byte[] temp = {(byte) 0xff, 0x03, 0x31, 0x32, 0x33, 0x00, 0x00};
			buffer = Packet.CompositionPacket(0x02, commond,
					timeouts, temp, 3);
			if (Arrays.equals(buffer, util.IntToHex(9987))) {
				return util.byteArrayToInt(buffer);
			} else {
				apdu = thePOS.SendData(buffer, timeouts, new byte[]{},
						2);
				if (apdu.length < 9) {
					return util.byteArrayToInt(apdu);
				} else {
					err = Packet.getPacketStatus(apdu);
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Must follow doTrade or doAgainTrade. In X-audio mode the reply those methods stored is
	 * re-checked; otherwise a null frame makes SendData wait for a reply matching waitCommand. A
	 * successful reply becomes mTradeInfo.
	 */
	public int waitUser(int timeout) {
		int err;
		if (thePOS != null) {
			byte[] apdu;
			if (pos_mode == XAUDIOHMODE) {
				apdu = mTradeInfo;
			} else {
				apdu = thePOS.SendData(null, timeout, waitCommand,
						2);
			}
			if (apdu.length < 9) {
				return util.byteArrayToInt(apdu);
			} else {
				err = Packet.getPacketStatus(apdu);
				if (err == 0) {
					mTradeInfo = apdu;
				}
			}
		} else {
			err = 7684;
		}
		return err;
	}

	/**
	 * Offset = 9 + (L+1) + 8 + (M+1) + Tidlength + Pidlength + 1. With L = 20, M = 5 and Tidlength
	 * 10, that is 44 + 18 + 1 = 63, so bytes 63..68 are decoded with the default charset. Returns
	 * null when no trade reply is cached.
	 */
	public String getCardExpire() {
		String temp = null;
		try {
			if (mTradeInfo != null) {
				int len = 9 + (util.byteArrayToInt(mTradeInfo[9]) + 1) + 8;
				len = len + (util.byteArrayToInt(mTradeInfo[len]) + 1)
						+ (Tidlength + Pidlength)
						+ 1;
				byte[] temp2 = new byte[6];
				System.arraycopy(mTradeInfo, len, temp2, 0, temp2.length);
				temp = new String(temp2);
			}
		} catch (Exception e) {
			temp = util.byteArray2Hex(util.IntToHex(10001));
		}
		return temp;
	}

	/**
	 * Same walk as getCardExpire but adds 8 instead of 1, giving 70 in that example. If byte 70 is
	 * non-zero, the hex of byte 74 is returned; otherwise the result is null.
	 */
	public String getICCardSerialNo() {
		String temp = null;
		try {
			if (mTradeInfo != null) {
				int len = 9 + (util.byteArrayToInt(mTradeInfo[9]) + 1) + 8;
				len = len + (util.byteArrayToInt(mTradeInfo[len]) + 1)
						+ (Tidlength + Pidlength) + 8;
				if ((mTradeInfo[len] & 0xFF) != 0) {
					byte[] temp2 = new byte[1];
					System.arraycopy(mTradeInfo, len + 4, temp2, 0,
							temp2.length);
					temp = util.byteArray2Hex(temp2);
				}
			}
		} catch (Exception e) {
			temp = util.byteArray2Hex(util.IntToHex(10001));
		}
		return temp;
	}

	/**
	 * Schema names in the order the configuration file listed them.
	 */
	public ArrayList<String> getCorporationList() {
		ArrayList<String> list = new ArrayList<String>();
		int count = mArrConfiguration.size();
		for (int i = 0; i < count; i++) {
			list.add(mArrConfiguration.get(i).getSchema());
		}
		return list;
	}

	/**
	 * Trims the name and applies the first profile whose schema matches exactly (case-sensitive).
	 * Any unmatched or blank name returns false and leaves every setting unchanged. Tidlength is
	 * static, so the change reaches all users.
	 */
	public boolean setCorporationSchema(String schema) {
		L.e("schema = " + schema);
		if (schema == null || schema.trim().length() <= 0) {
			return false;
		}
		final int count = mArrConfiguration.size();
		final String schema2 = schema.trim();
		for (int i = 0; i < count; i++) {
			if (mArrConfiguration.get(i).getSchema().equals(schema2)) {
				mSchema.setLength(0);
				mSchema.append(mArrConfiguration.get(i).getSchema());
				Tidlength = mArrConfiguration.get(i).getTidlength();
				isRandom = mArrConfiguration.get(i).isRandom();
				isTradeCent = mArrConfiguration.get(i).isTradeCent();
				Pwdlength = mArrConfiguration.get(i).getPwdlength();
				ExtraEncoding.setLength(0);
				ExtraEncoding.append(mArrConfiguration.get(i)
						.getExtraEncoding());
				System.out.println(mSchema.toString() + ":" + Tidlength + ":"
						+ isRandom + ":" + isTradeCent + ":"
						+ ExtraEncoding.toString() + ":" + Pwdlength);
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty until some profile has been applied.
	 */
	public String getCorporationSchema() {
		return mSchema.toString();
	}
}
