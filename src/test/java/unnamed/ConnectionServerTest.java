package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectionServerTest {

	static final int PORT = 7400;
	static final int CAN = 600;

	/** Collects what arrives on a LabClient. */
	static class Inbox implements RemoteServiceHandler {
		final Vector texts = new Vector();
		final Vector joined = new Vector();

		public boolean isConfirmation(DataPacket3 p) { return false; }
		public synchronized boolean executeInstruction(DataPacket3 p) { texts.add(p.text); notifyAll(); return true; }
		public synchronized void onEvent(int level, int connectionId, int groupId, int canId) {
			if (level == -12 || level == -13) joined.add(new Integer(connectionId));
			notifyAll();
		}
		synchronized boolean await(Vector v, Object value, long millis) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			while (!v.contains(value) && System.currentTimeMillis() < end) wait(100);
			return v.contains(value);
		}
	}

	/** The connection rows of the can (ids 5001..5018, auth code = id + 1) and the server's row. */
	@BeforeAll
	static void startServer() throws Exception {
		CentralTestSupport.start();
		WebTestSupport.sql("delete from Connection where CanID=?", CAN);
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=77");
		WebTestSupport.sql("insert into ConnectionServer (ConnectionServerID, Name, Port, IsOperational, MaxPowerUnits) values (77, 'localhost', ?, 1, 1)", PORT);
		for (int id = 5001; id <= 5018; id++) {
			WebTestSupport.sql("insert into Connection (ConnectionID, AuthCode, CanID) values (?, ?, ?)", id, id + 1, CAN);
		}
		ConnectionServerLauncher.startWithServerId(77);
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket probe = new java.net.Socket("localhost", PORT)) {
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(200);
			}
		}
	}

	private static LabClient client(int id, int can, int authCode, Inbox inbox) throws Exception {
		LabClient c = new LabClient(null, "localhost", PORT, id, 1, can, authCode, 1006);
		if (inbox != null) c.addInstructionListener(inbox);
		c.start();
		for (int i = 0; i < 30 && !c.isReady(); i++) Thread.sleep(100);
		return c;
	}

	/** Two clients join one can; each learns of the other and a packet from one reaches the other. */
	@Test
	void clientsOfOneCanAreRelayed() throws Exception {
		Inbox inboxA = new Inbox(), inboxB = new Inbox();
		LabClient a = client(5001, CAN, 5002, inboxA);
		LabClient b = client(5002, CAN, 5003, inboxB);
		assertTrue(a.isReady() && b.isReady());
		assertTrue(inboxA.await(inboxA.joined, new Integer(5002), 5000));
		assertTrue(inboxB.await(inboxB.joined, new Integer(5001), 5000));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(CommunicationChannel.MAGIC);
		out.writeByte(1);
		out.writeByte(10);
		out.writeUTF("hello");
		DataPacket2 packet = new DataPacket2(5002, 5001);
		packet.addInstruction(bytes.toByteArray(), bytes.size());
		a.sendPacket(packet);
		assertTrue(inboxB.await(inboxB.texts, "hello", 5000));
		a.close();
		b.close();
	}

	/** With the timeouts on (JAGA), a connection without traffic past the idle limit is dropped by the connection monitor. */
	@Test
	void staleConnectionIsDropped() throws Exception {
		LabClient c = client(5004, CAN, 5005, null);
		assertTrue(c.isReady());
		long limit = ConnectionMonitor.maxIdleMillis;
		ConnectionMonitor.maxIdleMillis = 1000;
		CommunicationChannel.enableTimeouts = true;
		try {
			for (int i = 0; i < 60 && c.isEnabled(); i++) Thread.sleep(100);
			assertFalse(c.isEnabled());
		} finally {
			ConnectionMonitor.maxIdleMillis = limit;
			CommunicationChannel.enableTimeouts = false;
		}
	}

	/** A wrong auth code is refused. */
	@Test
	void loginIsRefused() throws Exception {
		LabClient c = client(5003, CAN, 1, null);
		assertFalse(c.isReady());
		c.close();
	}

	/** A can takes 17 connections; the next one is dropped. */
	@Test
	void fullCanDropsTheNextConnection() throws Exception {
		ConnectionCanManager.getInstance().getOrCreateCan(CAN + 1, 17);
		WebTestSupport.sql("update Connection set CanID=? where CanID=?", CAN + 1, CAN);
		Vector clients = new Vector();
		try {
			for (int id = 5001; id <= 5017; id++) clients.add(client(id, CAN + 1, id + 1, null));
			assertEquals(17, ConnectionCanManager.getInstance().getCan(CAN + 1).countConnections());
			LabClient extra = new LabClient(null, "localhost", PORT, 5018, 1, CAN + 1, 5019, 1006);
			extra.start();
			Thread.sleep(1500);
			assertFalse(extra.isEnabled());
			assertEquals(17, ConnectionCanManager.getInstance().getCan(CAN + 1).countConnections());
		} finally {
			for (int i = 0; i < clients.size(); i++) ((LabClient) clients.elementAt(i)).close();
			WebTestSupport.sql("update Connection set CanID=? where CanID=?", CAN, CAN + 1);
		}
	}

	/** The diagnostics agent on loopback answers a console's request for the cans and their connections. */
	@Test
	void diagnosticsAgentReportsTheCans() throws Exception {
		ManageDiagAgent.getInstance().start();
		LabClient a = client(5006, CAN, 5007, null);
		LabClient b = client(5007, CAN, 5008, null);
		try (java.net.Socket console = connect(Integer.parseInt(java.util.ResourceBundle.getBundle("managediag").getString("TCPPort")))) {
			DiagMessageBean request = new DiagMessageBean();
			request.setType("ManageDiagConsole.GetCSCanStats");
			request.setOrigin("console");
			request.addRecipient("agent");
			request.setPayload(new DiagStatsBean());
			DataOutputStream out = new DataOutputStream(console.getOutputStream());
			out.writeBoolean(true);
			out.writeLong(9);
			out.writeUTF(MessageCodec.encode(request.toXML()));
			out.flush();
			java.io.DataInputStream in = new java.io.DataInputStream(console.getInputStream());
			assertFalse(in.readBoolean());
			assertEquals(9, in.readLong());
			DiagMessageBean reply = (DiagMessageBean) org.resilientefforts.beans.GenericObjectBean.decodeXML(MessageCodec.decode(in.readUTF()));
			assertEquals(ManageDiagAgent.csCanStatsAction, reply.getType());
			CanStatsBean can = (CanStatsBean) ((DiagStatsBean) reply.getPayload()).getCans().get(new Integer(CAN));
			assertTrue(can.getReceiveStatsSize().intValue() >= 2);
		} finally {
			a.close();
			b.close();
		}
	}

	/** The diagnostics agent does not start on a port that another listener holds (or its own, once started). */
	@Test
	void diagnosticsAgentOnATakenPortFailsToStart() throws Exception {
		int port = Integer.parseInt(org.resilientefforts.util.ResourceUtilities.getResourceString("managediag", "TCPPort"));
		java.net.ServerSocket other = null;
		try {
			other = new java.net.ServerSocket(port);
		} catch (java.io.IOException agentListens) {
			// the other case's agent holds it
		}
		try {
			assertThrows(IllegalStateException.class, () -> ManageDiagAgent.getInstance().start());
		} finally {
			if (other != null) other.close();
		}
	}

	private static java.net.Socket connect(int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				return new java.net.Socket("localhost", port);
			} catch (java.io.IOException notYet) {
				if (i > 50) throw notYet;
				Thread.sleep(100);
			}
		}
	}
}
