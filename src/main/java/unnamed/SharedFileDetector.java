package unnamed;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Base detector that finds no shared mark; the hooks do nothing and are meant to be overridden.
 */
public class SharedFileDetector {

    public SharedFileDetector() {
    }

    public void onFileVisited(File file) {
        // no-op by default
    }

    public void onBlockRead(byte[] buf, int offset, int size, long fileSize, long remaining) {
        // no-op by default
    }

    public boolean hasSharedMark(RandomAccessFile raf) throws Exception {
        return(false);
    }
}
