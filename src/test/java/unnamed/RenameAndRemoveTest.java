package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Renaming a group share by typing (SharingTab's properties: DeviceEditDialog.editDevice)
 * changes its name in the user's tables; removing a computer (the home window's "remove computer": DeleteNodeDialog)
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
		ShareItem group = manager.getDevices().findDevice(900);
		group.setType(10); // a group share: the dialog keeps the names of folder shares (11, 14) read-only

		CompletableFuture.runAsync(() -> DeviceEditDialog.editDevice((Frame) null, group));
		JDialog properties = TrayClientSupport.dialog(UiStrings.getString(UiStrings.dialogPropertiesTitle).getValue());
		SwingUtilities.invokeAndWait(() -> {
			JTextField name = TrayClientSupport.first(properties, JTextField.class);
			name.selectAll();
			for (char c : "Holiday".toCharArray()) // typed as a user types it
				name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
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
