package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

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
}
