// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.core;

/** A share the server offers: its name and its device context. */
public class SharedDevice {

    private String name;
    private DeviceContext context;

    public SharedDevice(String name, DeviceContext context) {
        this.name = name;
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public DeviceContext getContext() {
        return context;
    }
}
