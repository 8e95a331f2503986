/*
 * Holds a device entry's id, name and typeCode, plus a level that is set from outside. Entries
 * sort by name, and supportLevel computes a level from 0 to 3 out of the sharing rights of the
 * person found by typeCode.
 */
package unnamed;

public class ModeEntry implements Comparable {

	public long id;
	public String name;
	public int typeCode;
	/**
	 * Integer.MIN_VALUE until setLevel is called, so any "<= 1" test treats an unset entry as the
	 * lowest level.
	 */
	private int level = Integer.MIN_VALUE;

	public ModeEntry(long id, String name, int typeCode) {
		this.id = id;
		this.name = name;
		this.typeCode = typeCode;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTypeCode() {
		return typeCode;
	}

	/**
	 * Orders by name only; any object that is not a ModeEntry compares as equal.
	 */
	public int compareTo(Object another) {
		if (!(another instanceof ModeEntry))
			return 0;
		ModeEntry anotherProgramEntry = (ModeEntry) another;

		return name.compareTo(anotherProgramEntry.name);
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Looks up the person whose id is typeCode in the node's user list and rates that person's
	 * rights on item.
	 */
	public int supportLevel(ShareItem item) {
		Person connectedUser = DeviceManager.getNodeInstance().getUsers()
				.getPersonById(typeCode);
		return levelFor(connectedUser, item);
	}

	private static int levelFor(Person connectedUser, ShareItem item) {
		// The first match wins: ALL or DESKTOP_CONTROL gives 3, DESKTOP_VIEW_AND_MOUSE_MOVE gives
		// 2, DESKTOP_VIEW gives 1, and none of them gives 0.
		if (SharePermissions.hasRight(connectedUser, item,
				SharePermissions.ALL, DeviceManager.getNodeInstance())|
				SharePermissions.hasRight(connectedUser, item,
				SharePermissions.DESKTOP_CONTROL, DeviceManager.getNodeInstance())) {
			return 3;
		} else if (SharePermissions.hasRight(connectedUser, item,
				SharePermissions.DESKTOP_VIEW_AND_MOUSE_MOVE, DeviceManager.getNodeInstance())) {
			return 2;
		} else if (SharePermissions.hasRight(connectedUser, item,
				SharePermissions.DESKTOP_VIEW, DeviceManager.getNodeInstance())) {
			return 1;
		} else {
			return 0;
		}

	}

}
