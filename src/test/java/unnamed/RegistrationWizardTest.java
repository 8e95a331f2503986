package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lorlelin.nativeCode.WindowsUtil2005;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.main.MainUserApp;

/**
 * The registration wizard as the tray client runs it when this computer is not registered
 * (MainUserApp.manageRegistration: its network and update checks, then new AppContext().runWizard(app)), against the web tier's
 * registration servlets on loopback. The tray client is made as its start makes it once the
 * device service says it is ready, with its user settings in a folder of the test; the wizard's
 * security server address (URL_SECURITY_SERVER) points at the web tier's free port.
 */
class RegistrationWizardTest {
	static {
		// the JVM's first MouseEvent before any window shows (see PortableClientTest)
		java.awt.event.MouseEvent.getMouseModifiersText(0);
	}
	static WebServer web;
	static String base;
	static MainUserApp app;

	@BeforeAll
	static void trayClient() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		assumeTrue(WindowsUtil2005.loadLibrary(), "native stand-ins not on the library path");
		WebTestSupport.startDatabase();
		web = new WebServer("127.0.0.1", 0);
		base = "http://127.0.0.1:" + web.start() + "/";
		File home = Files.createTempDirectory("wizard").toFile();
		boolean ready = WindowsUtil2005.getServiceReadyForClientToStart();
		WindowsUtil2005.setServiceReadyForClientToStart(true);
		Constructor<MainUserApp> c = MainUserApp.class.getDeclaredConstructor();
		c.setAccessible(true);
		app = c.newInstance();
		WindowsUtil2005.setServiceReadyForClientToStart(ready);
		File props = new File(home, "UserProperties.txt");
		Files.write(props.toPath(), ("ssUrl = " + base + "\nalliance = A1\n").getBytes());
		set(MainUserApp.class, app, "userProperties", new LoginSettings(props));
		set(MainUserApp.class, null, "singleton", app);
		lorlelin.nativeCode.WindowsUtil.loadLibrary();
		lorlelin.nativeCode.WindowsRegistryNative.loadLibrary();
		TheApp.setTopLevelClass(app);
		TheApp.setUserDirectoryStr(home.getPath());
		SettingsHolder.setInstance(app);
		Authentication.setServerUrl(base);
		// the device service's end: its settings (Lorlelin.txt), its IPC router and communicator
		File service = new File(home, "service");
		service.mkdirs();
		Files.write(new File(service, "Lorlelin.txt").toPath(), ("ssUrl = " + base + "\n").getBytes());
		TheApp.initializeDirectoryInfo(service.getPath(), service.getPath());
		WebtopProperties.getInstance().load();
		IpcRouterTest.startRouter(); // one router in the test JVM, shared with IpcRouterTest
		DeviceAppCommunicator.getInstance();
		UiTheme.refresh();
		UiTheme.missingFontName = null; // the "font not found" notice is the user's to close
		UiStrings.initialize();
		Icons.initialize();
		WebTestSupport.securityServerAt(base);
	}

	@AfterAll
	static void stop() throws Exception {
		if (web != null) web.stop();
		URLManager.resetCache();
		Authentication.clearAuthentication();
	}

	@Test
	void createsAnAccountNamesTheComputerAndRegistersIt() throws Exception {
		String user = "wiz" + System.nanoTime() % 1000000000L;
		String computer = "Den" + System.nanoTime() % 100000L;
		// MainUserApp.initialize: an unregistered computer (the service's channel is there, but no
		// node) goes through manageRegistration: network check, update check, then the wizard
		java.lang.reflect.Method registered = MainUserApp.class.getDeclaredMethod("isRegistered");
		java.lang.reflect.Method manage = MainUserApp.class.getDeclaredMethod("manageRegistration");
		registered.setAccessible(true);
		manage.setAccessible(true);
		WebtopProperties.getInstance().setNodeID(-1); // registered by another test: new again
		assertFalse((Boolean) registered.invoke(null));
		FutureTask<Boolean> wizard = start(() -> (Boolean) manage.invoke(app));
		AppContext frame = page(DirectionChoicePanel.class);
		DirectionChoicePanel choice = (DirectionChoicePanel) frame.currentPage;
		SwingUtilities.invokeAndWait(() -> choice.secondaryOption.setSelected(true)); // no account yet
		next(frame);

		page(RegistrationPanel.class);
		List<JTextComponent> f = fields(frame.currentPage);
		String password = "Se#cr@t~12"; // signs that the clients' URL encoding escapes
		String[] values = {user, password, password, user + "@example.test", user + "@example.test", "Ann", "Lee"};
		SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < values.length; i++) f.get(i).setText(values[i]); });
		next(frame);

		// no computer of the account yet: the wizard goes on to naming this one
		page(ComputerNamePage.class);
		ComputerNamePage name = (ComputerNamePage) frame.currentPage;
		String proposed = name.computerNameField.getText();
		SwingUtilities.invokeAndWait(() -> name.computerNameField.setText("Den:1")); // the field takes no ':'
		assertEquals(proposed, name.computerNameField.getText());
		SwingUtilities.invokeAndWait(() -> name.computerNameField.setText("D".repeat(33))); // too long
		next(frame);
		assertTrue(PortableClientTest.dialogText().contains("32"));
		assertSame(name, page(ComputerNamePage.class).currentPage); // the page stays
		SwingUtilities.invokeAndWait(() -> name.computerNameField.setText(computer));
		next(frame);

		page(SignedInPanel.class);
		next(frame); // Finish
		assertTrue(wizard.get());
		assertFalse(frame.isDisplayable());

		assertTrue(Authentication.authenticateWithServer(user, password)); // the account is on the server
		Vector nodes = NodeReportLoader.loadNodes(base);
		assertEquals(1, nodes.size());
		assertEquals(computer, ((ServeNode) nodes.get(0)).getName());
		// the device service took the registration
		int id = ((ServeNode) nodes.get(0)).getNodeId();
		await(() -> WebtopProperties.getInstance().getNodeID(-1) == id ? id : null);
		assertEquals(computer, ComputerNamePage.loadComputerName(null));
		assertEquals(user, app.getUserProperties().getUserName(null));
		assertTrue((Boolean) registered.invoke(null));
	}

	@Test
	void signsInAndPicksAComputerOfTheAccount() throws Exception {
		// an account with a computer, whose user signed in on this machine before
		String user = "wiz" + System.nanoTime() % 1000000000L;
		byte[] reply = HttpPoster.post(base + "servlet/lorlelin.webTop.server.registration.CreateUserItem",
				new UserAccountData(user, "secret2", user + "@example.test", "Bo", "Roe", "A1").toByteArray());
		assertFalse(new UserAccountData(reply).isUsernameInUse());
		assertTrue(Authentication.authenticateWithServer(user, "secret2"));
		AuthenticationFrame.onSuccessfulLogin(user, "secret2");
		int attic = AddNodeRequest.addNodeWithDefaults("Attic", base);
		assertTrue(attic > 0);
		Authentication.clearAuthentication();

		FutureTask<Boolean> wizard = start();
		AppContext frame = page(DirectionChoicePanel.class);
		DirectionChoicePanel choice = (DirectionChoicePanel) frame.currentPage;
		SwingUtilities.invokeAndWait(() -> choice.primaryOption.setSelected(true)); // has an account
		next(frame);

		page(LoginPage.class);
		List<JTextComponent> f = fields(frame.currentPage);
		assertEquals(user, f.get(0).getText());
		SwingUtilities.invokeAndWait(() -> f.get(1).setText("secret2"));
		next(frame);

		// the account has a computer: "installed here before?" - yes, pick it
		page(RadioChoicePage.class);
		List<AbstractButton> options = buttons(frame.currentPage);
		SwingUtilities.invokeAndWait(() -> options.get(0).setSelected(true));
		next(frame);
		page(ComputerListPage.class);
		JList list = (JList) find(frame.currentPage, JList.class);
		assertEquals("Attic", ((ServeNode) list.getModel().getElementAt(0)).getName());
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
		next(frame);

		page(SignedInPanel.class);
		next(frame);
		assertTrue(wizard.get());
		assertEquals("Attic", ComputerNamePage.loadComputerName(null));
		await(() -> WebtopProperties.getInstance().getNodeID(-1) == attic ? attic : null);
	}

	@Test
	void pagesFollowTheAnswersAndBackReturns() throws Exception {
		FutureTask<Boolean> wizard = start();
		AppContext frame = page(DirectionChoicePanel.class);
		DirectionChoicePanel choice = (DirectionChoicePanel) frame.currentPage;
		assertFalse(back(frame).isEnabled()); // the first page
		SwingUtilities.invokeAndWait(() -> choice.secondaryOption.setSelected(true));
		next(frame);
		page(RegistrationPanel.class); // no account: create one
		assertTrue(back(frame).isEnabled());
		PortableClientTest.click(back(frame));
		assertSame(choice, page(DirectionChoicePanel.class).currentPage);
		SwingUtilities.invokeAndWait(() -> choice.primaryOption.setSelected(true));
		next(frame);
		page(LoginPage.class); // an account: sign in

		// closing the window asks first; a yes ends the wizard unregistered
		close(frame);
		PortableClientTest.dialogText();
		assertFalse(wizard.get());
		assertFalse(frame.isDisplayable());
	}

	@Test
	void anExistingAccountInTheNewAccountFormGoesOnToItsComputersWithoutBack() throws Exception {
		String user = "wiz" + System.nanoTime() % 1000000000L;
		HttpPoster.post(base + "servlet/lorlelin.webTop.server.registration.CreateUserItem",
				new UserAccountData(user, "secret4", user + "@example.test", "Di", "Ho", "A1").toByteArray());
		assertTrue(Authentication.authenticateWithServer(user, "secret4"));
		assertTrue(AddNodeRequest.addNodeWithDefaults("Loft", base) > 0);
		Authentication.clearAuthentication();

		FutureTask<Boolean> wizard = start();
		AppContext frame = page(DirectionChoicePanel.class);
		DirectionChoicePanel choice = (DirectionChoicePanel) frame.currentPage;
		SwingUtilities.invokeAndWait(() -> choice.secondaryOption.setSelected(true));
		next(frame);
		page(RegistrationPanel.class);
		List<JTextComponent> f = fields(frame.currentPage);
		String[] values = {user, "secret4", "secret4", user + "@example.test", user + "@example.test", "Di", "Ho"};
		SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < values.length; i++) f.get(i).setText(values[i]); });
		next(frame);
		PortableClientTest.dialogText(); // "you are signed in with this account"
		page(RadioChoicePage.class);
		// the page before is done with (the account signed in): no way back from here
		assertFalse(back(frame).isEnabled());
		close(frame);
		PortableClientTest.dialogText();
		assertFalse(wizard.get());
	}

	/** The wizard's Back button: the one before Next (Finish) and Exit. */
	static AbstractButton back(AppContext frame) {
		Container row = frame.getNextButton().getParent();
		for (int i = 1; i < row.getComponentCount(); i++)
			if (row.getComponent(i) == frame.getNextButton()) return (AbstractButton) row.getComponent(i - 1);
		return null;
	}

	static void close(AppContext frame) {
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
	}

	static FutureTask<Boolean> running;

	static FutureTask<Boolean> start() {
		return start(() -> new AppContext().runWizard(app));
	}

	static FutureTask<Boolean> start(Callable<Boolean> wizard) {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof AppContext) w.dispose(); // a wizard left by a failed run
		running = new FutureTask<Boolean>(wizard);
		new Thread(running, "wizard").start();
		return running;
	}

	static void next(AppContext frame) throws Exception {
		PortableClientTest.click(frame.getNextButton());
	}

	/** Waits until the wizard shows a page of this type, clicking away the dialogs on the way. */
	static AppContext page(Class<? extends BasePanel> type) throws Exception {
		AppContext frame = await(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof AppContext && type.isInstance(((AppContext) w).currentPage) && ((AppContext) w).currentPage.isShowing()) return (AppContext) w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {}); // the page is set up
		Thread.sleep(300); // and the wizard waits for a button (it drops clicks that come before)
		return frame;
	}

	static <T> T await(Callable<T> found) throws Exception {
		for (int i = 0; i < 400; i++) {
			T t = found.call();
			if (t != null) return t;
			if (running.isDone()) running.get(); // the wizard's failure, if it failed
			PortableClientTest.clickAwayDialogs();
			Thread.sleep(100);
		}
		fail("the wizard did not get there");
		return null;
	}

	static List<JTextComponent> fields(Container c) {
		List<JTextComponent> list = new ArrayList<JTextComponent>();
		for (Component k : c.getComponents()) {
			if ((k instanceof LimitedTextField || k instanceof PasswordField) && k.isVisible()) list.add((JTextComponent) k);
			else if (k instanceof Container) list.addAll(fields((Container) k));
		}
		return list;
	}

	static List<AbstractButton> buttons(Container c) {
		List<AbstractButton> list = new ArrayList<AbstractButton>();
		for (Component k : c.getComponents()) {
			if (k instanceof StyledRadioButton) list.add((AbstractButton) k);
			else if (k instanceof Container) list.addAll(buttons((Container) k));
		}
		return list;
	}

	static Component find(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return k;
			if (k instanceof Container && find((Container) k, type) != null) return find((Container) k, type);
		}
		return null;
	}

	static void set(Class<?> type, Object target, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}
}
