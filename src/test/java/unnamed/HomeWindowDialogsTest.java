package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The home window's menu and toolbar open the transfers window, the status (about)
 * box, the profile and the invitation dialog, and help goes to the help page. The settings dialog reads the
 * tray client's own settings file (MainUserApp.getUserProperties) and is left to the program's start.
 * Needs a display (Xvfb).
 */
class HomeWindowDialogsTest
{
	@Test
	void menuAndToolbarOpenTheirWindows() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		TrayClientSupport.signIn();
		HomeFrame frame = HomeFrame.getInstance();
		TrayClientSupport.serviceConnected();
		try
		{
			JMenuBar bar = HomeFrame.getMenuBarOf(frame).getMenuBar();
			opens(item(bar, UiStrings.menuItemViewFileTransferDetails));
			opens(item(bar, UiStrings.menuItemHelpAbout));
			javax.swing.JPanel toolbar = HomeFrame.getToolbarPanel(frame).getPanel();
			opens(TrayClientSupport.button(toolbar, CustomButton.class, UiStrings.homeframeButtonbarButtonWhoAmI));
			opens(TrayClientSupport.button(toolbar, CustomButton.class, UiStrings.homeframeButtonbarButtonInvite));
			TrayClientSupport.opened.clear();
			SwingUtilities.invokeAndWait(() -> item(bar, UiStrings.menuItemHelpHelp).doClick());
			assertEquals(Arrays.asList("help"), TrayClientSupport.opened);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> HomeFrame.destroy());
		}
	}

	private static AbstractButton item(JMenuBar bar, RawName text)
	{
		String wanted = UiStrings.getString(text).toString();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (int k = 0; k < bar.getMenu(i).getItemCount(); k++)
				if (bar.getMenu(i).getItem(k) != null && bar.getMenu(i).getItem(k).getText().contains(wanted))
					return bar.getMenu(i).getItem(k);
		throw new AssertionError("no menu item " + wanted);
	}

	/** Clicks and waits for a new window, which is then closed. */
	private static void opens(AbstractButton b) throws Exception
	{
		assertNotNull(b);
		List<Window> before = Arrays.asList(Window.getWindows());
		TrayClientSupport.click(b);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && !before.contains(w))
				{
					SwingUtilities.invokeLater(() -> w.dispose());
					while (w.isDisplayable())
						Thread.sleep(50);
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("nothing opened for " + b.getText() + " enabled " + b.isEnabled());
	}
}
