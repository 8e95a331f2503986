package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.WebtopClientApp;
import lorlelin.webTop.client.apps.nas.NASApp;

/**
 * The device service from its start (WebtopClientApp.main in a process of its own) on this
 * machine: the web tier, Database Central and a connection server (its own process) on loopback.
 * The wizard's servlets make the account and register a computer; the waiting service takes the
 * registration, joins its CAN on the connection server, registers its devices and pings.
 */
class DeviceServiceTest {

	static final int SERVER_ID = 606;

	/** Tells which connections join the CAN, as another client of the account sees them. */
	static class Presence implements RemoteServiceHandler {
		final Vector joined = new Vector();
		public boolean isConfirmation(DataPacket3 p) { return false; }
		public boolean executeInstruction(DataPacket3 p) { return true; }
		public void onEvent(int level, int connectionId, int groupId, int canId) {
			if (level == -12 || level == -13) joined.add(new Integer(connectionId));
			if (level == -14) joined.remove(new Integer(connectionId));
		}
	}

	@Test
	void registeredServiceJoinsItsCanRegistersItsDevicesAndPings() throws Exception {
		int csPort = freePort();
		WebServer web = servers(csPort);
		String url = "http://127.0.0.1:" + web.start() + "/";
		File dir = Files.createTempDirectory("deviceservice").toFile();
		write(new File(dir, "Lorlelin.txt"), "ssUrl = " + url + "\r\nalliance = A1\r\nnonTransitionRun = 1\r\n");
		List<Process> processes = new ArrayList<>();
		LabClient account = null;
		String nodeMessageFile = NASApp.nodeMessageFileStr;
		try {
			processes.add(java(new File(dir, "cs"), "unnamed.ConnectionServerLauncher", "" + SERVER_ID));
			processes.add(java(dir, "lorlelin.webTop.client.apps.WebtopClientApp"));
			assertTrue(await(dir, "waitForRegistration wasNodeRegistered: false"));

			// the wizard: a new account, signed in, with a computer registered to this machine
			String name = "svc" + System.nanoTime() % 100000000;
			UserAccountData answer = new UserAccountData(HttpPoster.post(url + "servlet/lorlelin.webTop.server.registration.CreateUserItem",
					new UserAccountData(name, "pw4711", name + "@example.test", "Ann", "Lee", "A1").toByteArray()));
			assertFalse(answer.isUsernameInUse() || answer.isEmailInUse());
			Authentication.setServerUrl(url);
			assertTrue(Authentication.authenticateWithServer(name, "pw4711"));
			int userId = Authentication.getUserId();
			// the account's CAN is on this test's connection server
			WebTestSupport.sql("update Can set ConnectionServerID=? where CanID=(select CanID from UserItem where UserItemID=?)", SERVER_ID, userId);
			int nodeId = AddNodeRequest.addNodeWithDefaults("Den", url);
			assertTrue(nodeId > 0);
			NodeRegistration registration = new NodeRegistration(url);
			registration.registerNode(nodeId, -1, name, "pw4711");

			// another client of the account on the CAN sees the service join
			Presence presence = new Presence();
			account = watchCan(csPort, userId, presence);

			// the registration reaches the service's settings and node message, as the service keeps them
			TheApp.initializeDirectoryInfo(dir.getPath(), new File(dir, "lorlelinData").getPath());
			WebtopProperties props = WebtopProperties.getInstance();
			props.load();
			NASApp.nodeMessageFileStr = WebtopClientApp.getNodeMessageFileStr();
			assertTrue(registration.saveNodeMessage());
			props.setIntValue("PingNode", nodeId);
			props.setIntValue("PingPeriod", 500);
			assertTrue(registration.submitNodeInfo());

			assertTrue(await(dir, "Node Name : Den"));
			assertTrue(await(dir, "WebtopClientApp: Adding Devices Done"));
			assertTrue(await(dir, "Video Init: success"));
			assertTrue(await(dir, "Ping 3: dt:"));
			assertFalse(log(dir).contains("Null response message"));
			int nodeConnection = DbQuery.queryIntByInt("select ConnectionID from Node where NodeID=?", nodeId, -1);
			for (int i = 0; i < 100 && !presence.joined.contains(new Integer(nodeConnection)); i++) Thread.sleep(100);
			assertTrue(presence.joined.contains(new Integer(nodeConnection)));
		} finally {
			NASApp.nodeMessageFileStr = nodeMessageFile;
			if (account != null) account.close();
			for (Process p : processes) p.destroyForcibly().waitFor();
			web.stop();
			WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", SERVER_ID);
		}
	}

	/**
	 * The NAS daemon from its start (NASApp.main, own process), registered over TCP 1641 as the tray client's NAS flow does it;
	 * its node is running (flag 2) while its connection is in the can, and no longer once the daemon has ended.
	 */
	@Test
	void registeredNasJoinsItsCanAndStays() throws Exception {
		int csPort = freePort();
		WebServer web = servers(csPort);
		String url = "http://127.0.0.1:" + web.start() + "/";
		File dir = Files.createTempDirectory("nasdaemon").toFile();
		write(new File(dir, "Lorlelin.txt"), "ssUrl = " + url + "\r\nnoSAMBA = 1\r\n");
		List<Process> processes = new ArrayList<>();
		LabClient account = null;
		try {
			processes.add(java(new File(dir, "cs"), "unnamed.ConnectionServerLauncher", "" + SERVER_ID));
			processes.add(java(dir, "-Dnas.wanCheckUrl=" + url, "lorlelin.webTop.client.apps.nas.NASApp"));
			assertTrue(await(dir, "Waiting for registration to complete."));
			String name = "nas" + System.nanoTime() % 100000000;
			RegisterNodeTest.createAccount(url, name);
			Authentication.setServerUrl(url);
			assertTrue(Authentication.authenticateWithServer(name, "pw4711"));
			int userId = Authentication.getUserId();
			WebTestSupport.sql("update Can set ConnectionServerID=? where CanID=(select CanID from UserItem where UserItemID=?)", SERVER_ID, userId);
			Presence presence = new Presence();
			account = watchCan(csPort, userId, presence);

			WebTestSupport.securityServerAt(url);
			System.setProperty("nas.host", "127.0.0.1");
			UnregisteredNasConnection nas = UnregisteredNasConnection.connect();
			nas.refreshStatus();
			assertTrue(nas.isStatus51());
			assertEquals(43, nas.registerWithServer("Disk1"));
			nas.close();

			assertTrue(await(dir, "Connecting to CS with csAddress = localhost"));
			int nasConnection = DbQuery.queryIntByInt("select ConnectionID from Node where OwnerID=?", userId, -1);
			for (int i = 0; i < 100 && !presence.joined.contains(new Integer(nasConnection)); i++) Thread.sleep(100);
			assertTrue(presence.joined.contains(new Integer(nasConnection)));
			assertTrue(await(dir, "DemoApp: Adding Devices Done"));
			Thread.sleep(3000);
			assertTrue(presence.joined.contains(new Integer(nasConnection)));
			assertEquals(2, runningFlag(userId, 2));

			processes.get(1).destroyForcibly().waitFor();
			assertEquals(0, runningFlag(userId, 0));
		} finally {
			if (account != null) account.close();
			for (Process p : processes) p.destroyForcibly().waitFor();
			web.stop();
			WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", SERVER_ID);
		}
	}

	/** Database Central, this test's connection server's row on csPort, and a web tier (not yet started). */
	static WebServer servers(int csPort) throws Exception {
		WebTestSupport.startDatabase();
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", SERVER_ID);
		WebTestSupport.sql("insert into ConnectionServer (ConnectionServerID, Name, IPAddress, Port) values (?, 'localhost', '127.0.0.1', ?)", SERVER_ID, csPort);
		return new WebServer("127.0.0.1", 0);
	}

	/** Another client of the user's account on its CAN, once the connection server listens, telling the presence who joins. */
	static LabClient watchCan(int csPort, int userId, Presence presence) throws Exception {
		for (int i = 0; i < 100 && !accepts(csPort); i++) Thread.sleep(200);
		LabClient account = new LabClient(null, "localhost", csPort, value("ConnectionID", userId), 1, value("CanID", userId),
				value("AuthCode", userId), value("KeyID", userId));
		account.addInstructionListener(presence);
		account.start();
		return account;
	}

	/** Flag 2 of the user's node, once it is the expected one (or after 10 s). */
	static int runningFlag(int userId, int expected) throws Exception {
		int flag = -1;
		for (int i = 0; i < 100 && (flag = DbQuery.queryIntByInt("select Flags & 2 from Node where OwnerID=?", userId, -1)) != expected; i++) Thread.sleep(100);
		return flag;
	}

	static int value(String column, int userId) {
		return DbQuery.queryIntByInt("select " + column + " from UserItem where UserItemID=?", userId, -1);
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static boolean accepts(int port) {
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static void write(File file, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes());
		}
	}

	/** A program of this class path in its own process and folder; its output goes to out.txt there. */
	static Process java(File dir, String... mainAndArgs) throws Exception {
		return java(dir, dir, mainAndArgs);
	}

	/** As above, with home as HOME (where the native stand-ins keep their state); APPDATA is appdata in the folder. */
	static Process java(File dir, File home, String... mainAndArgs) throws Exception {
		dir.mkdirs();
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		if (DeviceServiceTest.class.getClassLoader() instanceof URLClassLoader) {
			for (URL u : ((URLClassLoader) DeviceServiceTest.class.getClassLoader()).getURLs()) cp.append(File.pathSeparator).append(new File(u.toURI()));
		}
		List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp.toString(),
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-Djava.awt.headless=true",
				"-Dlorlelin.nat.port=" + freePort(), "-Dlorlelin.lan.port=" + freePort(), "-Dlorlelin.tunnel.baseport=" + freePort()));
		cmd.addAll(List.of(mainAndArgs));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"));
		pb.environment().put("HOME", home.getPath());
		pb.environment().put("APPDATA", new File(dir, "appdata").getPath());
		return pb.start();
	}

	static String log(File dir) throws Exception {
		File f = new File(dir, "out.txt");
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	static boolean await(File dir, String text) throws Exception {
		for (int i = 0; i < 300 && !log(dir).contains(text); i++) Thread.sleep(100);
		return log(dir).contains(text);
	}
}
