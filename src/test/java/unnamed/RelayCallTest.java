package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.PreparedStatement;

import lorlelin.service.messaging.Message;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reaching a device of another node through this project's connection server on loopback: the
 * other node runs in a JVM of its own (main below) with its primary connection; this node opens a
 * connection to it with ConnectionObtainerImpl, calls it and puts a monitor on it.
 */
class RelayCallTest {

	static final int SERVER = 64, NODE_A = 640, NODE_B = 641;
	/** Node B's primary connection and this node's connection to it (can 6401), this node's primary (can 6403); auth code = id + 10. */
	static final int B_LINK = 6401, A_LINK = 6402, A_PRIMARY = 6403;
	static int port, formerNode;
	static Process nodeB;
	static LabClient primary;
	static final CentralService central = new CentralService();

	/** Node B: a session on the connection server whose processor answers service 7401. */
	public static void main(String[] args) throws Exception {
		CommManager.setProcessor(new InternalCallProcessor() {
			public void initializeInternalCallProcessor() { }
			public void terminateInternalCallProcessor() { }
			public Message processService(long from, long service, Message msg, UpdateListener callback) {
				if (service != 7401L) return null;
				Message reply = MessageFactory.createResponseMessage(7402L);
				reply.addParameterString(msg.getParameterString(0) + " from B");
				reply.addParameterLong(from);
				return reply;
			}
		});
		LabClient link = new LabClient(null, "localhost", Integer.parseInt(args[0]), B_LINK, 1, B_LINK, B_LINK + 10, 1);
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
		Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } });
		drain.setDaemon(true);
		drain.start();
		return node;
	}

	@BeforeAll
	static void startServerAndNodeB() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		CentralTestSupport.start();
		sql("delete from Connection where ConnectionID in (?, ?, ?)", B_LINK, A_LINK, A_PRIMARY);
		sql("delete from ConnectionServer where ConnectionServerID=?", SERVER);
		sql("insert into ConnectionServer (ConnectionServerID, Name, Port, IsOperational, MaxPowerUnits) values (?, 'localhost', ?, 1, 1)", SERVER, port);
		for (int id : new int[] { B_LINK, A_LINK, A_PRIMARY })
			sql("insert into Connection (ConnectionID, AuthCode, CanID) values (?, ?, ?)", id, id + 10, id == A_PRIMARY ? A_PRIMARY : B_LINK);
		ConnectionServerLauncher.startWithServerId(SERVER);

		nodeB = startNodeB(RelayCallTest.class, port);

		// this node: its primary connection, the node table's record of node B, the obtainer
		primary = new LabClient(null, "localhost", port, A_PRIMARY, 1, A_PRIMARY, A_PRIMARY + 10, 1);
		CommManager.getInstance().handleCall(primary);
		formerNode = DeviceManager.getNodeId();
		DeviceManager.setNodeId(NODE_A);
		DeviceManager.getUserInstance().getNodes().ensureNode(NODE_B).level = B_LINK;
		DeviceManager2.getInstance().addDevice(central);
		ClientCommManager.getInstance().setConnectionObtainer(new ConnectionObtainerImpl());
	}

	@AfterAll
	static void stopNodeB() throws Exception {
		ClientCommManager.getInstance().setConnectionObtainer(null);
		DeviceManager2.getInstance().removeDevice(central);
		DeviceManager2.getInstance().removeSecondaryConnection(B_LINK, A_LINK);
		if (primary != null) primary.close();
		DeviceManager.setNodeId(formerNode);
		if (nodeB != null) nodeB.destroy();
	}

	/** The central service (42) answers this node's request 10016 with the connection it may use to reach node B. */
	static class CentralService implements ServiceHandler {
		public void initialize(TypedValues[] values) { }
		public void start() { }
		public void stop() { }
		public long getCurrentId() { return 42L; }
		public Message routeMessage(long fromId, long service, Message message, UpdateListener listener) {
			Message info = MessageFactory.createResponseMessage(10017L);
			info.addParameterInt(B_LINK);
			info.addParameterInt(A_LINK + 10);
			info.addParameterInt(1);
			info.addParameterString("localhost");
			info.addParameterInt(port);
			info.addParameterInt(A_LINK);
			return info;
		}
	}

	@Test
	void aCallReachesADeviceOfAnotherNodeThroughTheConnectionServer() throws Exception {
		Message request = MessageFactory.createRequestMessage(7401L);
		request.addParameterString("hello");
		long caller = TaggedId.withTag2(NODE_A);
		Message reply = new CallRunner().callSingle(CallFactory.newCall(caller, 7401L, request), TaggedId.withTag2(NODE_B), 20000);
		assertEquals(7402L, reply.getMessageID());
		assertEquals("hello from B", reply.getParameterString(0));
		assertEquals(caller, reply.getParameterLong(1));
		assertNotNull(DeviceManager2.getInstance().findConnection(-1, B_LINK), "the connection to node B is kept");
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
		if (DeviceManager2.getInstance().findConnection(-1, B_LINK) == null)
			ClientCommManager.getInstance().addSecondaryConnection(new ConnectionObtainerImpl().obtainConnection(TaggedId.withTag2(NODE_A), TaggedId.withTag2(NODE_B)));
		TaskStats b = null;
		for (int i = 0; i < 300 && b == null; i++, Thread.sleep(50))
			b = DeviceRegistry.getInstance().findRemoteDevice(TaggedId.withTag2(NODE_B));
		assertNotNull(b, "node B's device is reported");
		assertEquals(B_LINK, b.limit);
		assertTrue(b.enabled);
		assertEquals(B_LINK, DeviceManager2.getInstance().getTypeOf(TaggedId.withTag2(NODE_B)));
	}

	/** A monitor of this node's caller on node B's device: node B's monitors create it and give its id, and remove it again. */
	@Test
	void aMonitorIsPutOnADeviceOfAnotherNodeAndStopped() throws Exception {
		ServiceHandler callerDevice = new CentralService() {
			public long getCurrentId() { return 6400L; }
		};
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
		} finally {
			DeviceManager2.getInstance().removeDevice(callerDevice);
		}
	}
}
