/*
 * Looks up removeBond by name on the given class, invokes it on the device and returns its boolean
 * result, or logs and returns false on any failure, such as a missing method.
 */
package zenmeza.qpos.PosBlueTooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

import zenmeza.qpos.Record.L;

/** Calls BluetoothDevice's hidden removeBond() through reflection. */
final class ClsUtils {
	private ClsUtils() {
	}

	static boolean removeBond(Class<?> btClass, BluetoothDevice device) {
		try {
			Method removeBond = btClass.getMethod("removeBond");
			return (Boolean) removeBond.invoke(device);
		} catch (Exception e) {
			L.e("removeBond failed: " + e.getMessage());
			return false;
		}
	}
}
