// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.util;

import java.util.Vector;

/** The settings of a share's configuration. */
public class NameValueList {

    private Vector items = new Vector();

    public void addItem(NameValue item) {
        items.addElement(item);
    }

    /** The first item with the name, ignoring case; null if none. */
    public NameValue findItem(String name) {
        for (int i = 0; i < items.size(); i++) {
            NameValue nv = (NameValue) items.elementAt(i);
            if (nv.getName().equalsIgnoreCase(name))
                return nv;
        }
        return null;
    }
}
