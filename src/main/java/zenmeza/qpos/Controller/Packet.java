package zenmeza.qpos.Controller;

/**
 * Frame layout of the reader's packets (both ways):
 * [0] 'M' | [1..2] N, big-endian, the count of bytes [3..3+N) | [3] mode | [4] command |
 * [5] sub-command | [6] timeout in seconds (request) or status (answer, 0 = ok) |
 * [7..8] data length D | [9..9+D) data | [last] calCRC of bytes [3..last).
 * N = 6 + D, so a packet is 10 + D bytes long. Errors come back as util.IntToHex(code).
 */
public final class Packet {
	private static final byte HEAD = 0x4D;
	private static final int DATA = 9;

	private static byte[] desKey = null;

	private Packet() {
	}

	public static byte[] CompositionPacket(int command, int subCommand, int timeout, byte[] data,
			int mode) {
		int length = data == null ? 0 : data.length;
		if (length > 0xFFFF - 6 || timeout < 0 || timeout > 0xFF) {
			return util.IntToHex(9987);
		}
		int n = 6 + length;
		byte[] packet = new byte[n + 4];
		packet[0] = HEAD;
		packet[1] = (byte) (n >> 8);
		packet[2] = (byte) n;
		packet[3] = (byte) mode;
		packet[4] = (byte) command;
		packet[5] = (byte) subCommand;
		packet[6] = (byte) timeout;
		packet[7] = (byte) (length >> 8);
		packet[8] = (byte) length;
		if (length > 0) {
			System.arraycopy(data, 0, packet, DATA, length);
		}
		packet[packet.length - 1] = calCRC(body(packet));
		return packet;
	}

	/**
	 * type true: apdu is {command, sub-command, data...} and is wrapped into a packet;
	 * type false: apdu is already a whole packet and is sent as it is.
	 */
	public static byte[] CompositionPacket(boolean type, byte[] apdu, int mode) {
		if (!type) {
			return ValidLength(apdu) ? apdu.clone() : util.IntToHex(9987);
		}
		if (apdu.length < 2) {
			return util.IntToHex(9987);
		}
		byte[] data = new byte[apdu.length - 2];
		System.arraycopy(apdu, 2, data, 0, data.length);
		return CompositionPacket(apdu[0], apdu[1], POSManage.timeout, data, mode);
	}

	public static int getPacketStatus(byte[] packet) {
		return packet[6] & 0xFF;
	}

	private static int declaredLength(byte[] packet) {
		return ((packet[1] & 0xFF) << 8) | (packet[2] & 0xFF);
	}

	public static boolean ValidLength(byte[] packet) {
		return packet != null && packet.length >= 10 && packet[0] == HEAD
				&& packet.length == declaredLength(packet) + 4
				&& getDataFieldLength(packet) == declaredLength(packet) - 6;
	}

	/**
	 * True once the buffer holds a whole packet; a buffer that does not start with 'M' is handed
	 * on at once (ValidLength then rejects it) instead of waiting for more bytes.
	 */
	public static boolean BaseValidLength(byte[] packet) {
		if (packet.length > 0 && packet[0] != HEAD) {
			return true;
		}
		return packet.length >= 3 && packet.length >= declaredLength(packet) + 4;
	}

	public static byte[] Command(byte[] packet) {
		return new byte[]{packet[4], packet[5]};
	}

	public static byte[] VerifyValid(byte[] packet, int verifyMode) {
		if (packet[packet.length - 1] != calCRC(body(packet))) {
			return util.IntToHex(9992);
		}
		return util.IntToHex(0);
	}

	public static byte[] getSkipHEADEROPCODE(byte[] packet, int offset, int length) {
		byte[] data = new byte[length];
		System.arraycopy(packet, DATA + offset, data, 0, length);
		return data;
	}

	public static int getPacketData(byte[] packet, int offset) {
		return packet[DATA + offset] & 0xFF;
	}

	public static int getDataFieldLength(byte[] packet) {
		return ((packet[7] & 0xFF) << 8) | (packet[8] & 0xFF);
	}

	public static byte calCRC(byte[] data) {
		byte crc = 0;
		for (byte b : data) {
			crc ^= b;
		}
		return crc;
	}

	/** Keeps the 8-byte DES key of the session. */
	public static boolean setDesKey(byte[] key) {
		if (key == null || key.length != 8) {
			return false;
		}
		desKey = key.clone();
		return true;
	}

	private static byte[] body(byte[] packet) {
		byte[] body = new byte[packet.length - 4];
		System.arraycopy(packet, 3, body, 0, body.length);
		return body;
	}
}
