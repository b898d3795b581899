package zenmeza.qpos.Controller;

/**
 * Receives the reader's events: POS.POSStatus (Integer), POSSendData/POSReceiveData (hex
 * String), POSPlug (Boolean), LocalBTNameChanged (String), RemoteBTDevice (DeviceBean) and the
 * connect/communication times in ms (Long).
 */
public interface Event {
	void setEvent(int event, Object value);
}
