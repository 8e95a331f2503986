package unnamed;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lorlelin.service.messaging.Message;

/**
 * The client's copy of the server's tables for one party: the user instance holds what the signed
 * in user sees (message 10005 or 10010), the node instance what the computer running the device
 * service holds (message 10003 or 10008). Changes made here are journalled in a
 * TransactionRequest. The statics keep the current user and node ids.
 */
public class DeviceManager
{
	/** Marks the format of the table messages, their first value. */
	public static final int MESSAGE_FORMAT = 10;

	private static int userId = -1;
	private static int nodeId = -1;
	private static int lastTempId = -10;
	private static DeviceManager userInstance = null;
	private static DeviceManager nodeInstance = null;

	private final DeviceTable devices = new DeviceTable();
	private final NodeTable nodes = new NodeTable();
	private final UserList users = new UserList();
	private final GrantList links = new GrantList();
	private final PermissionList bindings = new PermissionList();
	private final NoteManager extras = new NoteManager();
	private final GroupManager views = new GroupManager();
	private TransactionRequest journal = null;
	private int currentValue = -1;
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public DeviceManager()
	{
		devices.owner = this;
		nodes.owner = this;
		users.owner = this;
		links.owner = this;
		bindings.owner = this;
		extras.owner = this;
		views.setApp(this);
	}

	public static int getUserId()
	{
		return userId;
	}

	public static void setUserId(int id)
	{
		userId = id;
	}

	public static int getNodeId()
	{
		return nodeId;
	}

	public static void setNodeId(int id)
	{
		nodeId = id;
	}

	/**
	 * Returns a new temporary id for a row made here; the server replaces ids of -10 and below.
	 */
	public static synchronized int nextTempId()
	{
		return --lastTempId;
	}

	public static synchronized DeviceManager getUserInstance()
	{
		if (userInstance == null)
		{
			userInstance = new DeviceManager();
		}
		return userInstance;
	}

	public static DeviceManager getUserSession()
	{
		return getUserInstance();
	}

	public static DeviceManager getInstance()
	{
		return getUserInstance();
	}

	public static synchronized DeviceManager getNodeInstance()
	{
		if (nodeInstance == null)
		{
			nodeInstance = new DeviceManager();
		}
		return nodeInstance;
	}

	public static DeviceManager getNodeSession()
	{
		return getNodeInstance();
	}

	/**
	 * The signed in user as the user instance holds it.
	 */
	public static Person getCurrentUser()
	{
		return getUserFor(getUserInstance());
	}

	/**
	 * The node of this computer, from the node instance, else from the user instance.
	 */
	public static GroupNode getCurrentNode()
	{
		GroupNode node = getNodeFor(getNodeInstance());
		return node != null ? node : getNodeFor(getUserInstance());
	}

	public static Person getUserFor(DeviceManager manager)
	{
		return manager.getUsers().getUser(userId);
	}

	public static GroupNode getNodeFor(DeviceManager manager)
	{
		return manager.getNodes().getNode(nodeId);
	}

	public GroupNode findCurrentNode()
	{
		return getNodeFor(this);
	}

	/**
	 * True when the table message holds tables, false when it only says that the receiver's copy is
	 * current.
	 */
	public static boolean validateMessage(Message msg)
	{
		if (msg == null || msg.getMessageType() == 2)
		{
			return false;
		}
		return validateMessageAt(msg, 0);
	}

	/**
	 * True when the format value at pos and the changed flag after it announce tables.
	 */
	static boolean validateMessageAt(Message msg, int pos)
	{
		try
		{
			return msg.getParameterInt(pos) == MESSAGE_FORMAT && msg.getParameterBoolean(pos + 1);
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	public DeviceTable getDevices()
	{
		return devices;
	}

	public NodeTable getNodes()
	{
		return nodes;
	}

	public UserList getUsers()
	{
		return users;
	}

	public GrantList getLinks()
	{
		return links;
	}

	public PermissionList getBindings()
	{
		return bindings;
	}

	public NoteManager getExtras()
	{
		return extras;
	}

	public GroupManager getViews()
	{
		return views;
	}

	public synchronized TransactionRequest getJournal()
	{
		if (journal == null)
		{
			journal = new TransactionRequest(this);
		}
		return journal;
	}

	/**
	 * The version of the tables last read: the current node's for the node instance, the current
	 * user's for the user instance; -1 before any.
	 */
	public int getCurrentValue()
	{
		return currentValue;
	}

	public boolean acquireRead(int timeoutMs)
	{
		try
		{
			return lock.readLock().tryLock(timeoutMs, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			return false;
		}
	}

	public void releaseRead()
	{
		if (lock.getReadHoldCount() > 0)
		{
			lock.readLock().unlock();
		}
	}

	/**
	 * Reads a node message (10003 or 10008): nodes, devices, grants, permissions, users. Rows the
	 * message no longer holds are dropped.
	 */
	public void processNodeMessage(Message msg)
	{
		if (!validateMessage(msg))
		{
			return;
		}
		lock.writeLock().lock();
		try
		{
			markAllDeleted();
			int pos = 2;
			pos = nodes.parseNodes(msg, pos);
			pos = parseDevices(msg, pos);
			pos = links.parseGrants(msg, pos);
			pos = bindings.parsePermissions(msg, pos);
			pos = users.parseUsers(msg, pos);
			removeDeleted();
			GroupNode node = findCurrentNode();
			currentValue = node == null ? -1 : node.getSortOrder();
		}
		finally
		{
			lock.writeLock().unlock();
		}
		notifyListeners();
	}

	/**
	 * Reads a user message (10005 or 10010): the user, the user's grants with their permissions,
	 * devices and nodes, the grants on the user's devices, the users of all these, and the notes.
	 */
	public void processUserMessage(Message msg)
	{
		if (!validateMessage(msg))
		{
			return;
		}
		readUserTables(msg, 2);
	}

	public void processUserUpdateMessage(Message msg)
	{
		processUserMessage(msg);
	}

	void readUserTables(Message msg, int pos)
	{
		lock.writeLock().lock();
		try
		{
			markAllDeleted();
			pos = users.parseUsers(msg, pos);
			pos = links.parseGrants(msg, pos);
			pos = bindings.parsePermissions(msg, pos);
			pos = parseDevices(msg, pos);
			pos = nodes.parseNodes(msg, pos);
			pos = links.parseGrants(msg, pos);
			pos = bindings.parsePermissions(msg, pos);
			pos = users.parseUsers(msg, pos);
			pos = extras.loadNotes(msg, pos);
			removeDeleted();
			Person user = getUserFor(this);
			currentValue = user == null ? -1 : user.getNumber();
		}
		finally
		{
			lock.writeLock().unlock();
		}
		notifyListeners();
	}

	private final Vector listeners = new Vector();

	/**
	 * The screens that show these tables; each Refreshable among them is refreshed after a message
	 * has been read into the tables.
	 */
	public void addListener(Object listener)
	{
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeListener(Object listener)
	{
		listeners.removeElement(listener);
	}

	private void notifyListeners()
	{
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i] instanceof Refreshable)
				((Refreshable) all[i]).refresh();
		}
	}

	/**
	 * Reads a device block (id, type, node id, name, description, flags, properties).
	 */
	private int parseDevices(Message msg, int pos)
	{
		if (!msg.getParameterBoolean(pos++)) return pos;

		int[] id_arr = msg.getParameterIntArray(pos++);
		int[] type_arr = msg.getParameterIntArray(pos++);
		int[] node_arr = msg.getParameterIntArray(pos++);
		String[] name_arr = msg.getParameterStringArray(pos++);
		String[] description_arr = msg.getParameterStringArray(pos++);
		int[] flag_arr = msg.getParameterIntArray(pos++);
		String[] key_arr = msg.getParameterStringArray(pos++);

		for (int i = 0; i < id_arr.length; i++)
		{
			ShareItem item = (ShareItem) devices.getOrCreate(id_arr[i], this);
			item.deleted = false;
			item.type = type_arr[i];
			item.parent = nodes.ensureNode(node_arr[i]);
			item.name = name_arr[i];
			item.description = description_arr[i];
			item.flags = flag_arr[i];
			item.key = key_arr[i];
		}
		return pos;
	}

	private RecordTable[] tables()
	{
		return new RecordTable[] { devices, nodes, users, links, bindings, extras };
	}

	/**
	 * The tables that a table message replaces; notes are only added to.
	 */
	private RecordTable[] snapshotTables()
	{
		return new RecordTable[] { devices, nodes, users, links, bindings };
	}

	private void markAllDeleted()
	{
		RecordTable[] all = snapshotTables();
		for (int i = 0; i < all.length; i++)
		{
			all[i].markAllDeleted();
		}
	}

	private void removeDeleted()
	{
		RecordTable[] all = snapshotTables();
		for (int i = 0; i < all.length; i++)
		{
			all[i].removeDeleted();
		}
	}

	public void clearTables()
	{
		lock.writeLock().lock();
		try
		{
			RecordTable[] all = tables();
			for (int i = 0; i < all.length; i++)
			{
				all[i].clear();
			}
			currentValue = -1;
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	/**
	 * Prints every table, for the database log.
	 */
	public void reloadAll()
	{
		nodes.printTable();
		users.printTable();
		links.printTable();
		bindings.printTable();
		extras.printTable();
	}
}
