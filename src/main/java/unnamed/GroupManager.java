/*
 * Finds or creates a user's group named Main Group, stored as a ShareItem under the user's
 * GroupNode and handed out wrapped as NodeAccessRights. getDefaultGroup searches the user's groups
 * by name and falls back to createGroup, which makes the item, grants it to the user and adds
 * permission 0. A user without a node gets a virtual group node on first lookup, so even read
 * paths such as findMainGroup can create data. The access-rights and view accessors delegate to
 * these two paths.
 */
package unnamed;

import java.util.Vector;

public class GroupManager
{
	public static final String MAIN_GROUP_NAME = "Main Group";
	public static final String EMPTY_NAME = "";
	public static final String VIRTUAL_GROUP_NODE_NAME = "Virtual Group Node";
	/**
	 * Read only by getGroup; createGroup and the lookups use the user's own manager instead.
	 */
	public DeviceManager app;

	public DeviceManager getApp()
	{
		return app;
	}

	public void setApp(DeviceManager app)
	{
		this.app = app;
	}

	public NodeAccessRights getGroup(int id)
	{
		ShareItem item = app.getDevices().getDeviceById(id);
		if (item == null)
		{
			return null;
		}
		else
		{
			return NodeAccessRights.wrap(item);
		}
	}

	private NodeAccessRights createDefaultGroup(Person user)
	{
		return createGroup(user, MAIN_GROUP_NAME, EMPTY_NAME);
	}

	public NodeAccessRights createGroup(Person user, String name, String description)
	{
		DeviceManager app = user.getManager();
		DeviceTable containers = app.getDevices();
		GrantList tasks = app.getLinks();
		PermissionList permissions = app.getBindings();

		//create a container of the group type and assign it to node
		ShareItem container =
				containers.createDevice(100, getGroupNode(user), name, description, true, true,
						true, EMPTY_NAME);

		//create newly created group being as assigned user
		Attribute task = tasks.grantPending(container, user);
		permissions.grantPermission(task, 0);
		return NodeAccessRights.wrap(container);
	}

	/**
	 * Falls back to creating a node named Virtual Group Node, a side effect that reaches
	 * getGroups, findMainGroup and createGroup.
	 */
	private GroupNode getGroupNode(Person user)
	{
		GroupNode node = user.getManager().getNodes().getNodeFor(user);
		return node != null ? node : createVirtualGroupNode(user);
	}

	private GroupNode createVirtualGroupNode(Person user)
	{
		return user.getManager().getNodes()
				.createNode(user, VIRTUAL_GROUP_NODE_NAME, EMPTY_NAME, 256, EMPTY_NAME);
	}

	public NodeAccessRights getDefaultGroup(Person user)
	{
		NodeAccessRights group = findMainGroup(user);
		if (group != null)
		{
			System.out.println("Defualt group found: " + group.getNode());
			return group;
		}

		NodeAccessRights group2 = createDefaultGroup(user);
		System.out.println("Defualt group created: " + group2.getNode());
		return group2;
	}

	/**
	 * The first exact, case-sensitive name match wins; null when no child is named Main Group.
	 */
	public NodeAccessRights findMainGroup(Person user)
	{
		Vector groups = getGroups(user);
		NodeAccessRights group;
		for (int i = 0; i < groups.size(); i++)
		{
			group = (NodeAccessRights) groups.elementAt(i);
			if (group.getName().equals(MAIN_GROUP_NAME))
			{
				return group;
			}
		}
		return null;
	}

	/**
	 * Wraps each child item of the node in order, into a new Vector sized to the child count.
	 */
	public Vector getGroups(Person user)
	{
		GroupNode node = getGroupNode(user);
		Vector devices = node.getChildNodes();
		int size = devices.size();
		Vector groups = new Vector(size);
		ShareItem device;
		for (int i = 0; i < size; i++)
		{
			device = (ShareItem) devices.elementAt(i);
			groups.addElement(NodeAccessRights.wrap(device));
		}
		return groups;
	}

	public NodeAccessRights getAccessRights(Person user)
	{
		return getDefaultGroup(user);
	}

	public NodeAccessRights getAccessRightsFor(Person user)
	{
		return getDefaultGroup(user);
	}

	public NodeAccessRights getView(Person user)
	{
		return getDefaultGroup(user);
	}

	public NodeAccessRights findView(Person user)
	{
		return findMainGroup(user);
	}
}
