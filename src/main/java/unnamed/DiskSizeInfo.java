package unnamed;

import java.io.File;

/** The free and total size of the disk that holds a path, in bytes. */
public class DiskSizeInfo {
    public long freeBytes;
    public long totalBytes;

    public static DiskSizeInfo forPath(String path) {
        DiskSizeInfo info = new DiskSizeInfo();
        File file = new File(path);
        info.freeBytes = file.getUsableSpace();
        info.totalBytes = file.getTotalSpace();
        return info;
    }
}
