/*
 * Keeps ChangeListener2 objects that are distinct by equals and signals them together; every
 * method locks on this list.
 */
package unnamed;

/**
 * A thread safe list of change listeners that can be signalled together.
 */
public class ObserverList {
    private java.util.Vector listeners = new java.util.Vector(4, 4);

    public ObserverList() {
    }

    public synchronized int count() {
        return listeners.size();
    }

    /**
     * Duplicates by equals are ignored, so a listener is signalled once per notify.
     */
    public synchronized void addListener(ChangeListener2 listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.elementAt(i).equals(listener))
                return;
        }
        listeners.addElement(listener);
    }

    public synchronized void removeListener(ChangeListener2 listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.elementAt(i).equals(listener)) {
                listeners.removeElementAt(i);
                return;
            }
        }
    }

    public synchronized void notifyListeners() {
        // Signals a copy, so a listener that adds or removes listeners during its signal call does
        // not shift this loop.
        java.util.Vector snapshot = (java.util.Vector) listeners.clone();
        for (int i = 0; i < snapshot.size(); i++)
            ((ChangeListener2) snapshot.elementAt(i)).signal();
    }
}
