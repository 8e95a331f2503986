package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Renaming a share (SharingTab's properties: DeviceEditDialog.editDevice) changes its name in the
 * user's tables; removing a computer (the home window's "remove computer": DeleteNodeDialog)
 * refuses the computer the user is on. Needs a display (Xvfb).
 */
class RenameAndRemoveTest
{
	@Test
	void aShareIsRenamedAndThisComputerIsNotRemoved() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		DeviceManager manager = TrayClientSupport.signIn();
		ShareItem photos = manager.getDevices().findDevice(900);

		CompletableFuture.runAsync(() -> DeviceEditDialog.editDevice((Frame) null, photos));
		JDialog properties = TrayClientSupport.dialog(UiStrings.getString(UiStrings.dialogPropertiesTitle).getValue());
		SwingUtilities.invokeAndWait(() -> {
			TrayClientSupport.first(properties, JTextField.class).setText("Holiday");
			TrayClientSupport.button(properties, CustomButton.class, UiStrings.dialogPropertiesOk).doClick();
		});
		assertEquals("Holiday", manager.getDevices().findDevice(900).getName());

		SwingUtilities.invokeLater(() -> new DeleteNodeDialog(null));
		JDialog remover = TrayClientSupport.dialog(UiStrings.getString(UiStrings.computerRemoverDialogTitle).getValue());
		SwingUtilities.invokeAndWait(() -> TrayClientSupport.first(remover, JList.class).setSelectedIndex(0));
		TrayClientSupport.click(TrayClientSupport.button(remover, CustomButton.class, UiStrings.ok));
		JDialog refused = TrayClientSupport.dialog(UiStrings.getString(UiStrings.unableToDelete).getValue());
		assertTrue(TrayClientSupport.texts(refused).contains(UiStrings.getString(UiStrings.cannotDeleteComputerYouAreUsing).toString()));
		SwingUtilities.invokeAndWait(() -> { refused.dispose(); remover.dispose(); });
		assertEquals("Den", manager.findCurrentNode().getName());
	}
}
