package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The update prompt (UpdateDelayChooser) that answers the device service's question how long to
 * put off a downloaded update: "later" with a chosen time gives that delay, "now" gives 0; the
 * service's question reaches the tray client, which shows the prompt.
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

	/** The device service asks the tray clients on their numbered channels, and waits for the answer chosen in the prompt. */
	@Test
	void theServiceAsksTheTrayClientAndTakesItsAnswer() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		String channel = UserAppCommunicator.nextRequestId().getChannelName();
		DeviceAppCommunicator service = DeviceAppCommunicator.getInstance();
		assertTrue(IpcRouterTest.until(() -> service.isChannelConnected(channel, false)));
		CompletableFuture<Integer> delay = CompletableFuture.supplyAsync(() -> service.chooseUpdateDelay(40000));
		UpdateDelayChooser[] prompt = new UpdateDelayChooser[1];
		IpcRouterTest.until(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof UpdateDelayChooser && w.isShowing()) prompt[0] = (UpdateDelayChooser) w;
			return prompt[0] != null;
		});
		assertNotNull(prompt[0], "the tray client shows the update prompt");
		SwingUtilities.invokeAndWait(() -> {
			TrayClientSupport.first(prompt[0].getContentPane(), JComboBox.class).setSelectedIndex(1);
			button(prompt[0], UiStrings.updateDialogInstallLater).doClick();
		});
		assertEquals(30 * 60 * 1000, delay.get(10, TimeUnit.SECONDS));
	}

	private static JButton button(UpdateDelayChooser prompt, RawName text)
	{
		return TrayClientSupport.button(prompt.getContentPane(), JButton.class, text);
	}
}
