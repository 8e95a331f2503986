package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.net.ServerSocket;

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

		Process nodeB = RelayCallTest.startNodeB(getClass(), port, "-Djava.library.path=" + System.getProperty("java.library.path"));
		RemoteJobsTest viewer = new RemoteJobsTest();
		LabClient primary = null;
		RemoteWindow window = null;
		try {
			// this node: user 78, who holds the right to control device 900, on its primary connection
			viewer.signIn(10, SharePermissions.DESKTOP_CONTROL);
			DeviceManager.setNodeId(NODE_A);
			SettingsHolder.setInstance(RemoteJobsTest.nodeSettings(TaggedId.withTag2(NODE_A), TaggedId.withTag1(78), NODE_A)); // as WebtopProperties: this node's id
			primary = new LabClient(null, "localhost", port, A_PRIMARY, 1, B_LINK, A_PRIMARY + 10, 1);
			CommManager.getInstance().handleCall(primary);
			CommManager.getInstance().startSession(SettingsHolder.getInstance().getGlobalDeviceID());
			for (int i = 0; i < 300 && DeviceRegistry.getInstance().findRemoteDevice(RemoteJobsTest.DESKTOP) == null; i++) Thread.sleep(50);
			assertNotNull(DeviceRegistry.getInstance().findRemoteDevice(RemoteJobsTest.DESKTOP), "node B's desktop is reported");

			assertTrue(PortableApp.openDesktopDevice(900, "Desk"));
			RemoteWindow w = window = PortableApp.getOpenDesktop(RemoteJobsTest.DESKTOP);
			// the viewer's window opens with the first picture, over the probe (no window manager here
			// keeps the probe on top): it goes out of the way, then the device's pictures show the probe
			RemoteJobsTest.await(() -> w.isShowing());
			SwingUtilities.invokeAndWait(() -> w.setVisible(false));
			RemoteJobsTest.await(() -> shows(w));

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
