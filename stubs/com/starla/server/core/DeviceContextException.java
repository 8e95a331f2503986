// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.core;

/** A device context could not be built from its settings. */
public class DeviceContextException extends Exception {

    public DeviceContextException(String msg) {
        super(msg);
    }
}
