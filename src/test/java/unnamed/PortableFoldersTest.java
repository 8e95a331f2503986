package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.WebtopClientApp;
import lorlelin.webTop.client.apps.nas.NASApp;
import lorlelin.webTop.client.apps.portable.PortableLauncher;

/**
 * The portable client against a computer of its own account that is online: the connection
 * server (its own process) joins the servers' service (ClientRequestServer, named by the can's
 * type in schema.sql) to the account's can, the device service (its own process) is registered with a shared
 * folder; the portable client signs in, shows the "connecting" frame, then its frame with the
 * computer's devices, renames the folder (its journal applied by the servers' service), opens it
 * and browses into its subfolder. Needs a display.
 */
class PortableFoldersTest {
	static final int CS_ID = 919;

	@Test
	void listsTheFoldersOfItsComputerAndBrowsesIntoOne() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PortableClientTest.folder();
		String url = PortableLauncher.getPropertyFileOnUSB().getString("ssUrl", null);
		File dir = Files.createTempDirectory("portablenode").toFile();
		File share = new File(dir, "Docs");
		new File(share, "sub").mkdirs();
		Files.write(new File(share, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(share, "sub/b.txt").toPath(), "b".getBytes());
		DeviceServiceTest.write(new File(dir, "Lorlelin.txt"), "ssUrl = " + url + "\r\nalliance = A1\r\nnonTransitionRun = 1\r\n");
		int csPort = DeviceServiceTest.freePort();
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", CS_ID);
		WebTestSupport.sql("insert into ConnectionServer (ConnectionServerID, Name, IPAddress, Port) values (?, 'localhost', '127.0.0.1', ?)", CS_ID, csPort);
		List<Process> processes = new ArrayList<>();
		String nodeMessageFile = NASApp.nodeMessageFileStr;
		try {
			processes.add(DeviceServiceTest.java(new File(dir, "cs"), "unnamed.ConnectionServerLauncher", "" + CS_ID));
			processes.add(DeviceServiceTest.java(dir, "lorlelin.webTop.client.apps.WebtopClientApp"));
			assertTrue(DeviceServiceTest.await(dir, "waitForRegistration wasNodeRegistered: false"));
			for (int i = 0; i < 100 && !DeviceServiceTest.accepts(csPort); i++) Thread.sleep(200);

			// the wizard's part: an account whose can is on this connection server, a computer with a shared folder, registered to the service
			String name = "pf" + System.nanoTime() % 100000000;
			HttpPoster.post(url + "servlet/lorlelin.webTop.server.registration.CreateUserItem",
					new UserAccountData(name, "pw4711", name + "@example.test", "Ann", "Lee", "A1").toByteArray());
			Authentication.setServerUrl(url);
			assertTrue(Authentication.authenticateWithServer(name, "pw4711"));
			WebTestSupport.sql("update Can set ConnectionServerID=? where CanID=(select CanID from UserItem where UserItemID=?)", CS_ID, Authentication.getUserId());
			int nodeId = AddNodeRequest.addNodeWithDefaults("Den", url);
			Connection c = ConnectionManager2.getConnection();
			try {
				UserItemDatabase.insertDeviceItem(nodeId, 14, true, true, TaggedText.setString("", "location", share.getPath(), null), "Docs", "Docs", c, null);
				c.commit();
			} finally {
				ConnectionManager2.releaseConnection(c);
			}
			NodeRegistration registration = new NodeRegistration(url);
			registration.registerNode(nodeId, -1, name, "pw4711");
			TheApp.initializeDirectoryInfo(dir.getPath(), new File(dir, "lorlelinData").getPath());
			WebtopProperties.getInstance().load();
			NASApp.nodeMessageFileStr = WebtopClientApp.getNodeMessageFileStr();
			assertTrue(registration.saveNodeMessage() && registration.submitNodeInfo());
			assertTrue(DeviceServiceTest.await(dir, "WebtopClientApp: Adding Devices Done"));

			// the portable client: sign-in, the "connecting" frame, the trial notice closed as a user would, then its frame
			new Thread(() -> PortableLauncher.main(new String[0]), "portable").start();
			JFrame signIn = PortableClientTest.await(JFrame.class, w -> w == AuthenticationFrame.getCurrent());
			SwingUtilities.invokeAndWait(() -> {
				((JTextComponent) PortableClientTest.named(signIn, "username")).setText(name);
				((JTextComponent) PortableClientTest.named(signIn, "password")).setText("pw4711");
			});
			PortableClientTest.click((javax.swing.AbstractButton) PortableClientTest.named(signIn, "signIn"));
			PortableClientTest.await(InfoFrame.class);
			TrialExpiredFrame notice = PortableClientTest.await(TrialExpiredFrame.class);
			SwingUtilities.invokeLater(() -> notice.dispatchEvent(new WindowEvent(notice, WindowEvent.WINDOW_CLOSING)));
			PortableAppFrame frame = PortableClientTest.await(PortableAppFrame.class);

			// the computer's folder among its devices; a double click opens it in the file browser
			DeviceListTab devices = find(frame, DeviceListTab.class);
			JTable table = devices.getTable();
			int row = -1;
			for (int r = 0; r < table.getRowCount() && row < 0; r++) {
				final int at = r;
				SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(at, at));
				if (((ShareItem) devices.getSelectedDevices().elementAt(0)).getType() == 14) row = r;
			}
			assertTrue(row >= 0, "the shared folder is listed");
			// a change of the user's tables (as the device properties dialog makes it) reaches the servers' service
			ShareItem folder = (ShareItem) devices.getSelectedDevices().elementAt(0);
			folder.setName("Papers");
			assertTrue(DeviceManager.getUserSession().getJournal().commit(true));
			assertEquals("Papers", DbQuery.queryStringByInt("select name from deviceitem where deviceitemid=?", folder.getId(), null));
			doubleClick(table, table.getCellRect(row, 2, true).getLocation());
			FileBrowserFrame browser = PortableClientTest.await(FileBrowserFrame.class);
			assertTrue(awaitListed(browser, "a.txt") && TrayClientSupport.texts(browser).contains("sub"), TrayClientSupport.texts(browser));
			DraggableList files = FileBrowserFrame.getFileList(browser);
			int sub = -1;
			for (int i = 0; i < files.getListModel().getSize(); i++)
				if (((WebDiskFileInfo) files.getListModel().getElementAt(i)).getName().equals("sub")) sub = i;
			doubleClick(files, files.indexToLocation(sub));
			assertTrue(awaitListed(browser, "b.txt"), TrayClientSupport.texts(browser));
			SwingUtilities.invokeAndWait(() -> { browser.dispose(); frame.dispose(); });
		} finally {
			NASApp.nodeMessageFileStr = nodeMessageFile;
			for (Process p : processes) p.destroyForcibly().waitFor();
			WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=?", CS_ID);
			PortableClientTest.restore();
		}
	}

	static boolean awaitListed(FileBrowserFrame browser, String name) throws Exception {
		for (int i = 0; i < 300 && !TrayClientSupport.texts(browser).contains(name); i++) Thread.sleep(100);
		return TrayClientSupport.texts(browser).contains(name);
	}

	static <T> T find(java.awt.Container c, Class<T> type) {
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof java.awt.Container && find((java.awt.Container) k, type) != null) return find((java.awt.Container) k, type);
		}
		return null;
	}

	/** A user's double click at the point of the component. */
	static void doubleClick(java.awt.Component c, java.awt.Point p) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, p.x + 5, p.y + 5, 2, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, p.x + 5, p.y + 5, 2, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x + 5, p.y + 5, 2, false, MouseEvent.BUTTON1));
		});
	}
}
