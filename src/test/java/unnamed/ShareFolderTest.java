package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/**
 * Editing what a person may do with a share (SharingTab's permissions button:
 * PermissionDialog.editPermissions, its advanced SharePropertiesDialog): the choices made are saved
 * into the user's tables as permissions of the person's grant, with the rights they imply. Needs a display (Xvfb).
 */
class ShareFolderTest
{
	@Test
	void permissionChoicesAreSavedOnThePersonsGrant() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		DeviceManager manager = TrayClientSupport.signIn();
		Attribute grant = manager.getLinks().findGrant(manager.getUsers().getUser(78), manager.getDevices().findDevice(900));
		assertNull(manager.getBindings().findPermissionByGrant(grant, SharePermissions.ADMINISTRATOR));

		CompletableFuture.supplyAsync(() -> PermissionDialog.editPermissions(null, grant));
		JDialog permissions = TrayClientSupport.dialog(UiStrings.getString(UiStrings.dialogSharePermissionsTitle).toString());
		TrayClientSupport.click(TrayClientSupport.button(permissions, CustomButton.class, UiStrings.dialogSharePermissionsAdvanced));
		JDialog advanced = TrayClientSupport.dialog(UiStrings.getString(UiStrings.dialogShareAdvancedTitle).toString());
		HtmlCheckBox admin = TrayClientSupport.button(advanced, HtmlCheckBox.class, null);
		javax.swing.SwingUtilities.invokeAndWait(() -> admin.setSelected(true));
		TrayClientSupport.click(TrayClientSupport.button(advanced, CustomButton.class, UiStrings.dialogSharePermissionsOk));
		while (advanced.isDisplayable())
			Thread.sleep(50);
		TrayClientSupport.click(TrayClientSupport.button(permissions, CustomButton.class, UiStrings.dialogSharePermissionsOk));

		while (permissions.isDisplayable())
			Thread.sleep(50);
		// the journal then goes to the device service, which is not part of this test
		assertNotNull(manager.getBindings().findPermissionByGrant(grant, SharePermissions.ADMINISTRATOR), "the administrator right chosen");
		assertNotNull(manager.getBindings().findPermissionByGrant(grant, SharePermissions.ALL), "and the right it implies");
		assertNotNull(manager.getBindings().findPermissionByGrant(grant, 80), "the right held before stays");
	}
}
