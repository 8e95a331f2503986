/*
 * Ties a cached item, keyed by a file id and an instruction id, to a DiskCacheManager: liveness,
 * deletion and abort go to the manager with the current instruction id. With no group or no
 * manager the item counts as alive.
 */
package unnamed;

public class SubscriptionLease extends CacheItem {

    private DiskCacheManager manager = null;

    private long providerId;
    private long leaseId;
    
	public SubscriptionLease(long fileId, long instructionId, DiskCacheManager manager) throws Exception
    {
		super(fileId, instructionId);
        this.manager = manager;

        providerId = fileId;
        leaseId = instructionId;
    }

    public boolean isAlive() {
        if (getGroup() == null) {
            return true;
        }
        if (manager == null) {
            return true;
        }
        return manager.isAvailable(getLastId());
    }
	
	public void onDeleted() {
		super.onDeleted();

        System.out.println("release release release release release 1: " + providerId + ":" + leaseId + ":" + manager.getUserCount());

        manager.removeUser(leaseId);

        System.out.println("release release release release release 2: " + providerId + ":" + leaseId + ":" + manager.getUserCount());

	}

	public void release() {
		super.release();
	}
	
	public long getFirstId() {
	    return providerId;
	}
	
	public long getLastId() {
	    return leaseId;
	}

	/**
	 * From here on getLastId and every manager call that takes an id use the new id; getFirstId
	 * keeps the file id given at construction.
	 */
	public void onUpdate(long id) {
        leaseId = id;
	}

	public void onAbort() {
		manager.releaseFile(getLastId());
	}
}
