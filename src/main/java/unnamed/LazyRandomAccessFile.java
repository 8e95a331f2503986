/*
 * Gives random access to an existing file while keeping the underlying RandomAccessFile open only
 * while it is in use. Each public I/O call takes a fresh token, opens the file through acquire if
 * it is closed, performs one operation and releases the token, which stamps the last-use time. A
 * background thread, started by the first open, checks every two seconds. Once no tokens are
 * outstanding and ten seconds have passed since the last release, it closes the file and exits;
 * the next call reopens the file and starts a new thread.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class LazyRandomAccessFile implements Runnable {
    private File file = null;
    private String mode = "r";
    /**
     * Tokens of calls currently using the file; a non-empty list keeps the idle thread from
     * closing it.
     */
    private Vector tokens = null;
    private int counter = 0;
    private RandomAccessFile raf = null;
    /**
     * Ten seconds of no use, measured from lastUsed, before the thread may close the file.
     */
    private static final int IDLE_TIMEOUT_MS = (1000 * 10);
    private long lastUsed = 0;
    private boolean threadStarted = false;
    private boolean running = false;

    /**
     * Only checks that the file exists; nothing is opened until the first I/O call.
     */
    public LazyRandomAccessFile(File f,
        String mode)
        throws FileNotFoundException {
        if (!f.exists()) {
            throw new FileNotFoundException("Can not fine file !!!888");
        }

        this.file = f;
        this.mode = mode;

        tokens = new Vector(2, 2);
        running = true;
    }

    /**
     * Stops the idle thread at its next check and closes the file at once if it is open; a later
     * I/O call would still reopen it through acquire.
     */
    public void close() {
        setRunning(false);

        if (raf == null) {
            return;
        }

        RandomAccessFile ra = raf;
        raf = null;

        if (ra != null) {
            try {
                ra.close();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        tokens.removeAllElements();
    }

    /**
     * Counts up and wraps back to 0 past Integer.MAX_VALUE - 1000, so the counter never overflows.
     */
    private synchronized int nextToken() {
        counter++;

        if (counter > Integer.MAX_VALUE - 1000) {
            counter = 0;
        }

        return counter;
    }

    /**
     * The token is recorded before the open is tried, so a failed open still leaves it listed;
     * each caller releases it in every case.
     */
    private synchronized RandomAccessFile acquire(int token)
        throws IOException {
        tokens.addElement(new Integer(token));

        // While the file is open it is shared by all callers; otherwise it is reopened in the
        // stored mode at offset 0, so a position set by seek2 does not survive an idle close.
        if (raf != null) {
            return raf;
        }

        // reopen after the idle thread closed the file
        raf = new RandomAccessFile(file, mode);

        // The flag keeps a second thread from starting while one is still running; run clears it
        // when it exits.
        if (!threadStarted) {
            threadStarted = true;
            new Thread(this, "AppRandomAccessFile").start();
        }

        return raf;
    }

    private synchronized boolean isRunning() {
        return running;
    }

    private synchronized void setRunning(boolean v) {
        running = v;
    }

    private synchronized void setThreadStarted(boolean v) {
        threadStarted = v;
    }

    /**
     * Removes every copy of the token and stamps lastUsed, so the idle period counts from the end
     * of the most recent call.
     */
    private synchronized void release(int token) {
        for (int i = 0; i < tokens.size(); i++) {
            if (((Integer) tokens.elementAt(i)).intValue() == token) {
                tokens.removeElementAt(i);
                i--;
            }
        }

        lastUsed = System.currentTimeMillis();
    }

    /**
     * Returns true when the thread should stop: either the file is already closed, or it had no
     * tokens and at least IDLE_TIMEOUT_MS had passed since lastUsed, in which case it is closed
     * here. With lastUsed at t, a check at t + 9000 keeps the file open and one at t + 10000
     * closes it.
     */
    private synchronized boolean closeIfIdle() {
        if (raf == null) {
            tokens.removeAllElements();

            return true;
        }

        if (tokens.size() > 0) {
            return false;
        }

        if ((System.currentTimeMillis() - lastUsed) < IDLE_TIMEOUT_MS) {
            return false;
        }

        try {
            raf.close();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        raf = null;

        return true;
    }

    /**
     * With two-second sleeps, the file closes between 10 and about 12 seconds after the last
     * release; exceptions, an interrupt included, are swallowed and the loop goes on.
     */
    public void run() {
        setThreadStarted(true);

        Thread ct = Thread.currentThread();

        while (isRunning()) {
            try {
                Thread.sleep(2000);

                if (isRunning()) {
                    if (closeIfIdle()) {
                        break;
                    }
                }
            } catch (Throwable ex) {
            }
        }

        setThreadStarted(false);
    }

    /**
     * Every public I/O method follows this pattern: take a token, run one RandomAccessFile call
     * through acquire, release the token even on failure, then print any error and rethrow it as a
     * new IOException.
     */
    public long getFilePointer2()
        throws IOException {
        long pos = 0;

        boolean failed = false;
        int token = nextToken();

        try {
            pos = acquire(token).getFilePointer();
        } catch (Throwable ex) {
            failed = true;

            ex.printStackTrace();
        }

        release(token);

        if (failed) {
            throw new IOException("Error in getting pointer @");
        }

        return pos;
    }

    public void seek2(long pos)
        throws IOException {
        boolean failed = false;
        int token = nextToken();

        try {
            acquire(token).seek(pos);
        } catch (Throwable ex) {
            failed = true;

            ex.printStackTrace();
        }

        release(token);

        if (failed) {
            throw new IOException("Error in seek random file");
        }
    }

    public long length2()
        throws IOException {
        long pos = 0;

        boolean failed = false;
        int token = nextToken();

        try {
            pos = acquire(token).length();
        } catch (Throwable ex) {
            failed = true;

            ex.printStackTrace();
        }

        release(token);

        if (failed) {
            throw new IOException("Error in getting length @");
        }

        return pos;
    }

    public void setLength2(long size)
        throws IOException {
        boolean failed = false;
        int token = nextToken();

        try {
            acquire(token).setLength(size);
        } catch (Throwable ex) {
            failed = true;

            ex.printStackTrace();
        }

        release(token);

        if (failed) {
            throw new IOException("Error in setting length @");
        }
    }

    /**
     * Returns the count from RandomAccessFile.read, which is -1 at end of file.
     */
    public int read2(byte[] b,
        int off,
        int len)
        throws IOException {
        int size = -1;
        boolean failed = false;
        int token = nextToken();

        try {
            size = acquire(token).read(b, off, len);
        } catch (Throwable ex) {
            failed = true;

            ex.printStackTrace();
        }

        release(token);

        if (failed) {
            throw new IOException("Error in reading random file @");
        }

        return size;
    }

    public void write2(byte[] b,
        int off,
        int len)
        throws IOException {
        boolean failed = false;
        int token = nextToken();

        try {
            acquire(token).write(b, off, len);
        } catch (Throwable ex) {
            failed = true;

            ex.printStackTrace();
        }

        release(token);

        if (failed) {
            throw new IOException("Error in writing random file @");
        }
    }

    /**
     * Forces written data to the storage device through the file descriptor.
     */
    public void sync2()
        throws IOException {
        boolean failed = false;
        int token = nextToken();

        try {
            acquire(token).getFD().sync();
        } catch (Throwable ex) {
            failed = true;

            ex.printStackTrace();
        }

        release(token);

        if (failed) {
            throw new IOException("Error in flush random file @");
        }
    }
}
