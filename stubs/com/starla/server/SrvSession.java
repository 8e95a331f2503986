// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server;

/** One client session of the SMB server. */
public class SrvSession {

    private String clientName;

    public SrvSession(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }
}
