package zenmeza.qpos.Controller;

/**
 * Byte helpers of the reader SDK. Status codes travel as short big-endian arrays (IntToHex), so
 * any answer shorter than a packet (9 bytes) is read back as a code with byteArrayToInt.
 */
public final class util {
	private util() {
	}

	public static byte[] IntToHex(int value) {
		int n = 1;
		while (n < 4 && (value >>> (8 * n)) != 0) {
			n++;
		}
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (value >>> (8 * (n - 1 - i)));
		}
		return b;
	}

	public static int byteArrayToInt(byte[] b) {
		int value = 0;
		for (byte x : b) {
			value = (value << 8) | (x & 0xFF);
		}
		return value;
	}

	public static int byteArrayToInt(byte b) {
		return b & 0xFF;
	}

	public static String byteArray2Hex(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.toUpperCase(Character.forDigit((x >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(x & 0x0F, 16)));
		}
		return sb.toString();
	}

	public static byte[] HexStringToByteArray(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
