// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.smb.server.notify;

import java.util.Vector;

/**
 * Collects the change events of one share that are to be sent to clients watching it; each event
 * is kept as "action:path" in the order given.
 */
public class NotifyChangeHandler {

    private Vector events = new Vector();

    public synchronized void notifyDirectoryChanged(int action, String path) {
        events.addElement("dir" + action + ":" + path);
    }

    public synchronized void notifyFileChanged(int action, String path) {
        events.addElement("file" + action + ":" + path);
    }

    public synchronized void notifyAttributesChanged(String path, boolean isDir) {
        events.addElement("attributes:" + path);
    }

    public synchronized void notifyFileSizeChanged(String path) {
        events.addElement("size:" + path);
    }

    public synchronized void notifyLastAccessTimeChanged(String path, boolean isDir) {
        events.addElement("access:" + path);
    }

    public synchronized void notifyLastWriteTimeChanged(String path, boolean isDir) {
        events.addElement("write:" + path);
    }

    /** The events collected so far; the list is emptied. */
    public synchronized Vector takeEvents() {
        Vector v = events;
        events = new Vector();
        return v;
    }
}
