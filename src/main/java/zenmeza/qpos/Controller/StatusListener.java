package zenmeza.qpos.Controller;

import zenmeza.qpos.PosBlueTooth.DeviceBean;

/**
 * The app's side of POSManage: each Event is handed on to one of these on the looper thread
 * (POSManage.dispatchEvent).
 */
public interface StatusListener {
	void LocalBTNameChanged(String name);

	void RemoteBTDevice(DeviceBean device);

	void onCommTimeConsuming(long ms);

	void onConnTimeConsuming(long ms);

	void onPlug(boolean plugged);

	void onReceiveData(String hex);

	void onSendData(String hex);

	void onStatus(int status);
}
