/*
 * Wraps a native change-notification library behind a lazily created singleton and relays queued
 * change events to registered EventReporter listeners. getInstance loads the library, records
 * whether the native side is supported, then opens it; every watch method afterwards is skipped
 * when the library is unsupported, and skipped entirely until loading has finished. Events enter
 * through queueEvent, which schedules this object once with TimerManager; run then drains the
 * queue in arrival order and hands each event to dispatchEvent. shutdown closes the native side
 * and clears the singleton, so the next getInstance loads and opens it afresh.
 */
package unnamed;

import java.util.Vector;

import lorlelin.nativeCode.ChangeNotifyNative;
import lorlelin.webTop.client.apps.TheApp;

/**
 * Singleton
 */

public class ChangeNotifier implements java.lang.Runnable {

    /**
     * Shared singleton, created inside the synchronized getInstance and cleared by shutdown; run
     * also stops draining once it becomes null.
     */
    private static ChangeNotifier instance = null;
    /**
     * Stays false on NAS or when loading or the support check throws, and in that case every
     * native call below is skipped.
     */
    private static boolean supported = false;
    /**
     * Set only after open has run, so the watch methods do nothing before initialization completes
     * or after shutdown.
     */
    private static boolean loaded = false;
    /**
     * True only while shutdown is closing the native side, which lets other code ask isStopping
     * during that window.
     */
    private static boolean stopping = false;
    private Vector listeners = new Vector(10, 10);
    /**
     * Queue of events waiting to be dispatched; additions and removals lock on this vector itself,
     * apart from the lock on this object.
     */
    public Vector pendingEvents = new Vector(10, 10);
    /**
     * True when no drain run is scheduled; queueEvent clears it before scheduling, and run sets it
     * again when it exits.
     */
    private boolean threadIdle = true;

    /**
     * One queued notification: type picks the listener method, and newPath is used only by type 3.
     */
    private class NotifyEvent {
        public int type;
        public String path;
        public String newPath;
        public NotifyEvent(int type, String path, String newPath) {
            this.type = type;
            this.path = path;
            this.newPath = newPath;
        }
    }

    /**
     * The whole first-time setup runs under the class lock, so concurrent first callers still load
     * and open the library only once.
     */
    public static synchronized ChangeNotifier getInstance() {
        if (instance == null) {
            System.out.println("Change Notify: Load library");
            try {
                if (TheApp.isNAS()) {
                    new CServerThread();

                    // never supported on NAS
                    supported = false;
                } else {
                    // A missing library raises UnsatisfiedLinkError, an Error rather than an
                    // Exception, which is why both catch blocks below are needed.
                    System.loadLibrary("ChangeNotifyDll");                    
                    supported = ChangeNotifyNative.isSupported();
                }                
            } catch (Exception e) {
                System.out.println("ERROR: CAUGHT EXCEPTION: ChangeNotify:getChangeNotify " + e);
                e.printStackTrace();
            } catch (Error err) {
                System.out.println("ERROR: CAUGHT ERROR: ChangeNotify:getChangeNotify " + err);
                err.printStackTrace();
            }
            // Reached even after a caught failure, so callers always get an instance; with
            // supported false it only queues and dispatches events.
            instance = new ChangeNotifier();
            instance.open();
            loaded = true;
        }
        return instance;
    }

    public static boolean isStopping() {
        return stopping;
    }

    public static synchronized void shutdown() {
        // Raised before close so isStopping reports true while the native side is shutting down,
        // and lowered afterwards.
        stopping = true;
        if (instance != null) {
            instance.close();
            // Clearing instance also ends any running drain loop, whose condition checks it.
            instance = null;
            loaded = false;
        }
        stopping = false;
    }

    private ChangeNotifier() {
    }

    public boolean isSupported() {
        System.out.println("Change Notify: Is supported");
        return supported;
    }

    private void open() {
        System.out.println("Change Notify: OPENING AND STARTING");
        if (supported) {
            ChangeNotifyNative.open();
        }
    }

    private void close() {
        System.out.println("Change Notify: STOPPING AND CLOSING");
        if (supported) {
            System.out.println("Change Notify: STOPPING AND CLOSING2");
            ChangeNotifyNative.close();
            System.out.println("Change Notify: STOPPING AND CLOSING3");
        }
    }

    public void setIgnorePath(String path) {
        // No-op when the native library is unsupported.
        if (!supported) {
            return;
        }
        ChangeNotifyNative.setIgnorePath(path);
    }

    public void addListener(EventReporter lis) {
        System.out.println("Change Notify: Adding Listener");
        listeners.addElement(lis);
    }

    public void removeListener(EventReporter lis) {
        System.out.println("Change Notify: Remove listener");
        listeners.removeElement(lis);
    }

    public int addWatchedTree(String s) {
        // Returns -1 without touching the native side until getInstance has finished setup.
        if (!loaded) {
            return -1;
        }

        System.out.println("Change Notify: Adding watched tree " + s);
        int result = -1;
        if (supported) {
            ChangeNotifyNative.addWatchedTree(s);
        }
        return result;
    }

    public void removeWatchedTree(String s, boolean recursive) {
        // Same guard as addWatchedTree: nothing happens before setup or after shutdown.
        if (!loaded) {
            return;
        }

        System.out.println("Change Notify: remove tree " + s);
        if (supported) {
            ChangeNotifyNative.removeWatchedTreeName(s, recursive);
        }
    }

    public void removeWatchedTreeByIndex(int i, boolean recursive) {
        if (!loaded) {
            return;
        }

        System.out.println("Change Notify: remove tree " + i);
        if (supported) {
            ChangeNotifyNative.removeWatchedTreeIndex(i, recursive);
        }
    }

    public void removeAllWatchedTrees(boolean recursive) {
        if (!loaded) {
            return;
        }

        System.out.println("Change Notify: remove all trees");

        if (supported) {
            ChangeNotifyNative.removeAllWatchedTrees(recursive);
        }
    }

    /**
     * Synchronized on this object so the threadIdle test and the scheduling happen together; at
     * most one drain run is scheduled until that run exits.
     */
    public synchronized void queueEvent(int type, String path, String newPath) {
        synchronized (pendingEvents) {
            pendingEvents.addElement(new NotifyEvent(type, path, newPath));
        }
        if (threadIdle) {
            threadIdle = false;
            TimerManager.getInstance().schedule(this);
        }
    }

    public void run() {
        int       currentEvent = 0;
        long      lastEventTime = System.currentTimeMillis();

        // drain pending events until idle for one second
        while ((System.currentTimeMillis() - lastEventTime) < 1000 && instance != null) {
            // Loop keeps draining until a full second passes with no event, polling every 100 ms;
            // for example, events at 0 ms and 600 ms keep it alive until about 1600 ms.
            if (pendingEvents.size() > 0) {
                NotifyEvent event = null;
                synchronized (pendingEvents) {
                    // currentEvent stays 0, so the oldest event is always taken from the head and
                    // events are dispatched in arrival order.
                    event = (NotifyEvent)pendingEvents.elementAt(currentEvent);
                    pendingEvents.removeElementAt(currentEvent);
                }

                dispatchEvent(event);
                lastEventTime = System.currentTimeMillis();
            } else {
                ThreadUtil.sleep(100);
            }
        }
        // Marks the drain finished so the next queueEvent schedules a new run.
        threadIdle = true;
    }

    /**
     * Calls each listener in registration order; type codes outside 1 to 5 are ignored silently.
     */
    private void dispatchEvent(NotifyEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            EventReporter lis;
            lis = (EventReporter)listeners.elementAt(i);
            try {
                switch(event.type) {
                case 1:
                    lis.logInfo(event.path);
                    break;
                case 2:
                    lis.logWarning(event.path);
                    break;
                case 3:
                    lis.logEntry(event.path, event.newPath);
                    break;
                case 4:
                    lis.logError(event.path);
                    break;
                case 5:
                    lis.logDebug(event.path);
                    break;
                }
            } catch (Exception e) {
                // A failing listener is logged and skipped, so the remaining listeners still
                // receive the event.
                System.out.println("ERROR: Exception caught from a changeNotify listener " + e);
                e.printStackTrace();
            }
        }
    }
}
