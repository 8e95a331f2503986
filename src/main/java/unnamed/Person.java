package unnamed;

import java.util.Vector;

/**
 * A person record; xmlData holds tagged values such as the quote and icon id.
 */
public class Person extends BaseItem
{
	public static final String INVITEE_TYPE = "INVITEE";
	public int number;
	public String type;
	public String firstName;
	public String lastName;
	public String label;
	public String xmlData;
	public int flags;
	public int groupId;
	public int accountId;
	public String avatar;
	public int rank;
	public int score;
	public int personId;
	public String nickname;
	public int sequence;
	public boolean selected = false;
	public boolean hidden = false;
	public static final String QUOTE_KEY = "QUOTE";
	public static final String ICON_ID_KEY = "ICONID";
	private static boolean lastNameFirst = false;
	public static int DEFAULT_FLAG_MASK = 512;

	public void setPersonId(int personId)
	{
		this.id = personId;
	}

	public void setPersonIdAndType(int id, String type)
	{
		this.id = id;
		this.type = type;
	}



	public String getType()
	{
		return type;
	}

	public int getGroupId()
	{
		return groupId;
	}

	public int getAccountId()
	{
		return accountId;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public int getSortIndex()
	{
		return -1;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public String getQuote()
	{
		return TaggedText.getString(getXmlData(), QUOTE_KEY, null);
	}

	public void setQuote(String value)
	{
		setXmlData(TaggedText.setString(getXmlData(), QUOTE_KEY, value, null));
	}

	public int getIconId()
	{
		return TaggedText.getIntValue(getXmlData(), ICON_ID_KEY, null);
	}

	public void setIconId(int value)
	{
		setXmlData(TaggedText.setInt(getXmlData(), ICON_ID_KEY, value, null));
	}

	public boolean isVisible()
	{
		return (flags & 0x40000) == 0;
	}

	/**
	 * Bit 0x40000 set means hidden; the new flags are journaled with field code 1 under table 2.
	 */
	public void setVisible(boolean value)
	{
		if (value)
		{
			flags = flags & ~0x40000;
		}
		else
		{
			flags = flags | 0x40000;
		}
		TransactionRequest request = manager.getJournal();
		request.appendUpdate(2, this, new byte[] { 1 });
		request.appendInt(flags);
	}

	/**
	 * Every change to the tagged data, including setQuote and setIconId, journals the whole string
	 * as field code 0.
	 */
	public void setXmlData(String value)
	{
		TransactionRequest request = manager.getJournal();
		request.appendUpdate(2, this, new byte[] { 0 });
		request.appendString(value);
		this.xmlData = value;
	}

	public String getXmlData()
	{
		return xmlData;
	}

	public int getFlags()
	{
		return flags;
	}

	public AccountPlan getFlagSet()
	{
		return new AccountPlan(flags);
	}

	/** The plan of this person's account, read from the status flags. */
	public AccountPlan getPlan()
	{
		return getFlagSet();
	}

	public StatusFlags getAccountType()
	{
		return getFlagSet();
	}

	/** The label column, which an invitation fills with the email address. */
	public String getEmail()
	{
		return label;
	}

	/** The nickname that the inviter gave this person; empty when there is none. */
	public String getRole()
	{
		return nickname == null ? "" : nickname;
	}

	/** The grants that this person holds. */
	public Vector getAttributes()
	{
		return getMemberships();
	}

	/** This person's nodes (computers and storage devices). */
	public Vector getRecords()
	{
		return getGroupNodes();
	}

	/** Transfers on this computer's side are this user's when the user is assigned to it. */
	public boolean allowsLocalItems()
	{
		return isAssignedToCurrentUser();
	}

	/** The path under which this person's rows show in a result tree: the display name. */
	public String getFilePath()
	{
		return getDisplayName();
	}

	public String getAvatar()
	{
		return avatar;
	}

	public static void setLastNameFirst(boolean lastNameFirst)
	{
		Person.lastNameFirst = lastNameFirst;
	}

	/**
	 * Throws NullPointerException when type is null; getDisplayName checks type first to avoid
	 * this.
	 */
	public boolean isInvitee()
	{
		return type.equals(INVITEE_TYPE);
	}

	/**
	 * Invitees and people with both names empty show their label; otherwise the order follows the
	 * static lastNameFirst setting.
	 */
	public String getDisplayName()
	{
		if (type == null)
		{
			return UiStrings.getString(UiStrings.nullUsername).toString();
		}
		if (isInvitee())
		{
			return label;
		}
		// firstName and lastName must be non-null here for typed persons.
		if (firstName.length() == 0 && lastName.length() == 0)
		{
			//first and last name is blank, use label for name
			return label;
		}
		if (lastNameFirst)
		{
			return lastName + ", " + firstName;
		}
		else
		{
			return firstName + " " + lastName;
		}
	}

	public String getFullDisplayName()
	{
		return getDisplayName() + " (" + type + ")";
	}

	public String getLabel()
	{
		return label;
	}

	public boolean hasDefaultFlag()
	{
		return (flags & DEFAULT_FLAG_MASK) != 0;
	}

	public int getNumber()
	{
		return number;
	}

	public String getAvatarUrl()
	{
		return avatar;
	}

	public int getRank()
	{
		return rank;
	}

	public int getScore()
	{
		return score;
	}

	public Vector getGroups()
	{
		return manager.getNodes().getNodesFor(this);
	}

	public Vector getOwnedItems()
	{
		return manager.getDevices().getDevicesOf(getGroups());
	}

	public Vector getMemberships()
	{
		return manager.getLinks().getGrantsForUser(this);
	}

	/**
	 * Counts the user's devices whose type is 12.
	 */
	public int countType12Items()
	{
		int count = 0;
		Vector items = manager.getDevices().getDevicesOfUser(this);
		for (int i = 0; i < items.size(); i++)
		{
			if (((ShareItem) items.elementAt(i)).type == 12)
			{
				count++;
			}
		}
		return count;
	}

	public int countType10Items()
	{
		int count = 0;
		Vector items = manager.getDevices().getDevicesOfUser(this);
		for (int i = 0; i < items.size(); i++)
		{
			if (((ShareItem) items.elementAt(i)).type == 10)
			{
				count++;
			}
		}
		return count;
	}

	/** The user's cameras (type 12). */
	public int countTypeA()
	{
		return countType12Items();
	}

	/** The user's desktops (type 10). */
	public int countTypeB()
	{
		return countType10Items();
	}

	public Vector getCollectionItems()
	{
		Vector result = new Vector(0, 1);
		Vector items = new GrantList().getDevicesOfGrants(getMemberships());
		for (int i = 0; i < items.size(); i++)
		{
			result.addElement((ShareItem) items.elementAt(i));
		}
		return result;
	}

	/**
	 * Devices reached through this user's memberships whose parent group belongs to someone else.
	 */
	public Vector getOtherMemberships()
	{
		Vector result = new Vector(0, 1);
		Vector items = new GrantList().getDevicesOfGrants(getMemberships());
		for (int i = 0; i < items.size(); i++)
		{
			ShareItem item = (ShareItem) items.elementAt(i);
			if (item.getParent().getOwner().getPersonId() != getPersonId())
			{
				result.addElement(item);
			}
		}
		return result;
	}

	/**
	 * Owners of groups this user has grants in, excluding this user and with duplicates removed by
	 * reference.
	 */
	public Vector getOtherPeople()
	{
		Vector result = new Vector(0, 1);
		Vector items = new GrantList().getDevicesOfGrants(getMemberships());
		for (int i = 0; i < items.size(); i++)
		{
			Person user = ((ShareItem) items.elementAt(i)).getParent().getOwner();
			if (user.getPersonId() != getPersonId())
			{
				boolean alreadyListed = false;
				for (int j = 0; j < result.size(); j++)
				{
					if (user == (Person) result.elementAt(j))
					{
						alreadyListed = true;
						break;
					}
				}
				if (!alreadyListed)
				{
					result.addElement(user);
				}
			}
		}
		return result;
	}

	/**
	 * Groups, then their devices, then grants on those devices, then the grant holders.
	 */
	public Vector getRelatedPeople()
	{
		//get all groups for user
		//get all devices associated with the groups
		//get all grants of those devices
		//get all users of the grants
		Vector groups = manager.getNodes().getNodesFor(this);
		Vector devices = manager.getDevices().getDevicesOf(groups);
		Vector grants = manager.getLinks().getGrantsForDevices(devices);
		return manager.getLinks().getUsersOfGrants(grants);
	}

	/**
	 * Gets all users related to this user by share.
	 */
	public Vector getDirectPeople()
	{
		//   1. get all devices of the user
		//   2. get all grants associated with the devices
		//   3. get all users of the grants
		Vector devices = manager.getDevices().getDevicesOfUser(this);
		Vector grants = manager.getLinks().getGrantsForDevices(devices);
		return manager.getLinks().getUsersOfGrants(grants);
	}

	/**
	 * Includes grants of every related person except this object itself.
	 */
	public Vector getNetworkItems()
	{
		Vector result = new Vector(0, 1);
		Vector people = getRelatedPeople();
		for (int i = 0; i < people.size(); i++)
		{
			Person user = (Person) people.elementAt(i);
			if (user != this)
			{
				result.addAll(manager.getLinks().getGrantsForUser(user));
			}
		}
		return result;
	}

	/**
	 * Returns all items being shared with otherUser.
	 */
	public Vector getSharedItemsWith(Person otherUser)
	{
		Vector result = new Vector(0, 1);
		Vector devices = manager.getDevices().getDevicesOfUser(this);
		Vector grants = manager.getLinks().getGrantsForDevices(devices);
		for (int i = 0; i < grants.size(); i++)
		{
			Attribute task = (Attribute) grants.elementAt(i);
			if (task.getOwner() == otherUser)
			{
				result.addElement(task);
			}
		}
		return result;
	}

	public int getPersonId()
	{
		return personId;
	}

	public int getUserId()
	{
		return id;
	}

	/**
	 * The user name, which the type field holds.
	 */
	public String getLoginName()
	{
		return type;
	}

	public String getName()
	{
		return getDisplayName();
	}

	public String getFullName()
	{
		return getDisplayName();
	}

	public AccountSharing getSharing()
	{
		return new AccountSharing(this);
	}

	public AccountSharing getAccount()
	{
		return getSharing();
	}

	/**
	 * Equality uses id only; note that getPersonId reads the separate personId field, which
	 * setPersonId does not set.
	 */
	public boolean equals(Object obj)
	{

		if (!(obj instanceof Person))
		{
			return false;
		}
		Person ai = (Person) obj;
		return this.id == ai.id;
	}

	/**
	 * Returns true if one of this user's groups is the current node.
	 */
	public boolean isAssignedToCurrentUser()
	{
		boolean val = false;
		int nodeAssignedId = UserAppCommunicator.nextRequestId().getNodeId(-1);
		Vector nodes = getManager().getNodes().getNodesFor(this);
		for (int i = 0; i < nodes.size(); i++)
		{
			GroupNode node = (GroupNode) nodes.elementAt(i);
			if (node.getId() == nodeAssignedId)
			{
				val = true;
				break;
			}
		}
		return val;
	}

	/**
	 * True when this user owns the node of this computer.
	 */
	public boolean isOwner()
	{
		GroupNode node = DeviceManager.getCurrentNode();
		return node != null && node.getOwner() != null && node.getOwner().getPersonId() == getPersonId();
	}

	/** This user's nodes (computers and storage devices). */
	public Vector getUserNodes()
	{
		return getManager().getNodes().getNodesFor(this);
	}

	public Vector getGroupNodes()
	{
		return getUserNodes();
	}

	public String getUserName()
	{
		return getLoginName();
	}
}
