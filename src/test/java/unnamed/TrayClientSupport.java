package unnamed;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;

/**
 * What the tray client sets up before its screens open (MainUserApp.initialize and setupResources),
 * with an application shell in MainUserApp's place, and the user message (10005) that the device
 * service hands on after a sign-in: the user Ann (77), her computer Den (300) with the share
 * Photos (900) granted to Bob (78), and Cy (79), whom she has not shared with yet.
 */
final class TrayClientSupport
{
	/** 5 is the tray client; a test sets another while the tray client's own settings file is not there. */
	static int applicationType = 5;
	/** The shell's security server: none, unless a test runs the web tier. */
	static String serverUrl = "http://127.0.0.1:1/";
	static final java.util.List<String> opened = new java.util.Vector<String>();

	private static File home;
	private static final AppShell shell = new AppShell() {
		public Frame getTopLevelFrame() { return HomeFrame.instance; }
		public Window getTopLevelWindow() { return HomeFrame.instance; }
		public void openURL(String url, boolean embedInApp) { opened.add(url); }
		public void openHelp() { opened.add("help"); }
		public void openMyComputer(boolean explorerStyle) {}
		public void startUI() {}
		public void restartUI() {}
		public void doLogout(boolean logoutAndForgetMe) {}
		public void saveUserMessage(int userId, int itemId, Message msg) {}
		public void openDevice(ShareItem item) { opened.add(item.getName()); }
		public int getApplicationType() { return applicationType; }
		public String getInitialAlliance() { return "A1"; }
		public String getSecurityServerURL() { return serverUrl; }
		public boolean isExitPending() { return false; }
	};

	/**
	 * The device service's end (its router and communicator, as WebtopClientApp opens them), once,
	 * then the client's folders, shell and resources (again each time: other tests set their own).
	 */
	static synchronized void start() throws Exception
	{
		if (home == null)
		{
			org.junit.jupiter.api.Assumptions.assumeTrue(lorlelin.nativeCode.WindowsUtil2005.loadLibrary(), "native stand-ins not on the library path");
			lorlelin.nativeCode.WindowsUtil.loadLibrary();
			IpcRouterTest.startRouter(); // one router in the test JVM, shared with IpcRouterTest
			DeviceAppCommunicator.getInstance();
			home = Files.createTempDirectory("trayclient").toFile();
			// the install folder's settings (WebtopProperties), as the device service's folder holds them
			Files.write(new File(home, "Lorlelin.txt").toPath(), "ssUrl = http://127.0.0.1:1/\nalliance = A1\n".getBytes());
		}
		DeviceManager.setNodeId(300);
		DeviceManager.getNodeInstance().processNodeMessage(DeviceTablesTest.nodeMessage("Den", 900));
		TheApp.setUserDirectoryStr(home.getPath());
		TheApp.initializeDirectoryInfo(home.getPath(), home.getPath());
		TheApp.setTopLevelClass(shell);
		TheApp.setAlliance("A1");
		UiTheme.refresh();
		UiTheme.missingFontName = null; // the "font not found" notice is the user's to close
		UiStrings.initialize();
		Icons.initialize();
	}

	/** Signs Ann in as the client has it after Authentication and processUserInfo. */
	static DeviceManager signIn()
	{
		Authentication.markAuthenticated("ann", "pw", 77, true);
		DeviceManager.setUserId(77);
		DeviceManager.setNodeId(300);
		DeviceRegistry.initialize(); // MainUserApp.startCommunications
		serviceConnected();
		DeviceManager manager = DeviceManager.getUserInstance();
		manager.processUserMessage(userMessage(900));
		return manager;
	}

	/** The connection report (as DeviceManager2 hands it to the registry) of the device service's internal server (42). */
	static void serviceConnected()
	{
		TaskStats service = new TaskStats();
		service.startTime = 42L;
		service.enabled = true;
		DeviceRegistry.getInstance().receiveData(new TaskStats[] { service });
	}

	/** Ann's tables, with these devices of one path on Den. */
	static Message userMessage(int... devices)
	{
		Message m = MessageFactory.createResponseMessage(10005L);
		m.addParameterInt(10);
		m.addParameterBoolean(true);
		users(m);
		// the user's own grants: id, user, device, xml, flags; their permissions
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 49 });
		m.addParameterIntArray(new int[] { 77 });
		m.addParameterIntArray(new int[] { 900 });
		m.addParameterStringArray(new String[] { "" });
		m.addParameterIntArray(new int[] { 0 });
		m.addParameterBoolean(false);
		DeviceTablesTest.devices(m, devices);
		DeviceTablesTest.nodes(m, "Den");
		DeviceTablesTest.grants(m, 900); // the grants on the user's devices
		m.addParameterBoolean(false); // the users of these are above
		m.addParameterBoolean(false); // no notes
		return m;
	}

	static void users(Message m)
	{
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 77, 78, 79 });
		m.addParameterStringArray(new String[] { "ANN", "BOB", "CY" });
		for (int i = 0; i < 3; i++) m.addParameterIntArray(new int[] { 1, 1, 1 });
		m.addParameterStringArray(new String[] { "Ann", "Bob", "Cy" });
		m.addParameterStringArray(new String[] { "Lee", "Roe", "Poe" });
		m.addParameterStringArray(new String[] { "ann@example.org", "bob@example.org", "cy@example.org" });
		m.addParameterStringArray(new String[] { "", "", "" });
		for (int i = 0; i < 3; i++) m.addParameterIntArray(new int[] { 0, 0, 0 });
		m.addParameterStringArray(new String[] { "", "", "" });
		m.addParameterIntArray(new int[] { 64, 64, 64 });
	}

	/** Picks a person in a share's people dialog (AssignUsersDialog): found by user name in its lookup, then OK. */
	static void pickPerson(javax.swing.JDialog assign, String userName) throws Exception
	{
		click(button(assign, CustomButton.class, UiStrings.selectUserDialogFindButton));
		javax.swing.JDialog lookup = dialog(UiStrings.getString(UiStrings.dialogUserFindTitle).toString());
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			first(lookup, javax.swing.JTextField.class).setText(userName);
			button(lookup, CustomButton.class, UiStrings.dialogUserFindFindButton).doClick();
			button(lookup, CustomButton.class, UiStrings.dialogUserFindOk).doClick();
		});
		while (lookup.isDisplayable())
			Thread.sleep(50);
		click(button(assign, CustomButton.class, UiStrings.selectUserDialogOk));
	}

	/** The texts a window shows: labels, buttons, fields, table cells, list entries (file names) and tree rows. */
	static String texts(java.awt.Component c)
	{
		StringBuilder b = new StringBuilder();
		if (c instanceof javax.swing.JLabel) b.append(((javax.swing.JLabel) c).getText()).append('|');
		if (c instanceof javax.swing.AbstractButton) b.append(((javax.swing.AbstractButton) c).getText()).append('|');
		if (c instanceof javax.swing.text.JTextComponent) b.append(((javax.swing.text.JTextComponent) c).getText()).append('|');
		if (c instanceof javax.swing.JTable)
		{
			javax.swing.JTable t = (javax.swing.JTable) c;
			for (int r = 0; r < t.getRowCount(); r++)
				for (int k = 0; k < t.getColumnCount(); k++)
					b.append(t.getValueAt(r, k)).append('|');
		}
		if (c instanceof javax.swing.JList)
		{
			javax.swing.ListModel model = ((javax.swing.JList) c).getModel();
			for (int r = 0; r < model.getSize(); r++)
				b.append(model.getElementAt(r) instanceof WebDiskFileInfo ? ((WebDiskFileInfo) model.getElementAt(r)).getName() : model.getElementAt(r)).append('|');
		}
		if (c instanceof javax.swing.JTree)
		{
			javax.swing.JTree t = (javax.swing.JTree) c;
			for (int r = 0; r < t.getRowCount(); r++)
				b.append(t.getPathForRow(r).getLastPathComponent()).append('|');
		}
		if (c instanceof java.awt.Container)
			for (java.awt.Component k : ((java.awt.Container) c).getComponents())
				b.append(texts(k));
		return b.toString();
	}

	/**
	 * Waits for a dialog of the program to show (a modal one blocks the event thread's caller) and
	 * for its shown event to be handled: an option pane takes a choice only after that (its handler
	 * sets the pane's value back), and the dialog's show posts the event under the tree lock.
	 */
	static javax.swing.JDialog dialog(String title) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && (title == null || String.valueOf(((javax.swing.JDialog) w).getTitle()).contains(title)))
				{
					synchronized (w.getTreeLock()) { }
					javax.swing.SwingUtilities.invokeAndWait(() -> { });
					return (javax.swing.JDialog) w;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** The component of that name in a window, or null. */
	static java.awt.Component named(java.awt.Container c, String name)
	{
		for (java.awt.Component k : c.getComponents())
		{
			if (name.equals(k.getName()))
				return k;
			if (k instanceof java.awt.Container && named((java.awt.Container) k, name) != null)
				return named((java.awt.Container) k, name);
		}
		return null;
	}

	/** The first button or check box of that type whose text is the string's text (any, with null). */
	static <T extends javax.swing.AbstractButton> T button(java.awt.Container c, Class<T> type, RawName text)
	{
		for (java.awt.Component k : c.getComponents())
		{
			if (type.isInstance(k) && (text == null || UiStrings.getString(text).toString().equals(((javax.swing.AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof java.awt.Container && button((java.awt.Container) k, type, text) != null)
				return button((java.awt.Container) k, type, text);
		}
		return null;
	}

	/** Clicks later on the event thread, since a click that opens a modal dialog returns only when it closes. */
	static void click(javax.swing.AbstractButton b)
	{
		javax.swing.SwingUtilities.invokeLater(() -> b.doClick());
	}

	/** The first component of that type in a window, depth first. */
	static <T extends java.awt.Component> T first(java.awt.Container c, Class<T> type)
	{
		for (java.awt.Component k : c.getComponents())
		{
			if (type.isInstance(k))
				return type.cast(k);
			if (k instanceof java.awt.Container && first((java.awt.Container) k, type) != null)
				return first((java.awt.Container) k, type);
		}
		return null;
	}
}
