/*
 * Holds the name, address, bond state and signal strength of a Bluetooth device. The fields are
 * filled by the four-argument constructor or by the setters.
 */
package zenmeza.qpos.PosBlueTooth;

public final class DeviceBean {
    private String address;
    private int bondState;
    private String name;
    private int rssi;

    public DeviceBean(String name, String address, int bondState, int rssi) {
        super();
        this.name =name;
        this.address = address;
        this.bondState = bondState;
        this.rssi = rssi;
    }

    public DeviceBean() {
        super();
    }

    public String getAddress() {
        return this.address;
    }

    public int getBondState() {
        return this.bondState;
    }

    public String getName() {
        return this.name;
    }

    public int getRssi() {
        return this.rssi;
    }

    public void setAddress(String address) {
        this.address =address;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    /**
     * Copies all four fields through the setters. A null bean leaves this one unchanged.
     */
    public void setDeviceBean(DeviceBean bean) {
        if (bean != null) {
            setName(bean.getName());
            setAddress(bean.getAddress());
            setBondState(bean.getBondState());
            setRssi(bean.getRssi());
        }
    }

    public void setName(String name) {
        this.name =name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
