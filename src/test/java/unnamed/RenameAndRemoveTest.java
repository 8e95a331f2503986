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

import lorlelin.service.messaging.Message;

/**
 * Renaming the computer's video camera by typing (the properties: DeviceEditDialog.editDevice)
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
		manager.processUserMessage(tablesWithCamera());
		ShareItem camera = manager.getDevices().findDevice(901);

		CompletableFuture.runAsync(() -> DeviceEditDialog.editDevice((Frame) null, camera));
		JDialog properties = TrayClientSupport.dialog(UiStrings.getString(UiStrings.dialogPropertiesTitle).getValue());
		SwingUtilities.invokeAndWait(() -> {
			JTextField name = TrayClientSupport.first(properties, JTextField.class);
			name.selectAll();
			for (char c : "Holiday".toCharArray()) // typed as a user types it
				name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			TrayClientSupport.button(properties, CustomButton.class, UiStrings.dialogPropertiesOk).doClick();
		});
		assertEquals("Holiday", manager.getDevices().findDevice(901).getName());

		SwingUtilities.invokeLater(() -> new DeleteNodeDialog(null));
		JDialog remover = TrayClientSupport.dialog(UiStrings.getString(UiStrings.computerRemoverDialogTitle).getValue());
		SwingUtilities.invokeAndWait(() -> TrayClientSupport.first(remover, JList.class).setSelectedIndex(0));
		TrayClientSupport.click(TrayClientSupport.button(remover, CustomButton.class, UiStrings.ok));
		JDialog refused = TrayClientSupport.dialog(UiStrings.getString(UiStrings.unableToDelete).getValue());
		assertTrue(TrayClientSupport.texts(refused).contains(UiStrings.getString(UiStrings.cannotDeleteComputerYouAreUsing).toString()));
		SwingUtilities.invokeAndWait(() -> { refused.dispose(); remover.dispose(); });
		assertEquals("Den", manager.findCurrentNode().getName());
	}

	/**
	 * Ann's tables (10005) holding her computer Den with its video camera (type 12), as AddNode
	 * adds it with the computer: the dialog lets its owner change the names of all but folder
	 * shares (11, 14).
	 */
	private static Message tablesWithCamera()
	{
		Message m = MessageFactory.createResponseMessage(10005L);
		m.addParameterInt(10);
		m.addParameterBoolean(true);
		TrayClientSupport.users(m);
		m.addParameterBoolean(false); // no grants of her own
		m.addParameterBoolean(false);
		// devices: id, type, node id, name, description, flags, properties
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 901 });
		m.addParameterIntArray(new int[] { 12 });
		m.addParameterIntArray(new int[] { 300 });
		m.addParameterStringArray(new String[] { "Den - Video Camera" });
		m.addParameterStringArray(new String[] { "" });
		m.addParameterIntArray(new int[] { 0 });
		m.addParameterStringArray(new String[] { "" });
		DeviceTablesTest.nodes(m, "Den");
		m.addParameterBoolean(false); // no grants on her devices
		m.addParameterBoolean(false);
		m.addParameterBoolean(false); // the users of these are above
		m.addParameterBoolean(false); // no notes
		return m;
	}
}
