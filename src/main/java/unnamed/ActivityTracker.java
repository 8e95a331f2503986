/*
 * Keeps a last-seen time for each tunnel id and disconnects any id that has been idle for more
 * than twenty minutes, through the tunnel manager. touch adds or refreshes an entry and makes sure
 * a sweep thread is running. run calls expireStale every 1.6 seconds while the tracker is active
 * and holds entries, then clears the running flag so the next touch starts a new thread. The entry
 * list and both flags are read and written under the object's monitor. stop only takes effect at
 * the sweep thread's next loop check.
 */
package unnamed;

import java.util.Vector;

public class ActivityTracker implements Runnable {
    private Vector entries = null;
    private TunnelManagerImpl expiryHandler = null;
    private boolean active = true;
    private boolean threadRunning = false;
    /**
     * 1,200,000 ms is 20 minutes, the idle time after which an entry is expired.
     */
    private static final int EXPIRY_MS = 1200000;

    public ActivityTracker(TunnelManagerImpl handler) {
        this.entries = new Vector();
        this.expiryHandler = handler;
        this.active = true;
        this.threadRunning = false;
    }

    public void stop() {
        this.setActive(false);
    }

    /**
     * An existing id has its lastSeen refreshed, so expiry counts from the most recent touch.
     */
    public synchronized void touch(long tunnelId) {
        for(int entryNum = 0; entryNum < this.entries.size(); ++entryNum) {
            ActivityEntry entry = (ActivityEntry)this.entries.elementAt(entryNum);
            if(ActivityTracker.ActivityEntry.getId(entry) == tunnelId) {
                entry.lastSeen = System.currentTimeMillis();
                this.ensureThread();
                return;
            }
        }

        // New ids are appended with lastSeen set to now. An id never gets a second entry, because
        // the loop above returns first when it finds a match.
        this.entries.addElement(new ActivityEntry(tunnelId));
        this.ensureThread();
    }

    /**
     * Drops the first entry with this id without calling disconnect. An id that is not in the list
     * is ignored.
     */
    public synchronized void remove(long tunnelId) {
        for(int i = 0; i < this.entries.size(); ++i) {
            if(ActivityEntry.getId((ActivityEntry)this.entries.elementAt(i)) == tunnelId) {
                this.entries.removeElementAt(i);
                return;
            }
        }

    }

    private synchronized int size() {
        return this.entries.size();
    }

    private synchronized void expireStale() {
        ActivityEntry entry = null;
        long now = System.currentTimeMillis();

        for(int i = 0; i < this.entries.size(); ++i) {
            entry = (ActivityEntry)this.entries.elementAt(i);
            // The comparison is strict, so an entry that is exactly 20 minutes old survives until
            // the next sweep.
            if(now - ActivityTracker.ActivityEntry.getLastSeen(entry) > EXPIRY_MS) {
                try {
                    // Any failure in disconnect is swallowed, so the entry is still removed and
                    // the remaining entries are still checked.
                    this.expiryHandler.disconnect(ActivityEntry.getId(entry));
                } catch (Throwable ignored) {
                    ;
                }

                this.entries.removeElementAt(i);
                // Stepping i back after removeElementAt keeps the element that shifted into slot i
                // from being skipped.
                --i;
            }
        }

    }

    private synchronized boolean isActive() {
        return this.active;
    }

    private synchronized void setActive(boolean active) {
        this.active = active;
    }

    private synchronized boolean isThreadRunning() {
        return this.threadRunning;
    }

    private synchronized void setThreadRunning(boolean running) {
        this.threadRunning = running;
    }

    /**
     * The check and the set happen under the same lock, so concurrent touches start only one sweep
     * thread while the flag is set.
     */
    private synchronized void ensureThread() {
        if(!this.isThreadRunning()) {
            this.setThreadRunning(true);
            new Thread(this).start();
        }

    }

    public void run() {
        // The loop ends once the list is empty, so no thread keeps sleeping when there is nothing
        // to expire.
        while(this.isActive() && this.size() != 0) {
            this.expireStale();

            try {
                Thread.sleep(1600L);
            } catch (Throwable ignored) {
                ;
            }
        }

        // Resetting the flag lets a later ensureThread call start a fresh sweep thread.
        this.setThreadRunning(false);
    }

    private class ActivityEntry {
        private long id;
        private long lastSeen;

        private ActivityEntry(long id) {
            this.id = -1L;
            this.lastSeen = -1L;
            this.id = id;
            this.lastSeen = System.currentTimeMillis();
        }

        public static long getId(ActivityEntry entry) {
            return entry.id;
        }

        public static long getLastSeen(ActivityEntry entry) {
            return entry.lastSeen;
        }
    }
}
