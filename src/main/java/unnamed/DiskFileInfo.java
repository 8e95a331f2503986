/*
 * Mutable description of one disk file, written and read field by field by DiskDataMessages.
 */
package unnamed;

public class DiskFileInfo {
    public int fileId = Integer.MIN_VALUE;
    public int type = Integer.MIN_VALUE;
    public int size = Integer.MIN_VALUE;
    public long lastModified = Long.MIN_VALUE;

    public boolean isDirectory = false;
    public boolean isHidden = false;
    public byte[] hash = null;
}
