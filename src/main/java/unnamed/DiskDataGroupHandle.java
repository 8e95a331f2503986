/*
 * Holds a pair of ids for a disk data group and ties the group's release to the owning
 * DiskDataGroupUserManager. isAlive asks the owner whether the user under the current release id
 * can be released, and onDeleted hands that release id back to the owner. onUpdate replaces the
 * release id, so later checks and the final release use the newest value.
 */
package unnamed;

/**
 * A handle on a disk data group that releases its group user in the owning cache.
 */
public class DiskDataGroupHandle extends CacheItem {
	/**
	 * Owning manager; when it is null, isAlive returns true without consulting anyone.
	 */
	private DiskDataGroupUserManager cache = null;
	private long groupId;
	/**
	 * Starts as targetId and changes only through onUpdate; getLastId returns it.
	 */
	private long releaseId;

	//---------------------------------------------------------------------------------------------------
	public DiskDataGroupHandle(long sourceId, long targetId, DiskDataGroupUserManager owner) throws Exception {
		super( sourceId, targetId);
		this.cache = owner;
		groupId = sourceId;
		releaseId = targetId;
	}

	//---------------------------------------------------------------------------------------------------
	public boolean isAlive() {
		System.out.println("canReleaseDiskDataGroup canReleaseDiskDataGroup (device side)1");
		// With no group, or no owner, the method returns true without asking the owner.
		if (null == getGroup()) {
			return true;
		}
		System.out.println("canReleaseDiskDataGroup canReleaseDiskDataGroup (device side)2");
		if (null == this.cache) {
			return true;
		}
		System.out.println("canReleaseDiskDataGroup canReleaseDiskDataGroup (device side)3");
		// Otherwise the owner decides, keyed by the current release id rather than the one given
		// at construction.
		return this.cache.canReleaseGroupUser(this.getLastId());
	}

	//---------------------------------------------------------------------------------------------------
	public void onDeleted() {
		// The superclass runs first; the owner's group user count is printed before and after the
		// release.
		super.onDeleted();
		System.out.println("release release release release release (device side) 1: " + this.groupId + ":" + this.releaseId + ":" + this.cache.getGroupUserCount());
		this.cache.releaseGroupUser(this.releaseId);
		System.out.println("release release release release release (device side) 2: " + this.groupId + ":" + this.releaseId + ":" + this.cache.getGroupUserCount());
	}

	//---------------------------------------------------------------------------------------------------
	public void release() {
		// Only delegates to the superclass; the group user itself is released in onDeleted.
		super.release();
	}

	//---------------------------------------------------------------------------------------------------
	public long getFirstId() {
		// Returns the source id given at construction, which nothing here changes afterwards.
		return this.groupId;
	}
	public long getLastId() {
		return this.releaseId;
	}
	//---------------------------------------------------------------------------------------------------
	public void onUpdate(long newReleaseId) {
		this.releaseId = newReleaseId;
	}
	//---------------------------------------------------------------------------------------------------
}
