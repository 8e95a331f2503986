/*
 * Base detector whose hooks do nothing and whose hasSharedMark answers false; subclasses override
 * them, and check drives the hooks over a whole file.
 */
package unnamed;

import java.io.File;
import java.io.RandomAccessFile;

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

    /**
     * Runs the hooks over a file: onFileVisited, then onBlockRead for each block read from it.
     */
    public void check(File file) throws Exception {
        onFileVisited(file);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long fileSize = raf.length();
            long remaining = fileSize;
            byte[] buf = new byte[65536];
            while (remaining > 0) {
                // Each read asks for at most 64 KiB and never past the length: a 150000-byte file
                // gives blocks of 65536, 65536 and 18928 with remaining 84464, 18928 and 0; an
                // empty file reaches only onFileVisited.
                int size = raf.read(buf, 0, (int) Math.min(buf.length, remaining));
                if (size <= 0)
                    break;
                remaining -= size;
                onBlockRead(buf, 0, size, fileSize, remaining);
            }
        } finally {
            raf.close();
        }
    }
}
