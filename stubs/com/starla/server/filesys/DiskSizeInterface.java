// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

import java.io.IOException;

/** A disk interface that reports its own size. */
public interface DiskSizeInterface {

    public void getDiskInformation(DiskDeviceContext ctx, SrvDiskInfo info) throws IOException;
}
