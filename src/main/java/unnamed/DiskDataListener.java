/*
 * Callbacks for listeners registered through DiskDataHolder.addListener; CacheItem implements
 * them.
 */
package unnamed;

public interface DiskDataListener {
    public boolean isAlive ();
    public void onDeleted ();
    public void onUpdate ( long lastID );
    public void onAbort();
}
