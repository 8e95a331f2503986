package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

/**
 * The registration servlet refuses to register a computer to a user who did not sign in with the
 * right password, or to one whose account does not hold that computer; the client reads no node
 * message of a class other than the one that the servlet writes.
 */
class RegisterNodeTest {

	static void createAccount(String url, String name) {
		UserAccountData answer = new UserAccountData(HttpPoster.post(url + "servlet/lorlelin.webTop.server.registration.CreateUserItem",
				new UserAccountData(name, "pw4711", name + "@example.test", "Ann", "Lee", "A1").toByteArray()));
		assertFalse(answer.isUsernameInUse() || answer.isEmailInUse());
	}

	@Test
	void registrationOfAnotherUsersNodeOrWithAWrongPasswordIsRefused() throws Exception {
		WebTestSupport.startDatabase();
		// new accounts get their CAN on an operational connection server
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=607");
		WebTestSupport.sql("insert into ConnectionServer (ConnectionServerID, Name, Port) values (607, 'localhost', 7400)");
		WebServer web = new WebServer("127.0.0.1", 0);
		try {
			String url = "http://127.0.0.1:" + web.start() + "/";
			String owner = "own" + System.nanoTime() % 100000000, other = "oth" + System.nanoTime() % 100000000;
			createAccount(url, owner);
			createAccount(url, other);
			Authentication.setServerUrl(url);
			assertTrue(Authentication.authenticateWithServer(owner, "pw4711"));
			int nodeId = AddNodeRequest.addNodeWithDefaults("Den", url);
			assertTrue(nodeId > 0);

			NodeRegistration registration = new NodeRegistration(url);
			Exception refused = assertThrows(Exception.class, () -> registration.registerNode(nodeId, -1, other, "pw4711"));
			assertEquals("Registration refused: -1", refused.getMessage());
			refused = assertThrows(Exception.class, () -> registration.registerNode(nodeId, -1, owner, "pw4712"));
			assertEquals("Registration refused: -4", refused.getMessage());
		} finally {
			web.stop();
			WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=607");
		}
	}

	@Test
	void nodeRequestsLeaveThePasswordOutOfTheUrl() throws Exception {
		WebTestSupport.startDatabase();
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=607");
		WebTestSupport.sql("insert into ConnectionServer (ConnectionServerID, Name, Port) values (607, 'localhost', 7400)");
		WebServer web = new WebServer("127.0.0.1", 0);
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try {
			String url = "http://127.0.0.1:" + web.start() + "/";
			String owner = "url" + System.nanoTime() % 100000000;
			createAccount(url, owner);
			Authentication.setServerUrl(url);
			assertTrue(Authentication.authenticateWithServer(owner, "pw4711"));
			System.setOut(new PrintStream(log, true));
			int nodeId = AddNodeRequest.addNodeWithDefaults("Den", url);
			assertTrue(nodeId > 0);
			assertEquals(1, NodeReportLoader.loadNodes(url).size());
			new NodeRegistration(url).registerNode(nodeId, -1, owner, "pw4711");
		} finally {
			System.setOut(console);
			Authentication.clearAuthentication();
			web.stop();
			WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=607");
		}
		// the client's log names each URL that it fetches
		assertTrue(log.toString().contains("registration.RegisterNode"));
		assertFalse(log.toString().contains("pw4711"));
	}

	/** A message of a class that the servlet never writes. */
	static class OtherMessage extends InternalMessage {
		OtherMessage() {
			super(0);
		}
	}

	@Test
	void onlyTheNodeMessageClassesAreRead() {
		Message snapshot = MessageFactory.createRequestMessage(10008L);
		snapshot.addParameterInt(10);
		snapshot.addParameterStringArray(new String[] { "Den" });
		snapshot.addParameterLongArray(new long[] { 7 });
		Message read = NodeRegistration.deserializeMessage(MessageMaker.serializeMessage(snapshot));
		assertEquals(10, read.getParameterInt(0));
		assertEquals("Den", read.getParameterStringArray(1)[0]);
		assertNull(NodeRegistration.deserializeMessage(MessageMaker.serializeMessage(new OtherMessage())));
	}
}
