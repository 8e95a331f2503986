/*
 * Keeps a shared list of Subscription objects, each identified by the pair of its subscription id
 * and kind, and supports lookup, insertion, removal and a bulk pause toggle. The list exists only
 * between initialize and release. Most access goes through synchronized methods. setFlagOnAll
 * works on a copy taken under the lock, so the setPaused calls run outside it.
 */
package unnamed;

import java.util.Vector;

public class ConnectionInfoRegistry
{
    /**
     * Null until initialize runs and again after release. Every method except release dereferences
     * it, so calling them outside that window throws NullPointerException.
     */
    private Vector entries = null;

    public void initialize() {
        // Starts with room for 8 entries and grows 8 at a time.
        entries = new Vector(8, 8);
    }

    public void release() {
        if (entries != null) {
            entries.removeAllElements();
            entries = null;
        }
    }

    /**
     * Linear scan that returns the first entry matching both id and kind, or null. Because add
     * keeps each id-kind pair unique, at most one entry can match.
     */
    public synchronized Subscription find(long subscriptionId, int msgType) {
        Subscription ret = null;
        Subscription entry;

        for (int i = 0; i < entries.size(); i++) {
            entry = (Subscription) entries.elementAt(i);
            if (entry.getSubscriptionId() == subscriptionId && entry.getKind() == msgType) {
                ret = entry;
                break;
            }
        }

        return ret;
    }

    public void setFlagOnAll(boolean newValue) {
        // The copy is taken under the registry lock, and setPaused then runs without holding it.
        // Entries added after the copy are not toggled.
        Subscription subscriptions[] = snapshot();
        for (int i = 0; i < subscriptions.length; i++) {
            subscriptions[i].setPaused(newValue);
        }
    }

    private synchronized Subscription[] snapshot() {
        Subscription[] vals = new Subscription[entries.size()];

        for (int i = 0; i < entries.size(); i++) {
            vals[i] = (Subscription) entries.elementAt(i);
        }
        return vals;
    }

    /**
     * Returns a new array, empty when nothing matches, holding every entry with this id whatever
     * its kind, in list order.
     */
    public synchronized Subscription[] findAllById(long subscriptionId) {
        Vector found = new Vector();
        Subscription active;
        for (int i = 0; i < entries.size(); i++) {
            active = (Subscription) entries.elementAt(i);
            if (active.getSubscriptionId() == subscriptionId) {
                found.addElement(entries.elementAt(i));
            }
        }
        Subscription[] vals = new Subscription[found.size()];
        for (int i = 0; i < vals.length; i++) {
            vals[i] = (Subscription) found.elementAt(i);
        }
        return vals;
    }

    /**
     * A subscription whose id and kind are already present is ignored, so the first instance stays
     * registered.
     */
    public synchronized void add(Subscription subscription) {
        Subscription entry = null;

        for (int i = 0; i < entries.size(); i++) {
            entry = (Subscription) entries.elementAt(i);
            if (entry.getSubscriptionId() == subscription.getSubscriptionId() &&
                entry.getKind() == subscription.getKind()) {
                return;
            }
        }
        entries.addElement(subscription);
    }

    public synchronized void remove(long subscriptionId, int msgType) {
        Subscription entry = null;

        for (int i = 0; i < entries.size(); i++) {
            entry = (Subscription) entries.elementAt(i);
            if (entry.getSubscriptionId() == subscriptionId && entry.getKind() == msgType) {
                // Removes at most one entry, which matches the uniqueness add keeps.
                entries.removeElementAt(i);
                return;
            }
        }
    }

    public synchronized void removeAllById(long subscriptionId) {
        Subscription entry = null;
        for (int i = 0; i < entries.size(); i++) {
            entry = (Subscription) entries.elementAt(i);
            if (entry.getSubscriptionId() == subscriptionId) {
                entries.removeElementAt(i);
                return;
            }
        }
    }
}
