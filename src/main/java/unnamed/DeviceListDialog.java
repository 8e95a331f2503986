package unnamed;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The sharing tab's help: the quick help (HelpPanel) in a window of its own.
 */
public class DeviceListDialog
{
	public static void showShareDialog(Frame owner)
	{
		JDialog dialog = new JDialog(owner, UiStrings.getString(AppStrings.HELP_HEADER_TEXT).toString(), false);
		dialog.setContentPane(new HelpPanel(420, 480));
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
