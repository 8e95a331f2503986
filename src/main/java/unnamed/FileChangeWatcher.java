/*
 * Singleton that polls watched local files every two seconds through TimerManager and re-uploads a
 * file's WebDisk entry when its local copy changes. watch records a WebDiskFileInfo with its local
 * path, its current checksum and its modification time. run compares modification times first and
 * computes a checksum only when the time differs. When only the time changed, run just records the
 * new time. A failed upload shows an error dialog. Entries are matched by object identity, and the
 * shown code never removes them.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

public class FileChangeWatcher implements Runnable {
    private static final int POLL_INTERVAL_MS = 2000;
    private static FileChangeWatcher instance;
    private Vector watched;

    public static synchronized FileChangeWatcher getInstance() {
        if(instance == null) {
            instance = new FileChangeWatcher();
        }

        return instance;
    }

    private FileChangeWatcher() {
        this.watched = new Vector(10);
        // Scheduling happens in the private constructor, so the first getInstance call starts the
        // polling.
        TimerManager.getInstance().scheduleDelayed(this, POLL_INTERVAL_MS, POLL_INTERVAL_MS);
    }

    public String getWatchedPath(WebDiskFileInfo file) {
        WatchedFile watchedFile;
        return (watchedFile = this.findWatched(file)) == null?null:watchedFile.path;
    }

    /**
     * Returns true only when the file was newly added. A repeat call for the same object keeps the
     * original path and returns false.
     */
    public boolean watch(WebDiskFileInfo file, String path) {
        boolean watched;
        if((watched = this.findWatched(file) == null)) {
            this.watched.add(new WatchedFile(file, path));
        }

        return watched;
    }

    private WatchedFile findWatched(WebDiskFileInfo file) {
        for(int i = 0; i < this.watched.size(); ++i) {
            WatchedFile watchedFile;
            // Matching uses ==, so a different WebDiskFileInfo object for the same remote file
            // counts as a separate entry.
            if((watchedFile = (WatchedFile)this.watched.elementAt(i)).file == file) {
                return watchedFile;
            }
        }

        return null;
    }

    public void run() {
        for(int i = 0; i < this.watched.size(); ++i) {
            WatchedFile watchedFile = (WatchedFile)this.watched.elementAt(i);
            long lastModified;
            if((lastModified = watchedFile.readLastModified()) != watchedFile.lastModified) {
                long hash;
                if((hash = watchedFile.computeHash()) != watchedFile.hash) {
                    System.out.println((new StringBuffer()).append("Change Detected: ").append(watchedFile.file.getPath()).append(" oldHash=").append(watchedFile.hash).append(" newHash=").append(hash).toString());
                    // The time and hash are stored before the upload, so a failed upload is not
                    // retried on later polls unless the file changes again.
                    watchedFile.lastModified = lastModified;
                    watchedFile.hash = hash;
                    if(!watchedFile.file.upload(watchedFile.path)) {
                        Dialogs.showTitledMessage(null, new ResolvedName(UiStrings.getFormattedString(UiStrings.uploadManagerCouldNotSave,"FILE_NAME", watchedFile.file.getName())), UiStrings.error, 2);
                    }
                } else {
                    // The timestamp moved but the checksum did not, so only the time is updated
                    // and nothing is uploaded.
                    watchedFile.lastModified = lastModified;
                }
            }
        }

    }

    class WatchedFile {
        public WebDiskFileInfo file;
        public String path;
        public long lastModified;
        public long hash;

        public WatchedFile(WebDiskFileInfo file, String path) {
            this.file = file;
            this.path = path;
            this.hash = this.computeHash();
            this.lastModified = this.readLastModified();
        }

        public long computeHash() {
            return FileProtocol.computeChecksum(new File(this.path));
        }

        public long readLastModified() {
            return (new File(this.path)).lastModified();
        }
    }
}
