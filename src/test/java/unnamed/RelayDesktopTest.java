package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import lorlelin.webTop.client.apps.portable.PortableApp;

import org.junit.jupiter.api.Test;

/**
 * Remote desktop between two nodes through this project's connection server: the device node
 * (node 300, main below, a JVM of its own, as in RelayCallTest) has a DesktopDevice registered;
 * this node opens it as the program does (PortableApp.openDesktopDevice), draws its screen and
 * moves its pointer.
 */
class RelayDesktopTest {

	static final int SERVER = 65, NODE_A = 650, NODE_B = 300;
	/** Node B's primary connection and this node's, in one can (6501); auth code = id + 10. */
	static final int B_LINK = 6501, A_PRIMARY = 6503;

	/** The device node: its primary connection and the desktop device 900. */
	public static void main(String[] args) throws Exception {
		LabClient link = new LabClient(null, "localhost", Integer.parseInt(args[0]), B_LINK, 1, B_LINK, B_LINK + 10, 1);
		CommManager.getInstance().handleCall(link);
		CommManager.getInstance().startSession(TaggedId.withTag2(NODE_B));
		for (int i = 0; i < 200 && !link.isReady(); i++) Thread.sleep(50);
		DeviceManager.setNodeId(NODE_B);
		CommManager.getDeviceComm().registerDevice(new DesktopDevice(), RemoteJobsTest.DESKTOP, "Desk");
		System.out.println(link.isReady() ? "READY" : "NOT CONNECTED");
		System.in.read(); // runs until the test closes its input
		System.exit(0);
	}

	@Test
	void theViewerDrawsTheScreenOfADeviceOnAnotherNodeAndMovesItsPointer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		RemoteJobsTest.theme();
		int port;
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		CentralTestSupport.start();
		RelayCallTest.sql("delete from Connection where ConnectionID in (?, ?)", B_LINK, A_PRIMARY);
		RelayCallTest.sql("delete from ConnectionServer where ConnectionServerID=?", SERVER);
		RelayCallTest.sql("insert into ConnectionServer (ConnectionServerID, Name, Port, IsOperational, MaxPowerUnits) values (?, 'localhost', ?, 1, 1)", SERVER, port);
		for (int id : new int[] { B_LINK, A_PRIMARY })
			RelayCallTest.sql("insert into Connection (ConnectionID, AuthCode, CanID) values (?, ?, ?)", id, id + 10, B_LINK);
		ConnectionServerLauncher.startWithServerId(SERVER);

		// something to see on the device's screen (the display both nodes share)
		JWindow probe = new JWindow();
		SwingUtilities.invokeAndWait(() -> {
			BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 128; y++)
				for (int x = 0; x < 128; x++)
					img.setRGB(x, y, x << 17 | y << 9 | 0x40);
			probe.setContentPane(new javax.swing.JLabel(new javax.swing.ImageIcon(img)));
			probe.setBounds(0, 0, 128, 128);
			probe.setAlwaysOnTop(true);
			probe.setVisible(true);
		});

		String cp = System.getProperty("java.class.path");
		ClassLoader loader = getClass().getClassLoader();
		if (loader instanceof URLClassLoader)
			for (URL u : ((URLClassLoader) loader).getURLs()) cp += File.pathSeparator + new File(u.toURI()).getPath();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process nodeB = new ProcessBuilder(java, "-cp", cp, "-Djava.library.path=" + System.getProperty("java.library.path"),
				getClass().getName(), Integer.toString(port)).redirectErrorStream(true).start();
		RemoteJobsTest viewer = new RemoteJobsTest();
		LabClient primary = null;
		RemoteWindow window = null;
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(nodeB.getInputStream()));
			String line;
			while ((line = out.readLine()) != null && !line.equals("READY") && !line.equals("NOT CONNECTED")) { }
			assertEquals("READY", line, "node B is on the connection server");
			Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } });
			drain.setDaemon(true);
			drain.start();

			// this node: user 78, who holds the right to control device 900, on its primary connection
			viewer.signIn(10, SharePermissions.DESKTOP_CONTROL);
			DeviceManager.setNodeId(NODE_A);
			SettingsHolder.setInstance(new ClientSettings() { // as WebtopProperties: this node's id
				public long getGlobalDeviceID() { return TaggedId.withTag2(NODE_A); }
				public long getGlobalSubscriberID() { return TaggedId.withTag1(78); }
				public int getNodeID(int index) { return NODE_A; }
				public String getAlliance(String servletPath) { return ""; }
				public String getSecurityServerURL() { return ""; }
				public int getIntValue(String key, int defaultValue) { return defaultValue; }
				public String getStringValue(String key, String defaultValue) { return defaultValue; }
				public void setIntValue(String key, int value) { }
				public void setStringValue(String key, String value) { }
				public void setBooleanValue(String key, boolean value) { }
				public boolean commit() { return true; }
			});
			primary = new LabClient(null, "localhost", port, A_PRIMARY, 1, B_LINK, A_PRIMARY + 10, 1);
			CommManager.getInstance().handleCall(primary);
			CommManager.getInstance().startSession(SettingsHolder.getInstance().getGlobalDeviceID());
			for (int i = 0; i < 300 && DeviceRegistry.getInstance().findRemoteDevice(RemoteJobsTest.DESKTOP) == null; i++) Thread.sleep(50);
			assertNotNull(DeviceRegistry.getInstance().findRemoteDevice(RemoteJobsTest.DESKTOP), "node B's desktop is reported");

			assertTrue(PortableApp.openDesktopDevice(900, "Desk"));
			RemoteWindow w = window = PortableApp.getOpenDesktop(RemoteJobsTest.DESKTOP);
			RemoteJobsTest.await(() -> shows(w));
			SwingUtilities.invokeAndWait(() -> w.setVisible(false));

			// the mouse goes back to the device, once the greeting made this viewer the one in control
			RemoteJobsTest.await(() -> w.isActiveDevice());
			w.connection.publish(new IndexedMessage(98696, 33, 44, 0).buildMessage(w.canvas));
			RemoteJobsTest.await(() -> MouseInfo.getPointerInfo().getLocation().equals(new Point(w.canvas.toImageX(33), w.canvas.toImageY(44))));
		} finally {
			if (window != null) window.close();
			if (primary != null) primary.close();
			viewer.close();
			nodeB.destroy();
			probe.dispose();
		}
	}

	/** The viewer's picture holds the probe's pixels at their place. */
	static boolean shows(RemoteWindow w) {
		BufferedImage shown = RemoteJobsTest.shown(w);
		for (int y = 0; shown != null && y < 128; y++)
			for (int x = 0; x < 128; x++)
				if ((shown.getRGB(x, y) & 0xffffff) != (x << 17 | y << 9 | 0x40))
					return false;
		return shown != null;
	}
}
