package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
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

	@Test
	void aShareThatTheServiceDoesNotTakeIsNoResult() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		// this computer's service lists its folders; no servers' service takes the journal
		CommManager.setProcessor(new WebtopClientApp());
		CommManager.getInstance().startSession(TaggedId.withTag2(300));
		try
		{
			CompletableFuture<TransferState> picked = CompletableFuture.supplyAsync(() -> new TreeDialog(null).getResult());
			JDialog picker = TrayClientSupport.dialog(UiStrings.getString(UiStrings.selectFolderDialogTitle).toString());
			JTree tree = TrayClientSupport.first(picker, JTree.class);
			SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1)); // Den's folder
			TrayClientSupport.click(TrayClientSupport.button(picker, CustomButton.class, UiStrings.buttonSelect));
			// the check of the folder for restricted files shows a notice first where it cannot search
			// there (or finds some): the notice is closed until the people to share with are asked for
			String people = UiStrings.getString(UiStrings.selectUserDialogTitle).toString();
			JDialog assign = null;
			for (long end = System.currentTimeMillis() + 60000; assign == null && System.currentTimeMillis() < end; Thread.sleep(100))
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof JDialog && w != picker && w.isShowing())
						if (((JDialog) w).getTitle().contains(people))
							assign = TrayClientSupport.dialog(people);
						else
							TrayClientSupport.click(TrayClientSupport.first(TrayClientSupport.dialog(((JDialog) w).getTitle()), JButton.class));
			assertNotNull(assign, "the people to share with are asked for");
			TrayClientSupport.pickPerson(assign, "cy");
			JDialog rights = TrayClientSupport.dialog("Photos");
			TrayClientSupport.click(TrayClientSupport.button(rights, JButton.class, AppStrings.BUTTON_OK));
			assertNull(picked.get(90, TimeUnit.SECONDS), "no share to report when the journal was refused");
		}
		finally
		{
			CommManager.setProcessor(null);
		}
	}
}
