/*
 * Callback contract for reporting per-file byte progress, closing the display and checking for
 * cancellation.
 */
package unnamed;

public interface ProgressListener2 {
    void updateProgress(WebDiskFileInfo file, long bytesDone);

    void close();

    boolean isCanceled();
}
