package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Sharing a folder with a person (SharingTab's "share with": AssignUsersDialog.showAssignDialog),
 * the person found by user name (LookupDialog) and given the rights ticked in DeviceSelectDialog:
 * the person gets a grant with those rights and a share note, on the folder picked and not on
 * another of the same path. Needs a display (Xvfb).
 */
class ShareWithPersonTest
{
	@Test
	void aPersonFoundByNameGetsAGrantWithTheTickedRights() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		DeviceManager manager = TrayClientSupport.signIn();
		manager.processUserMessage(TrayClientSupport.userMessage(900, 902)); // a second Photos, of the same lookup key
		ShareItem photos = manager.getDevices().findDevice(902);
		Person cy = manager.getUsers().getUser(79);
		assertNull(manager.getLinks().findGrant(cy, photos));
		assertEquals(0, manager.getExtras().getEntriesFor(cy).size());

		CompletableFuture.runAsync(() -> AssignUsersDialog.showAssignDialog((Frame) null, photos));
		JDialog assign = TrayClientSupport.dialog(UiStrings.getString(UiStrings.selectUserDialogTitle).toString());
		TrayClientSupport.pickPerson(assign, "cy");
		JDialog rights = TrayClientSupport.dialog("Photos");
		JCheckBox first = TrayClientSupport.button(rights, JCheckBox.class, null);
		SwingUtilities.invokeAndWait(() -> first.setSelected(true));
		TrayClientSupport.click(TrayClientSupport.button(rights, JButton.class, AppStrings.BUTTON_OK));
		while (rights.isDisplayable())
			Thread.sleep(50);

		Attribute grant = manager.getLinks().findGrant(cy, photos);
		assertNotNull(grant, "Cy's grant on the folder");
		assertNull(manager.getLinks().findGrant(cy, manager.getDevices().findDevice(900)), "none on the first Photos");
		int right = DeviceSelectDialog.offeredRights(photos.getType())[0];
		assertNotNull(manager.getBindings().findPermissionByGrant(grant, right), "the ticked right");
		assertFalse(manager.getExtras().getEntriesFor(cy).isEmpty(), "the share note for Cy");
	}
}
