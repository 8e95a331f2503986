// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

import com.starla.server.core.DeviceContext;
import com.starla.smb.server.notify.NotifyChangeHandler;

/** Device context of a disk share; holds the change handler that tells clients of changes. */
public class DiskDeviceContext extends DeviceContext {

    private NotifyChangeHandler changeHandler;

    public DiskDeviceContext(String deviceName) {
        super(deviceName);
    }

    public NotifyChangeHandler getChangeHandler() {
        return changeHandler;
    }

    public void setChangeHandler(NotifyChangeHandler handler) {
        changeHandler = handler;
    }
}
