// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

import com.starla.server.core.DeviceContext;
import com.starla.server.core.SharedDevice;

/** A session's connection to one share. */
public class TreeConnection {

    private SharedDevice device;

    public TreeConnection(SharedDevice device) {
        this.device = device;
    }

    public SharedDevice getSharedDevice() {
        return device;
    }

    public DeviceContext getContext() {
        return device.getContext();
    }
}
