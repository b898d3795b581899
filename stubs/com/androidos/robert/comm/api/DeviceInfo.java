/*
 * Stand-in for the JHL reader communication SDK's device description (com.androidos.robert.comm.api
 * .DeviceInfo), which cannot be had: channel, name and identifier of the reader to open.
 */
package com.androidos.robert.comm.api;

public class DeviceInfo {
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
    private String name;
    private String identifier;

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
