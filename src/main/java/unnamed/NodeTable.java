package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * Table of GroupNode records (the Node table): each node is a computer or a virtual group node of
 * its owner.
 */
public class NodeTable extends RecordTable
{
	public GroupNode getNode(int id)
	{
		return (GroupNode) findById(id);
	}

	public GroupNode getNodeById(int id)
	{
		return getNode(id);
	}

	public GroupNode getById(int id)
	{
		return getNode(id);
	}

	/**
	 * The nodes of other owners that hold items on which the user has a grant.
	 */
	public Vector getSharedItemsWith(Person user)
	{
		Vector nodes = new Vector(0, 1);
		Vector grants = owner.getLinks().getGrantsForUser(user);
		for (int i = 0; i < grants.size(); i++)
		{
			ShareItem item = ((Attribute) grants.elementAt(i)).getCategory();
			GroupNode node = item == null ? null : item.getParent();
			if (node != null && node.getOwner() != user && !nodes.contains(node))
			{
				nodes.addElement(node);
			}
		}
		return nodes;
	}

	public GroupNode ensureNode(int id)
	{
		return (GroupNode) getOrCreate(id, owner);
	}

	/**
	 * Returns the first node that the user owns, or null.
	 */
	public GroupNode getNodeFor(Person user)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			GroupNode node = (GroupNode) entries.elementAt(i);
			if (node.getOwner() == user)
			{
				return node;
			}
		}
		return null;
	}

	public Vector getNodesFor(Person user)
	{
		Vector nodes = new Vector(0, 1);
		for (int i = 0; i < entries.size(); i++)
		{
			GroupNode node = (GroupNode) entries.elementAt(i);
			if (node.getOwner() == user)
			{
				nodes.addElement(node);
			}
		}
		return nodes;
	}

	/**
	 * Journals the insert of a node (owner, name, description, flags, alias) under a temporary id
	 * and keeps it here under that id.
	 */
	public GroupNode createNode(Person user, String name, String description, int flags, String alias)
	{
		TransactionRequest request = owner.getJournal();
		int id = DeviceManager.nextTempId();
		request.appendInsert2(1, id);
		request.appendInstanceId(user);
		request.appendString(name);
		request.appendString(description);
		request.appendInt(flags);
		request.appendString(alias);
		GroupNode node = ensureNode(id);
		node.owner = user;
		node.name = name;
		node.description = description;
		node.flags = flags;
		node.alias = alias;
		return node;
	}

	/**
	 * Reads a node block (id, version, name, description, owner id, connection id, auth code,
	 * flags) from msg at pos and returns the position after it.
	 */
	public int parseNodes(Message msg, int pos)
	{
		if (!msg.getParameterBoolean(pos++)) return pos;

		int[] id_arr = msg.getParameterIntArray(pos++);
		int[] version_arr = msg.getParameterIntArray(pos++);
		String[] name_arr = msg.getParameterStringArray(pos++);
		String[] description_arr = msg.getParameterStringArray(pos++);
		int[] owner_arr = msg.getParameterIntArray(pos++);
		int[] connection_arr = msg.getParameterIntArray(pos++);
		int[] auth_arr = msg.getParameterIntArray(pos++);
		int[] flag_arr = msg.getParameterIntArray(pos++);

		for (int i = 0; i < id_arr.length; i++)
		{
			GroupNode node = ensureNode(id_arr[i]);
			node.deleted = false;
			node.sortOrder = version_arr[i];
			node.name = name_arr[i];
			node.description = description_arr[i];
			node.owner = owner.getUsers().ensureUser(owner_arr[i]);
			node.level = connection_arr[i];
			node.childCount = auth_arr[i];
			node.flags = flag_arr[i];
		}
		return pos;
	}

	public BaseItem newEntry()
	{
		return new GroupNode();
	}

	public void printTable()
	{
		int count = entries.size();
		String[] names = {"ID", "Version", "Name", "Description", "OwnerID", "ConnectionID", "AuthCode", "Flags"};
		String[][] datas = new String[count][8];
		for (int i = 0; i < count; i++)
		{
			GroupNode t = (GroupNode) entries.elementAt(i);
			datas[i][0] = describeEntry(t);
			datas[i][1] = "" + t.getSortOrder();
			datas[i][2] = t.getName();
			datas[i][3] = t.getDescription();
			datas[i][4] = describeEntry(t.getOwner());
			datas[i][5] = "" + t.getLevel();
			datas[i][6] = "" + t.getChildCount();
			datas[i][7] = "" + t.getFlags();
		}
		printGrid("NODE DATA", names, datas);
	}
}
