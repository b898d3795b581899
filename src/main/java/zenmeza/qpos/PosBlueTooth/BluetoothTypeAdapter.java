package zenmeza.qpos.PosBlueTooth;

/**
 * Chooses between the secure (authenticated, paired) and the insecure RFCOMM socket calls; the
 * reader is paired before use, so the secure calls are taken.
 */
final class BluetoothTypeAdapter {
	private BluetoothTypeAdapter() {
	}

	static boolean isSecure() {
		return true;
	}
}
