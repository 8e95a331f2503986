package unnamed;

import java.util.Vector;

/**
 * The outcome of a share dialog: the shared device, the grants made or changed (items) and the
 * people they were made for (history), in step; dirty when something changed.
 */
public class TransferState
{
	public ShareItem device = null;
	public Vector items = new Vector(0, 1);
	public Vector history = new Vector(0, 1);
	public boolean dirty = false;

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public void addItem(Attribute grant)
	{
		items.addElement(grant);
		history.addElement(grant.getOwner());
		device = grant.getCategory();
	}

	private Attribute lastGrant()
	{
		return items.isEmpty() ? null : (Attribute) items.lastElement();
	}

	/**
	 * The id of the person of the last grant, or -1.
	 */
	public int getLastPersonId()
	{
		Attribute grant = lastGrant();
		return grant == null || grant.getOwner() == null ? -1 : grant.getOwner().getId();
	}

	/**
	 * The id of the device of the last grant, or -1.
	 */
	public int getLastDeviceId()
	{
		Attribute grant = lastGrant();
		return grant == null || grant.getCategory() == null ? -1 : grant.getCategory().getId();
	}
}
