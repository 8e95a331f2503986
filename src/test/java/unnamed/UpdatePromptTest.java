package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The update prompt (UpdateDelayChooser) that answers the device service's question how long to
 * put off a downloaded update: "later" with a chosen time gives that delay, "now" gives 0.
 * Needs a display (Xvfb).
 */
class UpdatePromptTest
{
	@Test
	void laterGivesTheChosenDelayAndNowGivesNone() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		UpdateDelayChooser[] prompt = new UpdateDelayChooser[1];
		SwingUtilities.invokeAndWait(() -> prompt[0] = new UpdateDelayChooser());
		SwingUtilities.invokeAndWait(() -> {
			TrayClientSupport.first(prompt[0].getContentPane(), JComboBox.class).setSelectedIndex(1);
			button(prompt[0], UiStrings.updateDialogInstallLater).doClick();
		});
		prompt[0].awaitFinish();
		assertEquals(30 * 60 * 1000, prompt[0].getDelayMillis());
		assertFalse(prompt[0].isShowing());

		SwingUtilities.invokeAndWait(() -> prompt[0] = new UpdateDelayChooser());
		SwingUtilities.invokeAndWait(() -> button(prompt[0], UiStrings.updateDialogInstallNow).doClick());
		prompt[0].awaitFinish();
		assertEquals(0, prompt[0].getDelayMillis());
	}

	private static JButton button(UpdateDelayChooser prompt, RawName text)
	{
		return TrayClientSupport.button(prompt.getContentPane(), JButton.class, text);
	}
}
