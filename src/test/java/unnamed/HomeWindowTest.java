package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lorlelin.service.messaging.Message;

/**
 * After a sign-in the home window opens (MainUserApp.startUI) with the user's devices, shares and
 * people from the user message that the device service hands on. Needs a display (Xvfb).
 */
class HomeWindowTest
{
	@Test
	void homeWindowShowsTheUsersDevicesSharesAndPeople() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		HomeFrame frame = HomeFrame.getInstance();
		try
		{
			frame.refreshStatus();
			assertTrue(frame.isShowing());
			// the computer's name comes from the device service over the IPC channel
			assertTrue(frame.getTitle().contains("Ann") && frame.getTitle().contains("Den"), frame.getTitle());
			SharingTab sharing = frame.getMainPanel().getThirdPanel();
			SwingUtilities.invokeAndWait(() -> { frame.setMainPanelState(MainTabPanel.TAB_THIRD); sharing.expandAll(); });
			String shown = TrayClientSupport.texts(frame);
			assertTrue(shown.contains("Den - Photos"), "the share, by computer and name");
			javax.swing.JTree tree = SharingTab.getTree(sharing);
			Object share = tree.getModel().getChild(tree.getModel().getRoot(), 0);
			ItemNode person = (ItemNode) tree.getModel().getChild(share, 0);
			assertEquals("Bob", person.getItem().getOwner().getFirstName(), "the person it is shared with");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> HomeFrame.destroy());
		}
	}

	@Test
	void theUsersDevicesAreListedInNameOrder() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		DeviceManager manager = TrayClientSupport.signIn();
		manager.processUserMessage(TrayClientSupport.userMessage(900, 902));
		manager.getDevices().findDevice(902).setName("Attic");
		HomeFrame frame = HomeFrame.getInstance();
		try
		{
			DeviceListTab devices = frame.getMainPanel().getFirstPanel();
			SwingUtilities.invokeAndWait(() -> devices.refreshView());
			assertEquals("Attic", ((DeviceRow) devices.getTable().getValueAt(0, 2)).owner.getDevice().getName());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> HomeFrame.destroy());
		}
	}

	@Test
	void aClosedHomeWindowNoLongerFollowsTheConnection() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		HomeFrame frame = HomeFrame.getInstance();
		DeviceTreeFrame[] monitor = new DeviceTreeFrame[1]; // the security monitor, its shown state left unsaved
		SwingUtilities.invokeAndWait(() -> monitor[0] = DeviceTreeFrame.getInstance(frame.getMainPanel()));
		javax.swing.JScrollPane tree = TrayClientSupport.first(monitor[0], javax.swing.JScrollPane.class);
		// the registry's own report to its new listeners names no servers' service: both go offline
		for (int i = 0; i < 100 && (HomeFrame.isConnected(frame) || tree.isEnabled()); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> HomeFrame.destroy()); // a sign-out
		TrayClientSupport.serviceConnected();
		assertFalse(HomeFrame.isConnected(frame), "the closed window is told nothing");
		assertFalse(tree.isEnabled(), "nor is the closed monitor");
	}

	@Test
	void removingMyPermissionsDropsMyGrantOnAnotherPersonsShare() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		DeviceManager manager = TrayClientSupport.signIn();
		manager.processUserMessage(tablesWithBobsShare());
		ShareItem music = manager.getDevices().findDevice(950);
		Person ann = manager.getUsers().getUser(77);
		assertNotNull(manager.getLinks().findGrant(ann, music));
		HomeFrame frame = HomeFrame.getInstance();
		TrayClientSupport.serviceConnected(); // the window goes online, its tabs active
		try
		{
			DeviceTablePanel theirs = frame.getMainPanel().getSecondPanel();
			SwingUtilities.invokeAndWait(() -> { frame.setMainPanelState(MainTabPanel.TAB_SECOND); theirs.refresh(); });
			JTable table = DeviceTablePanel.getTable(theirs);
			ThemedMenuItem remove = null; // the menu item shows its text as HTML
			for (java.awt.Component item : TrayClientSupport.first(theirs, JPopupMenu.class).getComponents())
				if (((ThemedMenuItem) item).getText().contains(UiStrings.getString(UiStrings.contextMenuRemoveMyPermissions).toString()))
					remove = (ThemedMenuItem) item;
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(1, table.getRowCount(), "Bob's folder, in Ann's \"their stuff\"");
				java.awt.Rectangle row = table.getCellRect(0, 2, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
			});
			TrayClientSupport.click(remove); // in the context menu that the right click opened
			JDialog sure = TrayClientSupport.dialog(UiStrings.getString(UiStrings.theirStuffTabConfirmRemove).toString());
			Dialogs.OptionButton yes = TrayClientSupport.button(sure, Dialogs.OptionButton.class, UiStrings.yes);
			SwingUtilities.invokeAndWait(() -> yes.dispatchEvent(new MouseEvent(yes, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
			SwingUtilities.invokeAndWait(() -> { }); // the removal runs on the event thread once the question closes
			assertNull(manager.getLinks().findGrant(ann, music), "Ann's grant on Bob's folder");
			assertNull(manager.getBindings().getPermission(61), "its right");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> HomeFrame.destroy());
		}
	}

	/**
	 * Ann's tables (10005) as the servers' service sends them: each person with the key of the
	 * person's own can (the column after the auth code), Ann's computer Den, and Bob's computer
	 * Loft with the folder Music, on which Ann holds a grant (51) with the right to read (61).
	 */
	private static Message tablesWithBobsShare()
	{
		Message m = MessageFactory.createResponseMessage(10005L);
		m.addParameterInt(10);
		m.addParameterBoolean(true);
		// users: id, user name, version, can, connection, names, email, picture, rank, score, key, xml, flags
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 77, 78 });
		m.addParameterStringArray(new String[] { "ANN", "BOB" });
		for (int i = 0; i < 3; i++) m.addParameterIntArray(new int[] { 1, 1 });
		m.addParameterStringArray(new String[] { "Ann", "Bob" });
		m.addParameterStringArray(new String[] { "Lee", "Roe" });
		m.addParameterStringArray(new String[] { "ann@example.org", "bob@example.org" });
		m.addParameterStringArray(new String[] { "", "" });
		m.addParameterIntArray(new int[] { 0, 0 });
		m.addParameterIntArray(new int[] { 0, 0 });
		m.addParameterIntArray(new int[] { 501, 502 });
		m.addParameterStringArray(new String[] { "", "" });
		m.addParameterIntArray(new int[] { 64, 64 });
		// Ann's grants: id, user, device, xml, status; their permissions: id, grant, code
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 51 });
		m.addParameterIntArray(new int[] { 77 });
		m.addParameterIntArray(new int[] { 950 });
		m.addParameterStringArray(new String[] { "" });
		m.addParameterIntArray(new int[] { 2 });
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 61 });
		m.addParameterIntArray(new int[] { 51 });
		m.addParameterIntArray(new int[] { 10 });
		// devices: id, type, node id, name, description, flags, properties
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 950 });
		m.addParameterIntArray(new int[] { 14 });
		m.addParameterIntArray(new int[] { 301 });
		m.addParameterStringArray(new String[] { "Music" });
		m.addParameterStringArray(new String[] { "" });
		m.addParameterIntArray(new int[] { 1 });
		m.addParameterStringArray(new String[] { "<location>/shares/music</location>" });
		// nodes: id, version, name, description, owner, connection id, auth code, flags
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 300, 301 });
		m.addParameterIntArray(new int[] { 4, 4 });
		m.addParameterStringArray(new String[] { "Den", "Loft" });
		m.addParameterStringArray(new String[] { "", "" });
		m.addParameterIntArray(new int[] { 77, 78 });
		m.addParameterIntArray(new int[] { 5, 7 });
		m.addParameterIntArray(new int[] { 6, 8 });
		m.addParameterIntArray(new int[] { 0, 0 });
		m.addParameterBoolean(false); // no grants on her devices
		m.addParameterBoolean(false);
		m.addParameterBoolean(false); // the users of these are above
		m.addParameterBoolean(false); // no notes
		return m;
	}
}
