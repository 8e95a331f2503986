package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tray client's storage device registration (NasRegistrationFlow, which MainUserApp starts
 * after a sign-in) against the NAS daemon's registration server and the web tier on loopback.
 * Needs a display (Xvfb) and MariaDB.
 */
class NasRegistrationFlowTest
{
	static {
		// the JVM's first MouseEvent before any window shows (see PortableClientTest)
		java.awt.event.MouseEvent.getMouseModifiersText(0);
	}

	@Test
	void findsTheNasAndRegistersItUnderANameNotTaken() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		WebTestSupport.startDatabase();
		WebTestSupport.sql("delete from ConnectionServer where ConnectionServerID=607");
		WebTestSupport.sql("insert into ConnectionServer (ConnectionServerID, Name, Port) values (607, 'localhost', 7400)");
		WebServer web = new WebServer("127.0.0.1", 0);
		String url = "http://127.0.0.1:" + web.start() + "/";
		try
		{
			TrayClientSupport.serverUrl = url; // the daemon registers through the web tier
			TrayClientSupport.start();
			TrayClientSupport.signIn(); // the user's tables: the computer Den
			DeviceRegistry.initialize(); // no device service: the tables are not fetched again afterwards
			SettingsHolder.setInstance(WebtopProperties.getInstance()); // the client's settings (MainUserApp's in the program)
			java.io.File data = java.nio.file.Files.createTempDirectory("nasdata").toFile();
			System.setProperty("lorlelin.dataPath", data.getPath()); // the daemon's NodeMessage.bin
			String user = "nas" + System.nanoTime() % 100000000;
			RegisterNodeTest.createAccount(url, user);
			Authentication.setServerUrl(url);
			assertTrue(Authentication.authenticateWithServer(user, "pw4711"));
			WebTestSupport.securityServerAt(url);
			System.setProperty("nas.host", "127.0.0.1");
			System.setProperty("nas.wanCheckUrl", url); // the daemon's internet check
			RegistrationServer.startServer();

			FutureTask<Boolean> flow = new FutureTask<Boolean>(NasRegistrationFlow::tryRegister);
			new Thread(flow, "nas registration").start();
			name("Den");
			assertFalse(PortableClientTest.dialogText().isEmpty()); // a name of the user's computers is refused
			name("Disk1");
			// the user's tables are asked for again (no service answers here: 30 s), then the notice
			for (int i = 0; i < 600 && !flow.isDone(); i++)
			{
				PortableClientTest.clickAwayDialogs();
				Thread.sleep(100);
			}
			assertTrue(flow.get(1, TimeUnit.SECONDS));

			assertTrue(RegistrationLogic.isRegistered()); // the daemon saved its registration
			Vector nodes = NodeReportLoader.loadNodes(url);
			assertEquals(1, nodes.size());
			assertEquals("Disk1", ((ServeNode) nodes.get(0)).getName());
			assertEquals(((ServeNode) nodes.get(0)).getNodeId(), WebtopProperties.getInstance().getNodeID(-1));
		}
		finally
		{
			System.clearProperty("nas.wanCheckUrl");
			web.stop();
			URLManager.resetCache();
		}
	}

	/** Waits for the name dialog, types the name and presses OK. */
	private static void name(String name) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof TextEntryDialog && w.isShowing())
				{
					SwingUtilities.invokeAndWait(() -> ((JTextField) RegistrationWizardTest.find((TextEntryDialog) w, JTextField.class)).setText(name));
					PortableClientTest.click(PortableClientTest.button(w));
					while (w.isShowing())
						Thread.sleep(50);
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no name asked");
	}
}
