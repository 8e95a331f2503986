package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lorlelin.nativeCode.WindowsUtil2005;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.WebtopClientApp;
import lorlelin.webTop.client.apps.nas.NASApp;
import lorlelin.webTop.client.apps.main.MainUserApp;

/**
 * The tray client from its start (MainUserApp.main, in a process of its own under the display) on
 * a registered computer: Database Central and the web tier in this JVM, a connection server and
 * the device service in processes of their own, the computer registered through the wizard's web
 * calls and handed to the waiting service. The user signs in from the intro window's button in
 * the sign-in window: a wrong password is refused, the right one opens the home window with the
 * computer and its devices from the user's tables (the servers' service 42 answers them), online
 * once the service is in the can; a double click on the camera opens its video. The client holds
 * this computer's node id from the service; the tray menu's Stop ends the service and the client.
 */
class TrayClientStartTest {
	static {
		// the JVM's first MouseEvent before any window shows, in the tray client's process too (see PortableClientTest)
		java.awt.event.MouseEvent.getMouseModifiersText(0);
	}

	static final int SERVER_ID = 608;

	@Test
	void signInFromTheStartRefusesAWrongPasswordAndOpensTheHomeWindow() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		assumeTrue(WindowsUtil2005.loadLibrary(), "native stand-ins not on the library path");
		WebTestSupport.startDatabase();
		int csPort = DeviceServiceTest.freePort();
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", SERVER_ID);
		WebTestSupport.sql("insert into ConnectionServer (ConnectionServerID, Name, IPAddress, Port) values (?, 'localhost', '127.0.0.1', ?)", SERVER_ID, csPort);
		WebServer web = new WebServer("127.0.0.1", 0);
		String url = "http://127.0.0.1:" + web.start() + "/";
		File dir = Files.createTempDirectory("trayclient").toFile(), service = new File(dir, "service"), tray = new File(dir, "tray");
		service.mkdirs();
		tray.mkdirs();
		// the install folder's settings: the service and the tray client read the same file
		String settings = "ssUrl = " + url + "\r\nalliance = A1\r\nnonTransitionRun = 1\r\n";
		DeviceServiceTest.write(new File(service, "Lorlelin.txt"), settings);
		DeviceServiceTest.write(new File(tray, "Lorlelin.txt"), settings);
		List<Process> processes = new ArrayList<>();
		String nodeMessageFile = NASApp.nodeMessageFileStr;
		try {
			processes.add(DeviceServiceTest.java(new File(dir, "cs"), "unnamed.ConnectionServerLauncher", "" + SERVER_ID));
			processes.add(DeviceServiceTest.java(service, dir, "lorlelin.webTop.client.apps.WebtopClientApp"));
			assertTrue(DeviceServiceTest.await(service, "waitForRegistration wasNodeRegistered: false"));
			// the service joins its can once, right after the registration: the connection server listens first
			for (int i = 0; i < 100 && !DeviceServiceTest.accepts(csPort); i++) Thread.sleep(200);

			// the wizard: a new account with this computer, handed to the service
			String name = "tray" + System.nanoTime() % 100000000;
			RegisterNodeTest.createAccount(url, name);
			Authentication.setServerUrl(url);
			assertTrue(Authentication.authenticateWithServer(name, "pw4711"));
			WebTestSupport.sql("update Can set ConnectionServerID=? where CanID=(select CanID from UserItem where UserItemID=?)", SERVER_ID, Authentication.getUserId());
			NodeRegistration registration = new NodeRegistration(url);
			int nodeId = AddNodeRequest.addNodeWithDefaults("Den", url);
			registration.registerNode(nodeId, -1, name, "pw4711");
			// the registration in the service's settings and node message, as DeviceServiceTest has it
			TheApp.initializeDirectoryInfo(service.getPath(), new File(service, "lorlelinData").getPath());
			WebtopProperties.getInstance().load();
			NASApp.nodeMessageFileStr = WebtopClientApp.getNodeMessageFileStr();
			assertTrue(registration.saveNodeMessage() && registration.submitNodeInfo());
			assertTrue(DeviceServiceTest.await(service, "WebtopClientApp: Adding Devices Done"));

			// the installer showed its reboot notice (the registry stand-in of the shared HOME)
			new File(dir, ".lorlelin-native").mkdirs();
			Files.write(new File(dir, ".lorlelin-native/registry").toPath(), "MACHINE\tsoftware\\senvid\thasrebootinfobeenshown\tS\tY\n".getBytes(),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			processes.add(DeviceServiceTest.java(tray, dir, "-Djava.awt.headless=false", TrayClientStartTest.class.getName(), name, "pw4711"));

			assertTrue(DeviceServiceTest.await(tray, "wrong password refused"), DeviceServiceTest.log(tray));
			assertTrue(DeviceServiceTest.await(tray, "home: ") || DeviceServiceTest.await(tray, "home: "), DeviceServiceTest.log(tray));
			String home = DeviceServiceTest.log(tray);
			home = home.substring(home.indexOf("home: "));
			// the title names the user and the computer (from the service); the table lists the service's devices
			String title = home.substring(0, home.indexOf('|'));
			assertTrue(title.contains("Ann") && title.contains("Den"), home);
			assertTrue(home.contains("Den - Desktop") && home.contains("Den - Video Camera"), home);
			// the client took this computer's node id from the service
			assertTrue(home.contains("node: " + nodeId + "\n"), home);
			// the camera's row, double-clicked, opens its video from the service's camera
			assertTrue(DeviceServiceTest.await(tray, "video: "), home);
			assertTrue(DeviceServiceTest.log(tray).contains("video: Den - Video Camera\n"), DeviceServiceTest.log(tray));
			assertTrue(DeviceServiceTest.log(service).contains("Camera Finding: test found camera 0"), DeviceServiceTest.log(service));

			// the tray menu's Stop, confirmed: the service stops and announces it, the tray client ends with it
			assertTrue(processes.get(2).waitFor(60, TimeUnit.SECONDS), DeviceServiceTest.log(tray));
			assertTrue(DeviceServiceTest.log(service).contains("announceStop index: 0 connected: true"), DeviceServiceTest.log(service));
		} finally {
			NASApp.nodeMessageFileStr = nodeMessageFile;
			Authentication.clearAuthentication();
			for (Process p : processes) p.destroyForcibly().waitFor();
			web.stop();
			WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", SERVER_ID);
		}
	}

	/**
	 * The user at the tray client in its process: closes its notices, presses the intro window's
	 * sign-in button, signs in with a wrong password and then the right one (args: user name and
	 * password) and prints the refusal and what the home window shows, double-clicks the camera and
	 * prints the video window's title, then chooses Stop.
	 */
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out; // the client sends its own output to its log
		Thread client = new Thread(() -> MainUserApp.main(new String[0]), "tray client");
		client.setDaemon(true);
		client.start();
		int step = 0;
		for (long end = System.currentTimeMillis() + 80000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) continue;
				if (w instanceof JDialog) {
					if (step == 1 && TrayClientSupport.texts(w).contains(UiStrings.getString(AppStrings.AUTHENTICATION_GUI_FAILED_WRONG_USERPASS).toString())) {
						out.println("wrong password refused");
						step = 2;
					}
					PortableClientTest.clickAwayDialogs();
				} else if (w instanceof LoginFrame) {
					JButton signIn = ((JFrame) w).getRootPane().getDefaultButton();
					SwingUtilities.invokeAndWait(() -> signIn.doClick());
				} else if (w == AuthenticationFrame.getCurrent() && (step == 0 || step == 2)) {
					String password = step == 0 ? "wrong" : args[1];
					step++;
					SwingUtilities.invokeAndWait(() -> {
						((PasswordField) TrayClientSupport.named(w, "password")).setText(password);
						((javax.swing.text.JTextComponent) TrayClientSupport.named(w, "username")).setText(args[0]);
						((JButton) TrayClientSupport.named(w, "signIn")).doClick();
					});
				} else if (w instanceof HomeFrame && step == 3) {
					JTable table = TrayClientSupport.first(w, JTable.class);
					String rows = rows(table);
					for (int i = 0; i < 40 && !rows.contains("status ok"); i++, Thread.sleep(500))
						rows = rows(table);
					out.println("home: " + ((HomeFrame) w).getTitle() + "|" + rows);
					out.println("node: " + DeviceManager.getNodeId());
					out.flush();
					step = 4;
					// a double click on the camera's row opens its video
					int camera = 0;
					while (camera < table.getRowCount() && !row(table, camera).contains("Video Camera")) camera++;
					final int at = camera;
					SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(at, at));
					PortableFoldersTest.doubleClick(table, table.getCellRect(at, 0, true).getLocation());
					VideoFrame video = null;
					for (int i = 0; i < 100 && video == null; i++, Thread.sleep(200))
						for (Window v : Window.getWindows())
							if (v instanceof VideoFrame && v.isShowing()) video = (VideoFrame) v;
					out.println("video: " + (video == null ? "none" : video.getTitle()));
					out.flush();
					new Thread(() -> MainUserApp.getSingleton().onMenuItemSelect(13)).start(); // Stop; its question is clicked away above
				}
			}
		}
		out.println(step == 4 ? "still running after Stop" : "no home window");
		System.exit(1);
	}

	/** What the table of the user's own devices shows, row by row, as its cells are drawn. */
	static String rows(JTable table) throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int r = 0; r < table.getRowCount(); r++)
			rows.append(row(table, r));
		return rows.toString();
	}

	static String row(JTable table, int r) throws Exception {
		StringBuilder row = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (int c = 0; c < table.getColumnCount(); c++)
				row.append(TrayClientSupport.texts((java.awt.Container) table.prepareRenderer(table.getCellRenderer(r, c), r, c)));
		});
		return row.toString();
	}
}
