/*
 * Static commands that load keys and settings into the connected POS terminal. Each setter checks
 * its hex input, converts it to bytes, wraps it with Packet.CompositionPacket under command 0x88
 * and its own sub-command, and sends it through the shared POSManage.thePOS. The reply becomes an
 * int: a reply under 9 bytes is itself an encoded code, otherwise the packet status is returned.
 * getTerminalPublicKey can return key bytes only after doPKIInitConf has succeeded, because they
 * share one static field.
 */
package zenmeza.qpos.Controller;

import java.util.Arrays;

public final class InitKey
{
	/**
	 * Whole reply of the last doPKIInitConf that returned status 0; null until then and kept for
	 * the life of the process.
	 */
	private static byte[] mTerminalPublicKey = null;

	/**
	 * Sends command 11 (subCommand + 10) with sub-command 1 and waits up to 40 seconds. It passes
	 * an empty expected-command array rather than the command pair the 0x88 setters use.
	 */
	public static int doPKIInitConf(String hexString)
	{

		int status;
		int subCommand = 1;

		// Returns 9985 for null, blank or odd-length input, judged on the trimmed text; for
		// example "ABC" has length 3 and is rejected before anything is sent.
		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		byte b[] = util.HexStringToByteArray(hexString);

		byte[] data = Packet.CompositionPacket(subCommand + 10, subCommand, 0x00, b, 4);

		// CompositionPacket signals failure by returning the 9987 code in place of a packet, so
		// that code is decoded and returned without sending.
		if (Arrays.equals(data, util.IntToHex(9987))) {
			return util.byteArrayToInt(data);
		}

		byte[] data1 = (byte[]) null;
		data1 = POSManage.thePOS.SendData(data, 40, new byte[]{}, 4);

		// Replies shorter than 9 bytes are encoded result codes from SendData, such as 7681 when a
		// send is already running, so they are decoded and returned as they are.
		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		status = Packet.getPacketStatus(data1);

		// Only status 0 stores the reply, so a failed call leaves any earlier key in place.
		if (status == 0)
			mTerminalPublicKey = data1;

		return status;
	}

	/**
	 * Sub-command 4 under 0x88 with a 16-second wait. The verify pair {0x88, 4} lets the receiver
	 * skip replies whose command bytes differ.
	 */
	public static int doSetBANKID(String hexString)
	{

		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		byte b[] = (byte[]) null;

		int subCommand = 4;
		b = util.HexStringToByteArray(hexString);
		b = Packet.CompositionPacket(0x88, subCommand, 0, b, 4);

		if (Arrays.equals(b, util.IntToHex(9987))) {
			return util.byteArrayToInt(b);
		}

		byte[] data1 = (byte[]) null;

		data1 = POSManage.thePOS.SendData(b, 16, new byte[]{(byte) 0x88, (byte) subCommand}, 4);

		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Same flow as doSetBANKID, with sub-command 2.
	 */
	public static int doSetMACKEY(String hexString)
	{

		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		byte b[] = (byte[]) null;

		int subCommand = 2;
		b = util.HexStringToByteArray(hexString);
		b = Packet.CompositionPacket(0x88, subCommand, 0, b, 4);

		if (Arrays.equals(b, util.IntToHex(9987))) {
			return util.byteArrayToInt(b);
		}

		byte[] data1 = (byte[]) null;

		data1 = POSManage.thePOS.SendData(b, 16, new byte[]{(byte) 0x88, (byte) subCommand}, 4);

		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Same flow as doSetBANKID, with sub-command 1.
	 */
	public static int doSetPINKEY(String hexString)
	{

		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		byte b[] = (byte[]) null;

		int subCommand = 1;
		b = util.HexStringToByteArray(hexString);
		b = Packet.CompositionPacket(0x88, subCommand, 0, b, 4);

		if (Arrays.equals(b, util.IntToHex(9987))) {
			return util.byteArrayToInt(b);
		}

		byte[] data1 = (byte[]) null;

		data1 = POSManage.thePOS.SendData(b, 16, new byte[]{(byte) 0x88, (byte) subCommand}, 4);

		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Same flow as doSetBANKID, with sub-command 6.
	 */
	public static int doSetPSAMid(String hexString)
	{

		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		byte b[] = (byte[]) null;

		int subCommand = 6;
		b = util.HexStringToByteArray(hexString);
		b = Packet.CompositionPacket(0x88, subCommand, 0, b, 4);

		if (Arrays.equals(b, util.IntToHex(9987))) {
			return util.byteArrayToInt(b);
		}

		byte[] data1 = (byte[]) null;

		data1 = POSManage.thePOS.SendData(b, 16, new byte[]{(byte) 0x88, (byte) subCommand}, 4);

		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Same flow as doSetBANKID with sub-command 8, but with a 40-second wait instead of 16.
	 */
	public static int doSetServerPubKey(String hexString)
	{

		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		int command = 0x88;
		int subCommand = 8;

		byte b[] = (byte[]) null;
		b = util.HexStringToByteArray(hexString);

		b = Packet.CompositionPacket(command, subCommand, 0x00, b, 4);

		if (Arrays.equals(b, util.IntToHex(9987))) {
			return util.byteArrayToInt(b);
		}

		byte[] data1 = (byte[]) null;
		data1 = POSManage.thePOS.SendData(b, 40, new byte[]{(byte) command, (byte) subCommand}, 4);

		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Same flow as doSetBANKID, with sub-command 3.
	 */
	public static int doSetTCK(String hexString)
	{

		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		byte b[] = (byte[]) null;

		int subCommand = 3;
		b = util.HexStringToByteArray(hexString);
		b = Packet.CompositionPacket(0x88, subCommand, 0, b, 4);

		if (Arrays.equals(b, util.IntToHex(9987))) {
			return util.byteArrayToInt(b);
		}

		byte[] data1 = (byte[]) null;

		data1 = POSManage.thePOS.SendData(b, 16, new byte[]{(byte) 0x88, (byte) subCommand}, 4);

		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Same flow as doSetBANKID, with sub-command 5.
	 */
	public static int doSetTerminal(String hexString)
	{

		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		byte b[] = (byte[]) null;

		int subCommand = 5;
		b = util.HexStringToByteArray(hexString);
		b = Packet.CompositionPacket(0x88, subCommand, 0, b, 4);

		if (Arrays.equals(b, util.IntToHex(9987))) {
			return util.byteArrayToInt(b);
		}

		byte[] data1 = (byte[]) null;

		data1 = POSManage.thePOS.SendData(b, 16, new byte[]{(byte) 0x88, (byte) subCommand}, 4);

		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Same flow as doSetBANKID, with sub-command 7.
	 */
	public static int doSetWorkMode(String hexString)
	{

		if ((hexString == null) || (hexString.trim().length() == 0) || (hexString.trim().length() % 2 != 0)) {
			return 9985;
		}

		byte b[] = (byte[]) null;

		int subCommand = 7;
		b = util.HexStringToByteArray(hexString);
		b = Packet.CompositionPacket(0x88, subCommand, 0, b, 4);

		if (Arrays.equals(b, util.IntToHex(9987))) {
			return util.byteArrayToInt(b);
		}

		byte[] data1 = (byte[]) null;

		data1 = POSManage.thePOS.SendData(b, 16, new byte[]{(byte) 0x88, (byte) subCommand}, 4);

		if (data1.length < 9)
			return util.byteArrayToInt(data1);

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Sends command 2 with sub-command -14 and no payload, waiting up to 32 seconds with an empty
	 * expected-command array.
	 */
	public static int doTwoBoot()
	{

		int command = 2;
		int subCommand = -14;


		byte[] data = Packet.CompositionPacket(command, subCommand, 0x00, null, 4);

		if (Arrays.equals(data, util.IntToHex(9987))) {
			return util.byteArrayToInt(data);
		}

		byte[] data1 = (byte[]) null;
		data1 = POSManage.thePOS.SendData(data, 32, new byte[]{}, 4);

		if (data1.length < 9) {
			return util.byteArrayToInt(data1);
		}

		return Packet.getPacketStatus(data1);
	}

	/**
	 * Returns the 10001 code as hex until doPKIInitConf has succeeded. After that it returns, as
	 * hex, the 128 bytes that Packet.getSkipHEADEROPCODE takes from offset 22 of the stored reply.
	 */
	public static String getTerminalPublicKey()
	{

		if (mTerminalPublicKey == null) {
			return util.byteArray2Hex(util.IntToHex(10001));
		}

		int length = 128;
		byte b[] = Packet.getSkipHEADEROPCODE(mTerminalPublicKey, 22, length);

		return util.byteArray2Hex(b);
	}
}
