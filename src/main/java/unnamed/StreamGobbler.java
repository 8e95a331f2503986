package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process's output stream on its own thread, so that the process never blocks on a full
 * pipe, and keeps what it read.
 */
public class StreamGobbler implements Runnable {
    private String name;
    private InputStream in;
    private StringBuffer output = new StringBuffer();
    private Thread thread;

    public StreamGobbler(String name, InputStream in) {
        this.name = name;
        this.in = in;
    }

    public void startReading() {
        thread = new Thread(this, "StreamGobbler " + name);
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        try {
            InputStreamReader reader = new InputStreamReader(in);
            char[] buf = new char[1024];
            int n;
            while ((n = reader.read(buf)) != -1) {
                synchronized (output) {
                    output.append(buf, 0, n);
                }
            }
        } catch (Exception e) {
            System.out.println("StreamGobbler " + name + ": " + e);
        }
    }

    /** Waits up to the timeout for the stream to end, and returns what was read by then. */
    public String waitForOutput(int timeoutMillis) throws InterruptedException {
        thread.join(Math.max(1, timeoutMillis));
        synchronized (output) {
            return output.toString();
        }
    }
}
