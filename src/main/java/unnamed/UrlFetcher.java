/*
 * Downloads a URL's contents either into memory or into a file, under an overall timeout, an idle
 * timeout and a minimum-speed limit. The public fetch methods set the mode and call fetch, which
 * passes this object as a Runnable to TimerManager and then polls until run reports finished,
 * reads stall, or the deadline passes. run opens the connection and may send a cookie and a
 * form-encoded POST body. It then copies the response through a fixed buffer into output and
 * updates finished, success, elapsedMillis and lastReadTime, which fetch reads from the waiting
 * thread. The static helpers each build a one-off fetcher whose timeout is Integer.MAX_VALUE.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlFetcher implements Runnable {
    // Parameters
    private static final int DEFAULT_BUFFER_SIZE = 16 * 1024;

    /**
     * Marks a length or timestamp as not known; the code compares it with getContentLength()
     * results and with lastReadTime.
     */
    public static final int UNKNOWN = -1;

    private int bufferSize = DEFAULT_BUFFER_SIZE;

    private long timeoutMillis = Integer.MAX_VALUE;

    /**
     * Used with the per-read elapsed time in run: in kbit/s, this equals bits per millisecond.
     */
    private int minSpeed = 1; // Min download speed (kbit/s)

    /**
     * The speed check in run is skipped until this many milliseconds have passed since the
     * connection was opened.
     */
    private int slowTransferTimeout = Integer.MAX_VALUE; // Elapsed time (ms) after which the speed is checked

    /**
     * Enforced by fetch through isStalled, not by run, so only the waiting caller gives up after
     * this much idle time.
     */
    private int idleTimeoutMillis = 120 * 1000; // if no data is flowing in for

    // this
    // amount of time, then timeout.
    private long lastReadTime = UNKNOWN;

    private static final int MODE_BYTES = 1;

    private static final int MODE_FILE = 2;

    private int mode;

    private String url;

    private String cookie = null;

    private String postData = null;

    // Status
    private boolean finished;

    private boolean success;

    private int elapsedMillis = UNKNOWN;

    // Results
    private File targetFile;

    /**
     * Created by run for each fetch: a ByteArrayOutputStream in MODE_BYTES, otherwise a
     * FileOutputStream on targetFile.
     */
    private OutputStream output = null;

    private ProgressListener progressListener = null;

    // ---------------------
    // Statics
    // ---------------------
    public static String fetchString(String url) {
        // new String(bytes) decodes with the platform default charset; null means the fetch failed
        // or did not finish in time.
        byte[] bytes = new UrlFetcher(url, Integer.MAX_VALUE).fetchBytes();
        if (bytes == null) {
            return null;
        } else {
            return new String(bytes);
        }
    }

    public static byte[] fetchBytes(String url) {
        return new UrlFetcher(url, Integer.MAX_VALUE).fetchBytes();
    }

    public static byte[] fetchBytesWithPost(String url, String postData) {
        UrlFetcher fetcher = new UrlFetcher(url, Integer.MAX_VALUE);
        fetcher.setPostData(postData);
        return fetcher.fetchBytes();
    }

    public static byte[] fetchBytesWithTimeout(String url, int timeoutMillis) {
        UrlFetcher fetcher = new UrlFetcher(url, Integer.MAX_VALUE);
        fetcher.setTimeoutMillis(timeoutMillis);
        return fetcher.fetchBytes(); 
    }

    public static byte[] fetchBytesWithListener(String url,
            ProgressListener listener) {
        UrlFetcher fetcher = new UrlFetcher(url, Integer.MAX_VALUE);
        fetcher.setListener(listener);
        return fetcher.fetchBytes();
    }

    public static byte[] fetchBytesWithSpeedLimit(String url,
            ProgressListener listener, int minSpeed, int slowTransferTimeout) {
        UrlFetcher fetcher = new UrlFetcher(url, Integer.MAX_VALUE);
        fetcher.setListener(listener);
        fetcher.setSpeedLimit(minSpeed, slowTransferTimeout);
        return fetcher.fetchBytes();
    }

    public static boolean downloadToFileWithSpeedLimit(String url, File file,
            ProgressListener listener, int minSpeed, int slowTransferTimeout) {
        UrlFetcher fetcher = new UrlFetcher(url, Integer.MAX_VALUE);
        fetcher.setListener(listener);
        fetcher.setSpeedLimit(minSpeed, slowTransferTimeout);
        return fetcher.downloadToFile(file);
    }

    public static boolean downloadToFile(String url, File file) {
        UrlFetcher fetcher = new UrlFetcher(url, Integer.MAX_VALUE);
        return fetcher.downloadToFile(file);
    }

    // --------------------
    // Instance methods
    // --------------------

    public UrlFetcher(String url, int timeoutMillis) {
        // The int is widened into the long field, so the fetch deadline computed later does not
        // overflow even for Integer.MAX_VALUE.
        setTimeoutMillis(timeoutMillis);
        this.url = url;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setSpeedLimit(int minSpeed, int slowTransferTimeout) {
        this.minSpeed = minSpeed;
        this.slowTransferTimeout = slowTransferTimeout;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public int getElapsedMillis() {
        return elapsedMillis;
    }

    public boolean downloadToFile(File target) {
        // The mode must be set before fetch, because run reads it to choose the file stream.
        mode = UrlFetcher.MODE_FILE;
        targetFile = target;
        fetch();
        return success;
    }

    public byte[] fetchBytes() {
        mode = UrlFetcher.MODE_BYTES;
        fetch();
        // If fetch returned on stall or timeout, success is still false, so null is returned
        // instead of partial data.
        if (!success) {
            return null;
        } else {
            // The cast holds because mode was just set to MODE_BYTES. ByteArrayOutputStream keeps
            // its data after run closes it.
            return ((ByteArrayOutputStream) output).toByteArray();
        }
    }

    public String fetchString() {
        byte[] data = fetchBytes();

        return data == null ? null : new String(data);
    }

    private void fetch() {
        // These flags are cleared before scheduling, so a value left over from an earlier fetch
        // cannot end the wait early.
        finished = false;
        success = false;
        elapsedMillis = UNKNOWN;
        TimerManager.getInstance().schedule(this);

        // If the thread stalls, it won't be affected by a long timeout.
        long endTime = System.currentTimeMillis() + timeoutMillis;
        // The loop checks again after each ThreadUtil.sleep(50), so the caller may wait up to
        // about 50 ms past the real end.
        while (!finished && !isStalled()
                && System.currentTimeMillis() < endTime) {
            ThreadUtil.sleep(50);
        }
    }

    private boolean isStalled() {
        // Before the first read, getIdleMillis returns -1, so a slow connect or request never
        // counts as stalled.
        return getIdleMillis() > idleTimeoutMillis;
    }

    private long getIdleMillis() {
        return lastReadTime == UNKNOWN ? UNKNOWN : System.currentTimeMillis()
                - lastReadTime;
    }

    @Override
    public void run() {
        // The buffer size is fixed when run starts, so setBufferSize only affects fetches
        // scheduled after the call.
        byte[] buffer = new byte[bufferSize];
        int index = 0;
        InputStream input = null;
        try {
            URLConnection conn = openConnection(url);
            // Timing starts after the connection object is made; the elapsed time and both speed
            // checks are measured from here.
            long startTime = System.currentTimeMillis();

            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (postData != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream body = conn.getOutputStream();
                body.write(postData.getBytes());
                body.close();
            }

            int contentLength = conn.getContentLength();
            System.out
                    .println("UrlContentsFetcher: Read starting. contentLength="
                            + contentLength + " url=" + openConnection(url));
            if (progressListener != null) {
                progressListener.onStart(contentLength);
            }

            if (mode == UrlFetcher.MODE_BYTES) {
                // could be problematic if we try to fetch more than 2G
                int size = contentLength == UNKNOWN ? bufferSize
                        : contentLength;
                output = new ByteArrayOutputStream(size);
            } else {
                output = new FileOutputStream(targetFile, false);
            }

            // The value is cut at the first ';', for example "id=abc; Path=/" becomes "id=abc".
            // This lets a later fetch on the same object send it back through the Cookie header.
            String resetCookie = conn.getHeaderField("Set-Cookie");
            if (resetCookie != null) {
                cookie = resetCookie;
                int index2 = this.cookie.indexOf(";");
                if (index2 >= 0) {
                    cookie = cookie.substring(0, index2);
                }
            }
            input = conn.getInputStream();

            // With a known length, reading stops once that many bytes arrive. Otherwise it runs
            // until read returns 0 or -1.
            while (contentLength == UNKNOWN || index < contentLength) {
                lastReadTime = System.currentTimeMillis();

                int len = input.read(buffer, 0, bufferSize);
                if (len <= 0) {
                    break;
                } else {
                    output.write(buffer, 0, len);
                    index += len;
                    if (progressListener != null) {
                        progressListener.onProgress(index);
                    }
                    elapsedMillis = (int) (System.currentTimeMillis() - startTime);
                    // index*8 is bits received and elapsedMillis*minSpeed is the bits required.
                    // With minSpeed 1 and 10000 ms elapsed, fewer than 1250 bytes fails the check.
                    if (elapsedMillis > slowTransferTimeout
                            && index * 8 < elapsedMillis * minSpeed) {
                        throw new Exception(
                                "UrlContentsFetcher: Read failed due to slow transfer: index="
                                        + index + " dt=" + elapsedMillis
                                        + " url=" + openConnection(url));
                    }
                    // These checks run only after each read returns, so a single blocking read is
                    // limited only by the idle check in fetch.
                    if (elapsedMillis > timeoutMillis) {
                        throw new Exception(
                                "UrlContentsFetcher: Read failed due to timeout. timeout="
                                        + timeoutMillis + " url="
                                        + openConnection(url));
                    }
                }
            }
            // A stream that ends early with a declared length is treated as a failure, so a
            // truncated body is never reported as success.
            if (contentLength != UNKNOWN && index < contentLength) {
                throw new Exception(
                        "UrlContentsFetcher: Read failed before contentLength reached. contentLength="
                                + contentLength + " index=" + index + " url="
                                + openConnection(url));
            }
            input.close();
            output.flush();
            elapsedMillis = (int) (System.currentTimeMillis() - startTime);
            System.out
                    .println("UrlContentsFetcher: Read finished. finalLength="
                            + index + " url=" + openConnection(url));
            if (progressListener != null) {
                progressListener.onFinish();
            }
            success = true;
            // success is set before finished, so once the polling loop sees finished, success is
            // already true.
            finished = true;
            lastReadTime = UNKNOWN;
        } catch (Exception ex) {
            System.out.println("Download" + ex);
            finished = true;
            success = false;
            lastReadTime = UNKNOWN;
        } finally {
            // Each stream is closed in its own try, so a failure closing input still lets output,
            // and so the target file, be closed.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void printHeaders(URLConnection conn) {
        // Walks header indexes upward and stops at the first index whose key is null.
        for (int index = 0; true; index++) {
            String key = conn.getHeaderFieldKey(index);
            if (key == null) {
                break;
            } else {
                String value = conn.getHeaderField(index);
                System.out.println("Header " + key + " = " + value);
            }
        }
    }

    public static URLConnection openConnection(String url) throws Exception {
        URLConnection conn = new URL(url).openConnection();
        // Caching is turned off and output is off by default; run turns output back on only when
        // it has a POST body to send.
        conn.setUseCaches(false);
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setRequestProperty("Accept-Language", "en-us;q=0.5");
        return conn;
    }

    public static String truncateAfterPassword(String msg) {
        String pattern = "password=";
        int index = StringUtil.indexOfIgnoreCase(msg, pattern, 0);
        if (index != -1) {
            // Keeps the text up to and including the match and drops the rest, for example
            // "a?password=xyz&b=1" becomes "a?password=".
            msg = msg.substring(0, index + pattern.length());
        }
        return msg;
    }

    public static void main(String[] args) {
        // Fetches once with a 15 second timeout and prints the body, or "null" if the fetch
        // failed.
        String result = new UrlFetcher("http://192.168.100.182/mio_update_share.pl",
                15000).fetchString();
        System.out.println("Got result: " + result);
    }

}
