package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tray client's sign-in (MainUserApp.doLogin: ActivationTask in the sign-in window) against
 * the web tier's Authenticate servlet: a wrong password is refused and the window stays, the
 * right one signs the user in and closes it. Needs a display (Xvfb) and MariaDB.
 */
class SignInTest
{
	@Test
	void wrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		WebTestSupport.startDatabase();
		int id = WebTestSupport.createUser("tray", "s3cret", "tray@example.org", 64, System.currentTimeMillis());
		WebServer web = new WebServer("127.0.0.1", 0);
		int port = web.start();
		TrayClientSupport.start();
		TrayClientSupport.applicationType = 1; // no UserProperties.txt of the tray client to save the name in
		final Boolean[] done = new Boolean[1];
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				ActivationTask poke = new ActivationTask();
				poke.setUserName(WebTestSupport.username("tray", id));
				poke.setConfigPath("http://127.0.0.1:" + port + "/");
				poke.startWith(new AuthenticationCallbacks() {
					public void authenticationNotAllowed() {}
					public void authenticationAttemptedButFailed() {}
					public void authenticationDone(boolean success) { done[0] = success; }
				});
			});
			JFrame window = (JFrame) AuthenticationFrame.getCurrent();
			signIn(window, "guess");
			JDialog refused = TrayClientSupport.dialog(null);
			assertTrue(TrayClientSupport.texts(refused).contains(UiStrings.getString(AppStrings.AUTHENTICATION_GUI_FAILED_WRONG_USERPASS).toString()));
			SwingUtilities.invokeAndWait(() -> refused.dispose());
			assertFalse(Authentication.isAuthenticated());
			assertTrue(window.isShowing(), "the window stays for another try");

			signIn(window, "s3cret");
			long end = System.currentTimeMillis() + 20000;
			while (done[0] == null && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertEquals(Boolean.TRUE, done[0]);
			assertTrue(Authentication.isAuthenticated());
			assertEquals(id, Authentication.getUserId());
			assertNull(AuthenticationFrame.getCurrent());
		}
		finally
		{
			TrayClientSupport.applicationType = 5;
			Authentication.clearAuthentication();
			web.stop();
		}
	}

	@Test
	void signInLeavesThePasswordOutOfTheUrl() throws Exception
	{
		WebTestSupport.startDatabase();
		int id = WebTestSupport.createUser("url", "s3cret", "url@example.org", 64, System.currentTimeMillis());
		WebServer web = new WebServer("127.0.0.1", 0);
		java.io.PrintStream console = System.out;
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		try
		{
			Authentication.setServerUrl("http://127.0.0.1:" + web.start() + "/");
			System.setOut(new java.io.PrintStream(log, true));
			assertTrue(Authentication.authenticateWithServer(WebTestSupport.username("url", id), "s3cret"));
			assertEquals(id, Authentication.getUserId());
		}
		finally
		{
			System.setOut(console);
			Authentication.clearAuthentication();
			web.stop();
		}
		// the client's log names each URL that it fetches
		assertTrue(log.toString().contains("registration.Authenticate"));
		assertFalse(log.toString().contains("s3cret"));
	}

	@Test
	void onlyAVerifiedAccountSignsInAsAdministrator() throws Exception
	{
		WebTestSupport.startDatabase();
		int plain = WebTestSupport.createUser("plain", "s3cret", "plain@example.org", 64, System.currentTimeMillis());
		int verified = WebTestSupport.createUser("verified", "s3cret", "verified@example.org", 512, System.currentTimeMillis());
		WebServer web = new WebServer("127.0.0.1", 0);
		try
		{
			Authentication.setServerUrl("http://127.0.0.1:" + web.start() + "/");
			assertTrue(Authentication.authenticateWithServer(WebTestSupport.username("plain", plain), "s3cret"));
			assertFalse(Authentication.isAdministrator());
			Authentication.clearAuthentication();
			assertTrue(Authentication.authenticateWithServer(WebTestSupport.username("verified", verified), "s3cret"));
			assertTrue(Authentication.isAdministrator());
		}
		finally
		{
			Authentication.clearAuthentication();
			web.stop();
		}
	}

	private static void signIn(JFrame window, String password) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			((PasswordField) TrayClientSupport.named(window, "password")).setText(password);
			((JButton) TrayClientSupport.named(window, "signIn")).doClick();
		});
	}
}
