package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lorlelin.service.messaging.Message;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Reaching a device of another node through this project's connection server on loopback: the
 * other node runs in a JVM of its own (main below) with its primary connection in its owner's can;
 * this node, on its primary connection in a can of its own, opens a connection into that can with
 * ConnectionObtainerImpl (asking the servers' service, ClientRequestServer, which the connection
 * server joins to each can of type 1), calls it and puts a monitor on it; it finds a person by
 * user name through the same service, and its journal's grant on a share of node B reaches node B.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RelayCallTest {

	static final int SERVER = 64, NODE_A = 640, NODE_B = 641;
	/** Node B's primary connection (in its owner's can B_CAN) and this node's primary (in A_CAN); auth code = id + 10. */
	static final int B_LINK = 6401, A_PRIMARY = 6403, B_CAN = 6404, A_CAN = 6405;
	/** This node's user, node B's owner and a person that this node's user tables do not hold. The connection server runs in a process of its own. */
	static final int USER = 6406, OWNER = 6407, PERSON = 6408;
	/** Node B's folder share. */
	static final int SHARE = 6409;
	/** What node B printed. */
	static final java.util.List<String> nodeOutput = new java.util.Vector<String>();
	static int port, formerNode, formerUser;
	static Process server, nodeB;
	static LabClient primary;

	/** Node B: a session on the connection server whose processor answers service 7401. */
	public static void main(String[] args) throws Exception {
		CommManager.setProcessor(new InternalCallProcessor() {
			public void initializeInternalCallProcessor() { }
			public void terminateInternalCallProcessor() { }
			public Message processService(long from, long service, Message msg, UpdateListener callback) {
				if (service == 10008L) { // the node's snapshot, as its device service takes it; what its file requests then allow
					DeviceManager.getNodeInstance().processNodeMessage(msg);
					System.out.println("user may read: " + FileRequestHandler.checkAccess(DeviceManager.getNodeInstance().getDevices().getDeviceById(SHARE), new Token(USER, "", 0L), 10));
					return MessageFactory.createResponseMessage(10009L);
				}
				if (service != 7401L) return null;
				Message reply = MessageFactory.createResponseMessage(7402L);
				reply.addParameterString(msg.getParameterString(0) + " from B");
				reply.addParameterLong(from);
				return reply;
			}
		});
		DeviceManager2.getInstance().addDevice(new CallerDevice(TaggedId.withTag3(SHARE))); // its share, whose calls the processor answers
		LabClient link = new LabClient(null, "localhost", Integer.parseInt(args[0]), B_LINK, 1, B_CAN, B_LINK + 10, 1);
		CommManager.getInstance().handleCall(link);
		CommManager.getInstance().startSession(TaggedId.withTag2(NODE_B));
		for (int i = 0; i < 200 && !link.isReady(); i++) Thread.sleep(50);
		System.out.println(link.isReady() ? "READY" : "NOT CONNECTED");
		System.in.read(); // runs until the test closes its input
		System.exit(0);
	}

	static void sql(String query, int... values) throws Exception {
		Connection c = ConnectionManager2.getConnection();
		try (PreparedStatement s = c.prepareStatement(query)) {
			for (int i = 0; i < values.length; i++) s.setInt(i + 1, values[i]);
			s.executeUpdate();
			c.commit();
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}

	/** Node B (main of the class, with the server's port, on this class path and the JVM options) once it says it is on the connection server. */
	static Process startNodeB(Class<?> main, int port, String... options) throws Exception {
		String cp = System.getProperty("java.class.path");
		ClassLoader loader = main.getClassLoader();
		if (loader instanceof URLClassLoader)
			for (URL u : ((URLClassLoader) loader).getURLs()) cp += File.pathSeparator + new File(u.toURI()).getPath();
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", cp));
		cmd.addAll(java.util.List.of(options));
		cmd.addAll(java.util.List.of(main.getName(), Integer.toString(port)));
		Process node = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(node.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.equals("READY") && !line.equals("NOT CONNECTED")) { }
		if (!"READY".equals(line)) node.destroy();
		assertEquals("READY", line, "node B is on the connection server");
		Thread drain = new Thread(() -> { try { for (String l; (l = out.readLine()) != null; ) nodeOutput.add(l); } catch (Exception e) { } });
		drain.setDaemon(true);
		drain.start();
		return node;
	}

	@BeforeAll
	static void startServerAndNodeB() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		CentralTestSupport.start();
		sql("delete from Connection where ConnectionID in (?, ?) or CanID in (?, ?)", B_LINK, A_PRIMARY, B_CAN, A_CAN);
		sql("delete from Can where CanID in (?, ?)", B_CAN, A_CAN);
		sql("delete from GrantPermission where GrantItemID in (select GrantItemID from GrantItem where DeviceItemID=?)", SHARE);
		sql("delete from GrantItem where DeviceItemID=?", SHARE);
		sql("delete from DeviceItem where DeviceItemID=?", SHARE);
		sql("delete from Node where NodeID=?", NODE_B);
		sql("delete from UserItem where UserItemID in (?, ?, ?)", PERSON, USER, OWNER);
		sql("delete from ConnectionServer where ConnectionServerID=?", SERVER);
		sql("insert into ConnectionServer (ConnectionServerID, Name, IPAddress, Port, IsOperational, MaxPowerUnits) values (?, 'localhost', 'localhost', ?, 1, 1)", SERVER, port);
		for (int can : new int[] { B_CAN, A_CAN })
			sql("insert into Can (CanID, CanTypeID, ConnectionServerID, KeyID) values (?, 1, ?, 1)", can, SERVER);
		sql("insert into Connection (ConnectionID, AuthCode, CanID) values (?, ?, ?)", B_LINK, B_LINK + 10, B_CAN);
		sql("insert into Connection (ConnectionID, AuthCode, CanID) values (?, ?, ?)", A_PRIMARY, A_PRIMARY + 10, A_CAN);
		sql("insert into UserItem (UserItemID, Username, FirstName, LastName, Email) values (?, 'MARISOL64', 'Marisol', 'Vega', 'marisol64@example.test')", PERSON);
		// node B of its owner on this connection server (the owner's csName, the server's row name), with a folder share
		sql("insert into UserItem (UserItemID, Username, CsName) values (?, 'ANN64', 'localhost'), (?, 'BOB64', 'localhost')", USER, OWNER);
		sql("insert into Node (NodeID, OwnerID, Name, ConnectionID) values (?, ?, 'Den', ?)", NODE_B, OWNER, B_LINK);
		sql("insert into DeviceItem (DeviceItemID, DeviceType, NodeID, Name) values (?, 11, ?, 'Docs')", SHARE, NODE_B);
		server = DeviceServiceTest.java(java.nio.file.Files.createTempDirectory("relaycs").toFile(), "unnamed.ConnectionServerLauncher", "" + SERVER);
		for (int i = 0; i < 200 && !DeviceServiceTest.accepts(port); i++) Thread.sleep(100);

		nodeB = startNodeB(RelayCallTest.class, port);

		// this node: its primary connection, the user tables' record of node B (its connection, its owner's can), the obtainer
		primary = new LabClient(null, "localhost", port, A_PRIMARY, 1, A_CAN, A_PRIMARY + 10, 1);
		CommManager.getInstance().handleCall(primary);
		formerNode = DeviceManager.getNodeId();
		formerUser = DeviceManager.getUserId();
		DeviceManager.setNodeId(NODE_A);
		DeviceManager.setUserId(USER);
		GroupNode b = DeviceManager.getUserInstance().getNodes().ensureNode(NODE_B);
		b.level = B_LINK;
		b.owner = DeviceManager.getUserInstance().getUsers().ensureUser(OWNER);
		b.owner.groupId = B_CAN;
		b.owner.type = "BOB64";
		ClientCommManager.getInstance().setConnectionObtainer(new ConnectionObtainerImpl());
		for (int i = 0; i < 300 && DeviceRegistry.getInstance().findRemoteDevice(42L) == null; i++) Thread.sleep(50);
		assertNotNull(DeviceRegistry.getInstance().findRemoteDevice(42L), "the servers' service is reported in this node's can");
	}

	@AfterAll
	static void stopNodeB() throws Exception {
		ClientCommManager.getInstance().setConnectionObtainer(null);
		LabClient link = DeviceManager2.getInstance().findConnection(-1, B_CAN);
		if (link != null) DeviceManager2.getInstance().removeSecondaryConnection(B_CAN, link.lastCommand);
		if (primary != null) primary.close();
		DeviceManager.setNodeId(formerNode);
		DeviceManager.setUserId(formerUser);
		if (nodeB != null) nodeB.destroy();
		if (server != null) server.destroy();
	}

	/** A device of a node, answering nothing itself. */
	static class CallerDevice implements ServiceHandler {
		final long id;
		CallerDevice(long id) { this.id = id; }
		public void initialize(TypedValues[] values) { }
		public void start() { }
		public void stop() { }
		public long getCurrentId() { return id; }
		public Message routeMessage(long fromId, long service, Message message, UpdateListener listener) { return null; }
	}

	/** The first call, to node B's share (as a mounted share's disk calls it), opens this node's connection (made by the servers' service, request 10016) into the can of the share's node and reaches the share on it. */
	@Test
	@Order(1)
	void aCallReachesADeviceOfAnotherNodeThroughTheConnectionServer() throws Exception {
		DeviceManager.getUserInstance().getDevices().ensureDevice(SHARE).parent = DeviceManager.getUserInstance().getNodes().ensureNode(NODE_B);
		Message request = MessageFactory.createRequestMessage(7401L);
		request.addParameterString("hello");
		long caller = TaggedId.withTag2(NODE_A);
		Message reply = new CallRunner().callSingle(CallFactory.newCall(caller, 7401L, request), TaggedId.withTag3(SHARE), 20000);
		assertEquals(7402L, reply.getMessageID());
		assertEquals("hello from B", reply.getParameterString(0));
		assertEquals(caller, reply.getParameterLong(1));
		LabClient link = DeviceManager2.getInstance().findConnection(-1, B_CAN);
		assertNotNull(link, "the connection into node B's can is kept");
		assertEquals(DbQuery.queryIntByIntAndString("select ConnectionID from Connection where CanID=? and Username=?", B_CAN, "WebtopNode" + NODE_A, -1), link.lastCommand);
	}

	/** A person that this node's user tables do not hold is found by user name (LookupDialog) through the servers' service (10014) and joins the tables. */
	@Test
	void aPersonIsFoundByUserNameThroughTheServersService() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		RemoteJobsTest.theme();
		UiTheme.probeGraphics();
		UiStrings.initialize();
		Icons.initialize();
		DeviceManager session = DeviceManager.getUserInstance();
		assertNull(session.getUsers().getUser(PERSON));
		LookupDialog lookup = LookupDialog.create(null, session);
		SwingUtilities.invokeAndWait(() -> {
			TrayClientSupport.first(lookup, JTextField.class).setText("marisol64");
			TrayClientSupport.button(lookup, CustomButton.class, UiStrings.dialogUserFindFindButton).doClick();
			TrayClientSupport.button(lookup, CustomButton.class, UiStrings.dialogUserFindOk).doClick();
		});
		Person found = lookup.getSelectedPerson();
		assertNotNull(found, "Marisol is found");
		assertEquals(PERSON, found.getId());
		assertEquals("Marisol", found.getFirstName());
		assertSame(found, session.getUsers().findUserByUsername("marisol64"));
	}

	/** A right on node B's share given to this node's user and taken away again, each in a journal that the servers' service applies: node B, running, gets its snapshot (10008) each time, and its file requests follow. */
	@Test
	void aGrantGivenAndTakenAwayReachesTheRunningNodeOfTheShare() throws Exception {
		DeviceManager user = DeviceManager.getUserInstance();
		ShareItem docs = user.getDevices().ensureDevice(SHARE);
		docs.parent = user.getNodes().ensureNode(NODE_B);
		Person ann = user.getUsers().ensureUser(USER);
		ann.type = "ANN64";
		user.getBindings().grantPermission(user.getLinks().grantAccess(docs, ann), SharePermissions.FOLDER_READ);
		assertTrue(user.getJournal().commit(false));
		assertTrue(nodeBSays("user may read: true", docs), "node B learns of the grant" + nodeOutput);
		nodeOutput.clear();
		user.getLinks().ensureGrant(DbQuery.queryIntByInt("select GrantItemID from GrantItem where DeviceItemID=?", SHARE, -1)).delete();
		assertTrue(user.getJournal().commit(false));
		assertTrue(nodeBSays("user may read: false", docs), "and of the grant taken away" + nodeOutput);
	}

	/**
	 * Waits for node B's line. The servers tell a node only once its discovery has reported it to
	 * them (a few seconds after it joins), so meanwhile the share's name is committed again every
	 * 3 s, which sends another snapshot.
	 */
	static boolean nodeBSays(String line, ShareItem share) throws Exception {
		for (int i = 1; i < 300 && !nodeOutput.contains(line); i++) {
			Thread.sleep(100);
			if (i % 30 == 0) {
				share.setName("Docs");
				assertTrue(DeviceManager.getUserInstance().getJournal().commit(false));
			}
		}
		return nodeOutput.contains(line);
	}

	/** A call for a device that the other node does not have gets no answer and ends at its timeout. */
	@Test
	void aCallForADeviceTheOtherNodeDoesNotHaveEndsAtItsTimeout() throws Exception {
		Message request = MessageFactory.createRequestMessage(7401L);
		request.addParameterString("anyone?");
		Message reply = new CallRunner().callSingle(CallFactory.newCall(TaggedId.withTag2(NODE_A), 7401L, request), TaggedId.withTag3(NODE_B), 1500);
		assertEquals(1100000000L, reply.getMessageID());
	}

	/** The discovery engines of node B's link and this node's link into B's can trade their devices: B's show in the device registry with the link they are reached on. */
	@Test
	void aNodeLearnsTheDevicesOfAnotherNodeOfItsCan() throws Exception {
		if (DeviceManager2.getInstance().findConnection(-1, B_CAN) == null)
			ClientCommManager.getInstance().addSecondaryConnection(new ConnectionObtainerImpl().obtainConnection(TaggedId.withTag2(NODE_A), TaggedId.withTag2(NODE_B)));
		TaskStats b = null;
		for (int i = 0; i < 300 && b == null; i++, Thread.sleep(50))
			b = DeviceRegistry.getInstance().findRemoteDevice(TaggedId.withTag2(NODE_B));
		assertNotNull(b, "node B's device is reported");
		assertEquals(B_LINK, b.limit);
		assertTrue(b.enabled);
		assertEquals(B_LINK, DeviceManager2.getInstance().getTypeOf(TaggedId.withTag2(NODE_B)));
	}

	/** A monitor of this node's caller on node B's device: node B's monitors create it and give its id, and remove it again; stopped, it can be started again. */
	@Test
	void aMonitorIsPutOnADeviceOfAnotherNodeAndStopped() throws Exception {
		ServiceHandler callerDevice = new CallerDevice(6400L);
		DeviceManager2.getInstance().addDevice(callerDevice);
		try {
			MonitorCaller monitor = new MonitorCaller();
			monitor.setCallerId(6400L);
			monitor.setReceiverId(TaggedId.withTag2(NODE_B));
			monitor.setServiceId(7401L);
			monitor.setMonitorName("load");
			monitor.setInputMessage(MessageFactory.createRequestMessage(7401L));
			monitor.addSubscriber(new MonitorSubscriber() {
				public void onData(Monitor m, Message message, long value1, long value2) { }
				public void onVersion(Monitor m, long version) { }
				public void onChanged(Monitor m) { }
			});
			monitor.start();
			assertNotEquals(Monitor.UNSET_ID, monitor.getMonitorId(), "node B gave the monitor its id");
			assertSame(monitor, DeviceManager2.getInstance().getRegistry().getMonitors(TaggedId.withTag2(NODE_B))[0]);
			monitor.stop(); // throws unless node B's monitors answer the removal
			assertFalse(monitor.isStarted());
			assertNull(DeviceManager2.getInstance().getRegistry().getMonitors(TaggedId.withTag2(NODE_B)));
			monitor.start(); // a stopped monitor can be started again
			assertSame(monitor, DeviceManager2.getInstance().getRegistry().getMonitors(TaggedId.withTag2(NODE_B))[0]);
			monitor.stop();
		} finally {
			DeviceManager2.getInstance().removeDevice(callerDevice);
		}
	}
}
