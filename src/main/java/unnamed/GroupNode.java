/*
 * Record for one node in the device tree: owner, name, description, ordering data and a flag word.
 * Predicates read single flag bits (1 pinned, 2 editable, 4 expanded, 8 hidden, 0x100 read-only),
 * and each setter first appends a journal update keyed by a one-byte field code, then the value,
 * then changes the field. The online and accessible checks ask DeviceRegistry about the id tagged
 * by withTag2, while isCurrentUserGroup compares the id with this computer's node id.
 */
package unnamed;

import java.util.Vector;

import lorlelin.webTop.client.apps.TheApp;

public class GroupNode extends BaseItem
{
	public static final int GROUP_TYPE = 4;
	public Person owner;
	public String name;
	public String description;
	public int sortOrder;
	public int level;
	public int childCount;
	public int flags;
	public String alias;

	public Person getOwner()
	{
		return owner;
	}

	public Person getType()
	{
		return owner;
	}

	public Person getTitle()
	{
		return owner;
	}

	public String getDisplayName()
	{
		return getName();
	}

	public String getName()
	{
		return name;
	}

	public int getNodeId()
	{
		return id;
	}

	/**
	 * A node is a computer; its name is the computer's name.
	 */
	public String getComputerName()
	{
		return name;
	}

	/**
	 * True when the node's device service is connected now.
	 */
	public boolean isOnline()
	{
		return DeviceRegistry.getInstance().isDeviceRegistered(TaggedId.withTag2(this.id));
	}

	public String getDescription()
	{
		return description;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public int getLevel()
	{
		return level;
	}

	public int getChildCount()
	{
		return childCount;
	}

	public int getFlags()
	{
		return flags;
	}

	public boolean isPinned()
	{
		return (flags & 1) != 0;
	}

	public boolean isReadOnly()
	{
		return (flags & 0x100) != 0;
	}

	/** The name the node is shown under ("located on ..."). */
	public String getGroupId()
	{
		return getComputerName();
	}

	public boolean isRestricted()
	{
		return isHidden();
	}

	public boolean isHidden()
	{
		return (flags & 8) != 0;
	}

	/**
	 * True as soon as the node itself is hidden or any child item is restricted; a node with no
	 * children and no hidden bit gives false.
	 */
	public boolean hasActiveChildren()
	{
		if (isHidden())
		{
			return true;
		}
		Vector devices = getChildNodes();
		for (int i = 0; i < devices.size(); i++)
		{
			ShareItem device = (ShareItem) devices.elementAt(i);
			if (device.isRestricted())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * For this computer's own node, the answer comes from Authentication.isServiceAvailable and
	 * bit 2 is ignored.
	 */
	public boolean isEditable()
	{
		if (id == DeviceManager.getNodeId())
		{
			return Authentication.isServiceAvailable();
		}
		else
		{
			return (flags & 2) != 0;
		}
	}

	public boolean isExpanded()
	{
		return (flags & 4) != 0;
	}

	public Vector getChildNodes()
	{
		return manager.getDevices().getDevicesOfNode(this);
	}

	public void setName(String value)
	{
		// The string is the payload of the update just appended, so the two appends must stay in
		// this order; the field codes are 0 name, 1 description, 6 alias and 5 flags.
		manager.getJournal().appendUpdate(1, this, new byte[] { 0 });
		manager.getJournal().appendString(value);
		this.name = value;
	}

	public void setDescription(String value)
	{
		manager.getJournal().appendUpdate(1, this, new byte[] { 1 });
		manager.getJournal().appendString(value);
		this.description = value;
	}

	public void setAlias(String value)
	{
		manager.getJournal().appendUpdate(1, this, new byte[] { 6 });
		manager.getJournal().appendString(value);
		this.alias = value;
	}

	private void setFlags(int flags)
	{
		manager.getJournal().appendUpdate(1, this, new byte[] { 5 });
		manager.getJournal().appendInt(flags);
		this.flags = flags;
	}

	public boolean equals(Object obj)
	{

		if (!(obj instanceof GroupNode))
		{
			return false;
		}
		GroupNode other = (GroupNode) obj;
		return this.id == other.id;
	}

	public boolean isAccessible()
	{
		if (isCurrentUserGroup())
		{
			return true;
		}
		else
		{
			return DeviceRegistry.getInstance().isDeviceRegistered(TaggedId.withTag2(this.id));
		}
	}

	/**
	 * Applet and portable modes report false. When DeviceManager has no node id (-1), the id is
	 * taken from UserAppCommunicator.nextRequestId instead.
	 */
	public boolean isCurrentUserGroup()
	{
		if (TheApp.isApplet())
		{
			return false;
		}
		if (TheApp.isPortable())
		{
			return false;
		}
		int nodeId = DeviceManager.getNodeId();
		if (nodeId == -1)
		{
			nodeId = UserAppCommunicator.nextRequestId().getNodeId(-1);
		}
		if (this.getId() == nodeId)
		{
			return true;
		}
		return false;
	}
}
