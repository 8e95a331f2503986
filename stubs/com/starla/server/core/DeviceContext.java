// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.core;

/** The state the server keeps for one shared device. */
public class DeviceContext {

    private String deviceName;

    public DeviceContext(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
