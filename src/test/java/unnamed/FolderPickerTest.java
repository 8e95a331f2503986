package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import lorlelin.webTop.client.apps.WebtopClientApp;

import org.junit.jupiter.api.Test;

/**
 * The folder picker of "share a folder" (SharingTab's add-folder button: TreeDialog) lists the
 * user's computers: this one and another whose device service is registered (run here in the test
 * JVM, as in FileBrowserTest) online with the folders their services list, one whose service is
 * not there "(offline)". Needs a display (Xvfb).
 */
class FolderPickerTest
{
	@Test
	void computersWhoseServiceIsThereAreOnline() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		DeviceManager user = TrayClientSupport.signIn();
		for (int id : new int[] { 4712, 4713 })
		{
			GroupNode node = user.getNodes().ensureNode(id);
			node.owner = user.getUsers().getUser(77);
			node.name = id == 4712 ? "Lab" : "Old";
		}
		// the services of this computer and of Lab answer in the test JVM
		CommManager.setProcessor(new WebtopClientApp());
		CommManager.getInstance().startSession(TaggedId.withTag2(4712));
		CommManager.getInstance().startSession(TaggedId.withTag2(300));
		HomeFrame frame = HomeFrame.getInstance();
		TrayClientSupport.serviceConnected();
		try
		{
			SharingTab sharing = frame.getMainPanel().getThirdPanel();
			SwingUtilities.invokeAndWait(() -> frame.setMainPanelState(MainTabPanel.TAB_THIRD));
			TrayClientSupport.click(SharingTab.getPictureButton(sharing));
			JDialog picker = TrayClientSupport.dialog(UiStrings.getString(UiStrings.selectFolderDialogTitle).toString());
			String shown = TrayClientSupport.texts(picker);
			assertTrue(shown.contains("|Den|") && shown.contains("|Lab|"), shown);
			assertTrue(shown.contains("|Old (offline)|"), shown);
			assertTrue(shown.contains("internal"), "the folders that the service lists (Den's folder share)");
			SwingUtilities.invokeAndWait(() -> picker.dispose());
		}
		finally
		{
			CommManager.setProcessor(null);
			SwingUtilities.invokeAndWait(() -> HomeFrame.destroy());
		}
	}
}
