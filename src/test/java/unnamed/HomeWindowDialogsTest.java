package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import lorlelin.nativeCode.WindowsUtil2005;
import lorlelin.webTop.client.apps.main.MainUserApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The home window's menu and toolbar open the transfers window, the status (about)
 * box, the profile and the invitation dialog, and help goes to the help page; the settings
 * (SettingsDialog) save the choices made into the tray client's own settings file and the user
 * preferences; the about box sends the logs on a Ctrl-click once the user agrees (ReportDialog)
 * to the web tier's ReporterServlet; the transfers window lists a running transfer of a remote
 * disk until it ends, and once closed it is no longer refreshed. Needs a display (Xvfb).
 */
class HomeWindowDialogsTest
{
	static {
		// the JVM's first MouseEvent before any window shows (see PortableClientTest)
		MouseEvent.getMouseModifiersText(0);
	}

	@Test
	void menuAndToolbarOpenTheirWindows() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		HomeFrame frame = HomeFrame.getInstance();
		TrayClientSupport.serviceConnected();
		try
		{
			JMenuBar bar = HomeFrame.getMenuBarOf(frame).getMenuBar();
			opens(item(bar, UiStrings.menuItemViewFileTransferDetails));
			opens(item(bar, UiStrings.menuItemHelpAbout));
			javax.swing.JPanel toolbar = HomeFrame.getToolbarPanel(frame).getPanel();
			opens(TrayClientSupport.button(toolbar, CustomButton.class, UiStrings.homeframeButtonbarButtonWhoAmI));
			opens(TrayClientSupport.button(toolbar, CustomButton.class, UiStrings.homeframeButtonbarButtonInvite));
			TrayClientSupport.opened.clear();
			SwingUtilities.invokeAndWait(() -> item(bar, UiStrings.menuItemHelpHelp).doClick());
			assertEquals(Arrays.asList("help"), TrayClientSupport.opened);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> HomeFrame.destroy());
		}
	}

	@Test
	void settingsAreSaved(@TempDir File dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		// the tray client as its start leaves it (MainUserApp.getSingleton), with its settings file
		File props = new File(dir, "UserProperties.txt");
		Files.write(props.toPath(), "alliance = A1\n".getBytes());
		boolean ready = WindowsUtil2005.getServiceReadyForClientToStart();
		WindowsUtil2005.setServiceReadyForClientToStart(true);
		Constructor<MainUserApp> c = MainUserApp.class.getDeclaredConstructor();
		c.setAccessible(true);
		MainUserApp app = c.newInstance();
		WindowsUtil2005.setServiceReadyForClientToStart(ready);
		set(MainUserApp.class, app, "userProperties", new LoginSettings(props));
		set(MainUserApp.class, null, "singleton", app);
		boolean notify = UserPreferences.getInstance().getBoolean(UserPreferences.PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION);
		HomeFrame frame = HomeFrame.getInstance();
		try
		{
			TrayClientSupport.click(item(HomeFrame.getMenuBarOf(frame).getMenuBar(), UiStrings.menuItemPreferences));
			JDialog settings = TrayClientSupport.dialog(UiStrings.getString(UiStrings.preferencesFrameTitle).getValue());
			// the boxes: help at startup, sign off with the screen saver, transfer notices, tree folding
			HtmlCheckBox help = TrayClientSupport.first(settings.getContentPane(), HtmlCheckBox.class);
			HtmlCheckBox transfers = (HtmlCheckBox) help.getParent().getComponent(2);
			assertTrue(help.isSelected(), "help at startup: the intro window is not hidden yet");
			SwingUtilities.invokeAndWait(() -> { help.setSelected(false); transfers.setSelected(!notify); });
			TrayClientSupport.click(TrayClientSupport.button(settings, CustomButton.class, UiStrings.ok));
			while (settings.isDisplayable())
				Thread.sleep(50);
			assertTrue(new LoginSettings(props).isIntroScreenHidden(), "saved in UserProperties.txt");
			assertEquals(!notify, UserPreferences.getInstance().getBoolean(UserPreferences.PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION));
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> HomeFrame.destroy());
		}
	}

	@Test
	void theAboutBoxSendsTheLogs(@TempDir File dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		File reports = new File(dir, "reports");
		System.setProperty("report.dir", reports.getPath());
		WebServer web = new WebServer("127.0.0.1", 0);
		// the web tier's address (URL_SECURITY_SERVER of urls.properties) at its free port
		WebTestSupport.securityServerAt("http://127.0.0.1:" + web.start() + "/");
		HomeFrame frame = HomeFrame.getInstance();
		try
		{
			TrayClientSupport.click(item(HomeFrame.getMenuBarOf(frame).getMenuBar(), UiStrings.menuItemHelpAbout));
			JDialog about = TrayClientSupport.dialog(UiStrings.getString(UiStrings.dialogAboutTitle).getValue());
			RoundedBorderPanel box = TrayClientSupport.first(about.getContentPane(), RoundedBorderPanel.class);
			SwingUtilities.invokeLater(() -> box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.CTRL_MASK, 5, 5, 1, false)));
			ReportDialog ask = (ReportDialog) TrayClientSupport.dialog(UiStrings.getString(UiStrings.reporterApprovalGuiTitle).toString());
			SwingUtilities.invokeAndWait(() -> { ask.messageArea.setText("it stopped"); ask.okButton.doClick(); });
			for (int i = 0; i < 100 && (reports.list() == null || reports.list().length == 0); i++)
				Thread.sleep(100);
			File[] kept = reports.listFiles();
			assertNotNull(kept, "no report kept");
			assertEquals(1, kept.length);
			assertTrue(kept[0].getName().startsWith("ANN-300-"), kept[0].getName());
			SwingUtilities.invokeAndWait(() -> about.dispose());
		}
		finally
		{
			URLManager.resetCache();
			web.stop();
			SwingUtilities.invokeAndWait(() -> HomeFrame.destroy());
		}
	}

	@Test
	void theTransfersWindowListsARunningTransfer() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		HomeFrame frame = HomeFrame.getInstance();
		SwingUtilities.invokeAndWait(() -> TransferStatusWindow.closeInstance()); // one another test opened
		try
		{
			TrayClientSupport.click(item(HomeFrame.getMenuBarOf(frame).getMenuBar(), UiStrings.menuItemViewFileTransferDetails));
			TransferStatusWindow window = null;
			for (int i = 0; i < 200 && (window == null || !window.isShowing()); i++, Thread.sleep(100))
				window = TransferStatusWindow.getInstance(frame);
			// an upload of the remote disk (as its cache starts one for a file written to the share)
			CacheFileEntry upload = new CacheFileEntry(0L, "a.txt", "/docs", 7L, 8L, 0L, 0L, false, true);
			TransmissionQueue2 transfer = new TransmissionQueue2(new DiskData[0], 7L, 8L, 1, 0, Long.MIN_VALUE, Long.MIN_VALUE, false, upload);
			for (int i = 0; i < 50 && window.rowItems.isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(Arrays.asList(upload), window.rowItems);
			assertTrue(window.rowsPanel.getComponent(0) instanceof TransferProgressPanel);
			assertTrue(TrayClientSupport.texts(window).contains("a.txt"), TrayClientSupport.texts(window));
			transfer.stop();
			for (int i = 0; i < 100 && !window.rowItems.isEmpty(); i++)
				Thread.sleep(100);
			assertTrue(window.rowItems.isEmpty(), "gone once the transfer has ended");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> { TransferStatusWindow.closeInstance(); HomeFrame.destroy(); });
		}
	}

	@Test
	void aClosedTransfersWindowIsNoLongerRefreshed() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		TransferStatusWindow[] closed = new TransferStatusWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			TransferStatusWindow.closeInstance(); // one another test opened
			TransferStatusWindow.showWindow(null);
			closed[0] = TransferStatusWindow.getInstance(null);
			TransferStatusWindow.closeInstance(); // as the home window does when it goes
		});
		CacheFileEntry upload = new CacheFileEntry(0L, "a.txt", "/docs", 7L, 8L, 0L, 0L, false, true);
		TransmissionQueue2 transfer = new TransmissionQueue2(new DiskData[0], 7L, 8L, 1, 0, Long.MIN_VALUE, Long.MIN_VALUE, false, upload);
		try
		{
			for (int i = 0; i < 50 && TransferQueue.getInstance().size() == 0; i++)
				Thread.sleep(100);
			Thread.sleep(1500); // three refresh periods of an open window
			assertTrue(closed[0].rowItems.isEmpty(), "a closed window lists no transfer");
		}
		finally
		{
			transfer.stop();
		}
	}

	private static AbstractButton item(JMenuBar bar, RawName text)
	{
		String wanted = UiStrings.getString(text).toString();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (int k = 0; k < bar.getMenu(i).getItemCount(); k++)
				if (bar.getMenu(i).getItem(k) != null && bar.getMenu(i).getItem(k).getText().contains(wanted))
					return bar.getMenu(i).getItem(k);
		throw new AssertionError("no menu item " + wanted);
	}

	/** Clicks and waits for a new window, which is then closed. */
	private static void opens(AbstractButton b) throws Exception
	{
		assertNotNull(b);
		List<Window> before = Arrays.asList(Window.getWindows());
		TrayClientSupport.click(b);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && !before.contains(w))
				{
					SwingUtilities.invokeLater(() -> w.dispose());
					while (w.isDisplayable())
						Thread.sleep(50);
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("nothing opened for " + b.getText() + " enabled " + b.isEnabled());
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
