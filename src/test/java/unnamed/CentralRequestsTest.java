package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lorlelin.service.messaging.Message;

/**
 * The requests that the server side answers from the database (MessageMaker: login, connection
 * info, a user's tables) and a client's transaction (TransactionProcessor), on rows of their own.
 */
class CentralRequestsTest {

	static final int USER = 9110001, NODE = 9110002, DEVICE = 9110003, GRANT = 9110004, CAN = 9110005, SERVER = 9110006;
	/** A stopped computer of the user with a folder share, its grant and permission. */
	static final int OLD_NODE = 9110007, OLD_SHARE = 9110008, OLD_GRANT = 9110009;

	@BeforeAll
	static void rows() throws Exception {
		CentralTestSupport.start();
		WebTestSupport.sql("delete from grantpermission where grantitemid in (select grantitemid from grantitem where useritemid=?)", USER);
		WebTestSupport.sql("delete from grantitem where useritemid=?", USER);
		WebTestSupport.sql("delete from deviceitem where nodeid in (?, ?)", NODE, OLD_NODE);
		WebTestSupport.sql("delete from node where nodeid in (?, ?)", NODE, OLD_NODE);
		WebTestSupport.sql("delete from useritem where useritemid=?", USER);
		WebTestSupport.sql("delete from userrequest where useritemid=?", USER);
		WebTestSupport.sql("delete from connection where canid=?", CAN);
		WebTestSupport.sql("delete from can where canid=?", CAN);
		WebTestSupport.sql("delete from connectionserver where connectionserverid=?", SERVER);
		WebTestSupport.sql("insert into useritem (useritemid, username, password, email, status, csname, versionnumber) values (?, 'T11USER', 'pw11', 't11@example.org', 512, 't11-cs', 1)", USER);
		WebTestSupport.sql("insert into node (nodeid, ownerid, versionnumber, name, flags) values (?, ?, 1, 'Den', 0)", NODE, USER);
		WebTestSupport.sql("insert into deviceitem (deviceitemid, devicetype, nodeid, name, flags) values (?, 14, ?, 'Photos', 0)", DEVICE, NODE);
		WebTestSupport.sql("insert into grantitem (grantitemid, useritemid, deviceitemid, status) values (?, ?, ?, 2)", GRANT, USER, DEVICE);
		WebTestSupport.sql("insert into connectionserver (connectionserverid, name, ipaddress, localipaddress, port) values (?, 't11-cs', '127.0.0.1', '127.0.0.1', 7411)", SERVER);
		WebTestSupport.sql("insert into can (canid, connectionserverid, keyid) values (?, ?, 1006)", CAN, SERVER);
	}

	static int logins() {
		return DbQuery.queryIntByInt("select count(*) from userrequest where requesttype='MIONET_LOGIN' and useritemid=?", USER, -1);
	}

	/** A login answers the user's id, verified flag and e-mail and is logged; a wrong password is refused. */
	@Test
	void loginIsAnsweredAndLoggedOrRefused() {
		Message request = MessageFactory.createRequestMessage(10000L);
		request.addParameterString("t11user");
		request.addParameterString("pw11");
		Message reply = MessageMaker.handleLogin(request);
		assertEquals(10001L, reply.getMessageID());
		assertEquals(USER, reply.getParameterInt(0));
		assertTrue(reply.getParameterBoolean(1));
		assertEquals("t11@example.org", reply.getParameterString(2));
		assertEquals(1, logins());

		Message wrong = MessageFactory.createRequestMessage(10000L);
		wrong.addParameterString("t11user");
		wrong.addParameterString("nope");
		reply = MessageMaker.handleLogin(wrong);
		assertEquals(-4, reply.getParameterInt(0));
		assertFalse(reply.getParameterBoolean(1));
		assertEquals(1, logins());
	}

	/** A node asking for a connection into a can gets one (the same on a second call) with the can's server. */
	@Test
	void connectionInfoCreatesTheNodesConnection() {
		Message request = MessageFactory.createRequestMessage(10016L);
		request.addParameterInt(NODE);
		request.addParameterInt(CAN);
		request.addParameterInt(USER);
		Message reply = MessageMaker.getConnectionInfo(0, request);
		assertEquals(10017L, reply.getMessageID());
		int connectionId = reply.getParameterInt(5);
		assertEquals(CAN, reply.getParameterInt(0));
		assertEquals(DbQuery.queryIntByInt("select authcode from connection where connectionid=?", connectionId, -1), reply.getParameterInt(1));
		assertEquals(1006, reply.getParameterInt(2));
		assertEquals("127.0.0.1", reply.getParameterString(3));
		assertEquals(7411, reply.getParameterInt(4));
		assertEquals("WebtopNode" + NODE, DbQuery.queryStringByInt("select username from connection where connectionid=?", connectionId, null));
		assertEquals(connectionId, MessageMaker.getConnectionInfo(0, request).getParameterInt(5));
	}

	/** A user's tables reach the client's reader when its version is old, and not when it is current. */
	@Test
	void userDataIsSentWhenTheClientsVersionIsOld() {
		Message request = MessageFactory.createRequestMessage(10004L);
		request.addParameterInt(USER);
		request.addParameterInt(NODE);
		request.addParameterInt(-1);
		Message reply = MessageMaker.getUserMessage(request);
		assertEquals(10005L, reply.getMessageID());
		assertEquals(USER, DbQuery.queryIntByInt("select connecteduseritemid from node where nodeid=?", NODE, -1));

		int signedIn = DeviceManager.getUserId();
		DeviceManager.setUserId(USER);
		DeviceManager manager = new DeviceManager();
		manager.processUserMessage(reply);
		assertEquals("T11USER", DeviceManager.getUserFor(manager).getLoginName());
		DeviceManager.setUserId(signedIn);
		assertEquals("Photos", manager.getDevices().findById(DEVICE).getName());
		int version = manager.getCurrentValue();
		assertEquals(TransactionProcessor.getUserVersion(USER), version);

		Message current = MessageFactory.createRequestMessage(10004L);
		current.addParameterInt(USER);
		current.addParameterInt(NODE);
		current.addParameterInt(version);
		assertFalse(MessageMaker.getUserMessage(current).getParameterBoolean(1));
	}

	/**
	 * A client's journal inserting a device, a grant and its permission is written with new ids,
	 * the user's and the node's versions go up, and the connection server of the user is told.
	 */
	@Test
	void transactionWritesItsRowsAndNotifiesTheConnectionServer() throws Exception {
		try (ServerSocket server = new ServerSocket(TransactionProcessor.PROCESSOR_CODE, 5, InetAddress.getByName("127.0.0.1"))) {
			server.setSoTimeout(20000);
			int userVersion = TransactionProcessor.getUserVersion(USER);
			int nodeVersion = TransactionProcessor.getNodeVersion(NODE);
			TransactionRequest journal = new TransactionRequest();
			journal.appendInsert2(TransactionProcessor.DEVICE_ITEM_TABLE, -11);
			journal.appendInt(1);
			journal.appendInt(NODE);
			journal.appendString("Music");
			journal.appendString("");
			journal.appendInt(0);
			journal.appendString("");
			journal.appendInsert2(3, -12);
			journal.appendInt(USER);
			journal.appendInt(-11);
			journal.appendString("");
			journal.appendInt(2);
			journal.appendInsert2(4, -13);
			journal.appendInt(-12);
			journal.appendInt(SharePermissions.FOLDER_READ);
			journal.appendDeleteAll();

			Message reply = TransactionProcessor.getInstance().processTransaction(journal.getMessage(), 2, USER);
			assertEquals(TransactionRequest.TRANSACTION_RESPONSE_ID, reply.getMessageID());
			assertTrue(reply.getParameterBoolean(0));
			int[] temporary = reply.getParameterIntArray(1), assigned = reply.getParameterIntArray(2);
			assertEquals(-11, temporary[0]);
			int device = assigned[0], grant = assigned[1];
			assertEquals(NODE, DbQuery.queryIntByInt("select nodeid from deviceitem where deviceitemid=?", device, -1));
			assertEquals(device, DbQuery.queryIntByInt("select deviceitemid from grantitem where grantitemid=?", grant, -1));
			assertEquals(SharePermissions.FOLDER_READ, DbQuery.queryIntByInt("select permissioncode from grantpermission where grantitemid=?", grant, -1));
			assertTrue(TransactionProcessor.getUserVersion(USER) > userVersion);
			assertTrue(TransactionProcessor.getNodeVersion(NODE) > nodeVersion);

			// the change notices: user and node updates for the connection server named t11-cs
			boolean userTold = false, nodeTold = false;
			while (!(userTold && nodeTold)) {
				try (Socket s = server.accept(); DataInputStream in = new DataInputStream(s.getInputStream())) {
					assertEquals(1, in.readInt());
					for (int n = in.readInt(); n > 0; n--) {
						boolean isNode = in.readBoolean();
						int nodeId = in.readInt(), userId = in.readInt();
						in.readInt();
						userTold |= !isNode && userId == USER;
						nodeTold |= isNode && nodeId == NODE;
					}
				}
			}
		}
	}

	/**
	 * Removing a stopped computer (the home window's DeleteNodeDialog: TransactionRequest.deleteNode,
	 * applied by the servers' service) takes its devices along, with their grants and permissions.
	 */
	@Test
	void aRemovedComputerTakesItsDevicesAndTheirGrantsAlong() throws Exception {
		WebTestSupport.sql("insert into node (nodeid, ownerid, versionnumber, name, flags) values (?, ?, 1, 'Attic', 0)", OLD_NODE, USER);
		WebTestSupport.sql("insert into deviceitem (deviceitemid, devicetype, nodeid, name, flags) values (?, 11, ?, 'Letters', 0)", OLD_SHARE, OLD_NODE);
		WebTestSupport.sql("insert into grantitem (grantitemid, useritemid, deviceitemid, status) values (?, ?, ?, 2)", OLD_GRANT, USER, OLD_SHARE);
		WebTestSupport.sql("insert into grantpermission (grantpermissionid, grantitemid, permissioncode) values (?, ?, ?)", OLD_GRANT, OLD_GRANT, SharePermissions.FOLDER_READ);
		Message request = MessageFactory.createRequestMessage(10004L);
		request.addParameterInt(USER);
		request.addParameterInt(NODE);
		request.addParameterInt(-1);
		ClientRequestServer servers = new ClientRequestServer(); // device 42, as the user's can reports it
		DeviceManager2.getInstance().addDevice(servers);
		int signedIn = DeviceManager.getUserId();
		DeviceManager.setUserId(USER);
		try {
			DeviceManager.getUserInstance().processUserMessage(MessageMaker.getUserMessage(request));
			assertTrue(TransactionRequest.deleteNode(OLD_NODE));
		} finally {
			DeviceManager.setUserId(signedIn);
			DeviceManager2.getInstance().removeDevice(servers);
		}
		assertEquals(0, DbQuery.queryIntByInt("select count(*) from deviceitem where nodeid=?", OLD_NODE, -1));
		assertEquals(0, DbQuery.queryIntByInt("select count(*) from grantitem where deviceitemid=?", OLD_SHARE, -1));
		assertEquals(0, DbQuery.queryIntByInt("select count(*) from grantpermission where grantitemid=?", OLD_GRANT, -1));
		assertNull(DeviceManager.getUserInstance().getDevices().findById(OLD_SHARE), "the tables reloaded without it");
	}
}
