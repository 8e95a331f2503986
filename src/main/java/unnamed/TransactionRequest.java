package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * The journal of changes to a DeviceManager's tables, written as one transaction message that the
 * server's TransactionProcessor reads: after two leading values (user id, node id) each record is
 * a type byte (1 delete, 2 insert, 3 update, 5 insert notice), a table byte and a row id, then the
 * record's values; type 4 ends the list. Temporary ids of new rows are -10 and below.
 */
public class TransactionRequest
{
	public static final long TRANSACTION_MESSAGE_ID = 10006L;
	public static final long TRANSACTION_RESPONSE_ID = 10007L;

	private final DeviceManager manager;
	private Message message;
	private int recordCount = 0;
	private boolean dirty = false;

	/**
	 * A transaction that the caller hands to the TransactionProcessor itself.
	 */
	public TransactionRequest()
	{
		this(null);
	}

	/**
	 * The journal of a manager, sent to the server by commit.
	 */
	public TransactionRequest(DeviceManager manager)
	{
		this.manager = manager;
		reset();
	}

	private void reset()
	{
		message = MessageFactory.createRequestMessage(TRANSACTION_MESSAGE_ID);
		message.addParameterInt(DeviceManager.getUserId());
		message.addParameterInt(DeviceManager.getNodeId());
		recordCount = 0;
	}

	private void appendHeader(int type, int table, int id)
	{
		message.addParameterByte((byte) type);
		message.addParameterByte((byte) table);
		message.addParameterInt(id);
		recordCount++;
		dirty = true;
	}

	/**
	 * Starts an insert of a new row under its temporary id; its values follow.
	 */
	public void appendInsert2(int table, int tempId)
	{
		appendHeader(2, table, tempId);
	}

	/**
	 * Starts an update of the columns named by their indexes; their values follow in that order.
	 */
	public void appendUpdate(int table, BaseItem item, byte[] columns)
	{
		appendHeader(3, table, item.getId());
		message.addParameterByteArray(columns);
	}

	/**
	 * Deletes the row of an item held in the tables.
	 */
	public void appendRow(int table, BaseItem item)
	{
		appendHeader(1, table, item.getId());
	}

	/**
	 * Notes a row already inserted into the database, so that its owners are told of it.
	 */
	public void appendRow(int table, int id)
	{
		appendHeader(5, table, id);
	}

	public void appendDelete(int table, int id)
	{
		appendHeader(1, table, id);
	}

	/**
	 * Ends the list of records.
	 */
	public void appendDeleteAll()
	{
		message.addParameterByte((byte) 4);
	}

	public void appendInstanceId(Person user)
	{
		message.addParameterInt(user.getId());
	}

	public void appendShareItem(ShareItem item)
	{
		message.addParameterInt(item.getId());
	}

	public void appendAttribute(Attribute grant)
	{
		message.addParameterInt(grant.getId());
	}

	public void appendInt(int value)
	{
		message.addParameterInt(value);
	}

	public void appendLong(long value)
	{
		message.addParameterLong(value);
	}

	public void appendString(String value)
	{
		message.addParameterString(value);
	}

	public Message getMessage()
	{
		return message;
	}

	/**
	 * Sends the journalled records to the server and starts a new journal. The server answers with
	 * the ids that replaced the temporary ones and the user's tables, which replace the manager's
	 * tables when reload is set. An empty journal sends nothing. True when the server took it.
	 */
	public synchronized boolean commit(boolean reload)
	{
		if (recordCount == 0)
		{
			dirty = false;
			return true;
		}
		appendDeleteAll();
		Message request = message;
		reset();
		Message response = WebDiskMessages.sendMessageDefault(request, TRANSACTION_MESSAGE_ID, TRANSACTION_RESPONSE_ID);
		if (response == null || response.getMessageID() != TRANSACTION_RESPONSE_ID || !response.getParameterBoolean(0))
		{
			System.out.println("TransactionRequest.commit: transaction refused: " + (response == null ? "no response" : "" + response.getMessageID()));
			return false;
		}
		dirty = false;
		// After the flag: the temporary and the new ids, then the user's tables.
		if (reload && manager != null && DeviceManager.validateMessageAt(response, 3))
		{
			manager.readUserTables(response, 5);
		}
		return true;
	}

	/**
	 * Deletes a node of the user's tables, with its devices before it (the server takes a device's
	 * grants along), through the user's journal; true when the server took it.
	 */
	public static boolean deleteNode(int nodeId)
	{
		DeviceManager manager = DeviceManager.getUserInstance();
		TransactionRequest request = manager.getJournal();
		Vector devices = manager.getDevices().getDevicesOfNode(manager.getNodes().getNodeById(nodeId));
		for (int i = 0; i < devices.size(); i++)
			request.appendRow(DeviceTable.TABLE_DEVICES, (ShareItem) devices.elementAt(i));
		request.appendDelete(1, nodeId);
		return request.flush(true);
	}

	public boolean flush(boolean reload)
	{
		return commit(reload);
	}

	public boolean processTransaction(boolean reload)
	{
		return commit(reload);
	}

	public boolean execute(boolean reload)
	{
		return commit(reload);
	}

	public int getRecordCount()
	{
		return recordCount;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
}
