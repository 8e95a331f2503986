package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.portable.PortableApp;
import lorlelin.webTop.client.apps.portable.PortableLauncher;

/**
 * The portable client and its installer as they start from the client's folder (a USB stick
 * holding Lorlelin.txt, whose ssUrl is the web tier on loopback), under a display: the installer
 * copies the folder into installDir; the client signs in, fetches its connection parameters, joins
 * the connection server with them, shows the "connecting" frame and, with no service of the
 * servers in the account's can (its can type names none), the error frame. The program runs on
 * Windows from XP on (its OS version check), so the test gives it os.version 5.1. A "font not
 * found" notice, shown on machines without Arial, is clicked away as a user would.
 */
class PortableClientTest {
	static {
		// the JVM's first MouseEvent is made before any window shows: made on the event thread while the toolkit's thread takes a pointer event of a new window, the two deadlock (MouseEvent's class initialization and the toolkit's lock) (PortableFoldersTest too, through folder())
		MouseEvent.getMouseModifiersText(0);
	}
	static File usb, installDir;
	static String osVersion;
	static WebServer web;
	static final int CS_ID = 909;

	@BeforeAll
	static void folder() throws Exception {
		osVersion = System.getProperty("os.version");
		System.setProperty("os.version", "5.1");
		usb = Files.createTempDirectory("usb").toFile();
		installDir = new File(Files.createTempDirectory("inst").toFile(), "Portable");
		FileOutputStream conf = new FileOutputStream(new File(usb, PortableLauncher.PROPERTY_FILE_NAME));
		WebTestSupport.startDatabase();
		web = new WebServer("127.0.0.1", 0);
		String ssUrl = "http://127.0.0.1:" + web.start() + "/";
		conf.write(("ssUrl = " + ssUrl + "\r\nalliance = A1\r\ninstallDir = " + installDir.getPath() + "\r\n").getBytes());
		conf.close();
		Files.write(new File(usb, "Launcher.exe").toPath(), new byte[] {'M', 'Z', 1, 2});
		PortableLauncher.workingDirectory = usb.getPath();
		TheApp.setUserDirectoryStr(usb.getPath());
		// the test holds a window of its own, so that the program's last window closing does not end the JVM
		PortableApp.markWindowOpened();
	}

	@AfterAll
	static void restore() throws Exception {
		web.stop();
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", CS_ID);
		System.setProperty("os.version", osVersion);
		PortableApp.markWindowClosed(false);
	}

	@Test
	void installerCopiesTheClientIntoInstallDir() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		new Thread(() -> InstallerFrame.main(new String[0]), "installer").start();
		final InstallerFrame frame = await(InstallerFrame.class);
		click(frame.getRootPane().getDefaultButton());
		File copied = new File(installDir, "Launcher.exe");
		for (int i = 0; i < 100 && copied.length() < 4; i++) Thread.sleep(100);
		assertArrayEquals(new byte[] {'M', 'Z', 1, 2}, Files.readAllBytes(copied.toPath()));
		assertTrue(new File(installDir, PortableLauncher.PROPERTY_FILE_NAME).isFile());
		assertFalse(frame.isDisplayable());
	}

	@Test
	void signsInAndConnectsElseSaysItCannot() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		String user = "usb" + System.nanoTime() % 1000000000L;
		String ssUrl = PortableLauncher.getPropertyFileOnUSB().getString("ssUrl", null);
		HttpPoster.post(ssUrl + "servlet/lorlelin.webTop.server.registration.CreateUserItem",
				new UserAccountData(user, "secret3", user + "@example.test", "Cy", "Ng", "A1").toByteArray());
		// the account's CAN is on this test's connection server, whose host and port the web tier hands the client
		int csPort;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) { csPort = free.getLocalPort(); }
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", CS_ID);
		WebTestSupport.sql("insert into ConnectionServer (ConnectionServerID, Name, IPAddress, Port) values (?, 'localhost', '127.0.0.1', ?)", CS_ID, csPort);
		// ... and is of a can type that names no service of the servers, so that none answers the client
		WebTestSupport.sql("insert ignore into cantype (cantypeid, keytypeid) values (?, 1)", CS_ID);
		WebTestSupport.sql("update Can set ConnectionServerID=?, CanTypeID=? where CanID=(select CanID from UserItem where UserName=?)", CS_ID, CS_ID, user.toUpperCase());
		ConnectionServerLauncher.startWithServerId(CS_ID);
		new Thread(() -> PortableLauncher.main(new String[0]), "portable").start();
		JFrame signIn = await(JFrame.class, w -> w == AuthenticationFrame.getCurrent());
		SwingUtilities.invokeAndWait(() -> {
			((JTextComponent) named(signIn, "username")).setText(user);
			((JTextComponent) named(signIn, "password")).setText("secret3");
		});
		click((AbstractButton) named(signIn, "signIn"));
		// signed in: the "connecting" frame, and without a connection to the service after 30 s the error frame
		await(InfoFrame.class, w -> true);
		assertTrue(Authentication.isAuthenticated());
		assertEquals(user, Authentication.getUsername());
		// its connection, on the parameters that SendAppletInfoServlet served, is on the connection server
		LabClient link = null;
		for (int i = 0; i < 100 && (link == null || !link.isReady()); i++, Thread.sleep(100))
			if (DeviceManager2.getInstance().getPrimaryConnection() != null) link = DeviceManager2.getInstance().getPrimaryConnection().getConnection();
		assertEquals(csPort, link.getPort());
		assertTrue(link.isReady());
		ConnectionErrorFrame error = await(ConnectionErrorFrame.class, w -> true);
		for (Window w : Window.getWindows()) assertFalse(w instanceof InfoFrame && w.isShowing());
		SwingUtilities.invokeAndWait(error::dispose);
	}

	@Test
	void fetchesItsParametersWithoutThePasswordInTheUrl() throws Exception {
		String user = "par" + System.nanoTime() % 1000000000L;
		String ssUrl = PortableLauncher.getPropertyFileOnUSB().getString("ssUrl", null);
		HttpPoster.post(ssUrl + "servlet/lorlelin.webTop.server.registration.CreateUserItem",
				new UserAccountData(user, "secret4", user + "@example.test", "Cy", "Ng", "A1").toByteArray());
		PrintStream console = System.out;
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		try {
			Authentication.setServerUrl(ssUrl);
			assertTrue(Authentication.authenticateWithServer(user, "secret4"));
			ParameterFetcher fetcher = new ParameterFetcher(ssUrl);
			System.setOut(new PrintStream(log, true));
			assertTrue(fetcher.fetchParameters());
			assertEquals(Authentication.getUserId(), fetcher.getUserItemId());
		} finally {
			System.setOut(console);
			Authentication.clearAuthentication();
		}
		// the client's log names each URL that it fetches
		assertTrue(log.toString().contains("SendAppletInfoServlet"));
		assertFalse(log.toString().contains("secret4"));
	}

	@Test
	void answersAUserUpdateThatComesBeforeItsWindowIsBuilt() {
		// the device service's user update (10010), here one that says nothing changed
		Message update = MessageFactory.createRequestMessage(10010L);
		update.addParameterInt(DeviceManager.MESSAGE_FORMAT);
		update.addParameterBoolean(false);
		assertEquals(10011L, new PortableApp().processService(1L, 1L, update, null).getMessageID());
	}

	static Component named(Container c, String name) {
		for (Component k : c.getComponents()) {
			if (name.equals(k.getName())) return k;
			if (k instanceof Container && named((Container) k, name) != null) return named((Container) k, name);
		}
		return null;
	}

	static <T extends Window> T await(Class<T> type) throws Exception {
		return await(type, w -> true);
	}

	/** Waits for a shown window of the type, clicking away dialogs on the way. */
	static <T extends Window> T await(Class<T> type, java.util.function.Predicate<Window> which) throws Exception {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w) && which.test(w)) return type.cast(w);
			clickAwayDialogs();
			Thread.sleep(100);
		}
		fail("no " + type.getSimpleName() + " shown");
		return null;
	}

	/** Answers each dialog shown (a notice or a question) with its first button, as a user may. */
	static void clickAwayDialogs() throws Exception {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			AbstractButton b = button(w);
			if (b != null) click(b);
		}
	}

	/** Waits for a dialog, closes it with its first button and returns its text. */
	static String dialogText() throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing()) continue;
				String text = text(w);
				AbstractButton b = button(w);
				if (b != null) click(b);
				return text;
			}
			Thread.sleep(100);
		}
		fail("no dialog shown");
		return null;
	}

	/** A user's click: press, release and click of the left mouse button. */
	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(() -> {
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
				b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		SwingUtilities.invokeAndWait(() -> {}); // handled (a dialog it opens goes on)
	}

	static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component k : c.getComponents()) {
			if (k instanceof JTextComponent) sb.append(((JTextComponent) k).getText());
			else if (k instanceof JLabel) sb.append(((JLabel) k).getText());
			if (k instanceof Container) sb.append(text((Container) k));
		}
		return sb.toString();
	}

	static AbstractButton button(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && k.isEnabled()) return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k);
				if (b != null) return b;
			}
		}
		return null;
	}
}
