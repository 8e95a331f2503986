package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lorlelin.nativeCode.TrayIconNative;
import lorlelin.webTop.client.apps.TheApp;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The tray client's icon menu: Sign in while signed out, Sign out and Manage while signed in,
 * and a menu choice reaches the listener (MainUserApp.onMenuItemSelect in the program).
 * Needs the native stand-ins on the library path (target/native).
 */
class TrayMenuTest {

	@Test
	void menuFollowsSignInAndReportsChoices() throws Exception {
		Assumptions.assumeTrue(TrayIconNative.loadLibrary(), "native stand-ins not on the library path");
		// the program sets up its resources first (MainUserApp.setupResources)
		TheApp.setTopLevelClass(new ServerSettings() {
			public int getApplicationType() { return 5; }
			public String getInitialAlliance() { return "A1"; }
			public String getSecurityServerURL() { return ""; }
			public boolean isExitPending() { return false; }
		});
		UiTheme.refresh();
		UiTheme.missingFontName = null; // no "font not found" notice to click away here
		UiStrings.initialize();
		final BlockingQueue<Integer> chosen = new ArrayBlockingQueue<Integer>(4);
		TrayIconListener listener = new TrayIconListener() {
			public void onMouseLeft() {}
			public void onMouseRight() {}
			public void onMouseDoubleLeft() {}
			public void onMouseDoubleRight() {}
			public void onMenuItemSelect(int id) { chosen.add(id); }
		};
		WebcamController.setRequestedState(WebcamController.AUTO_STATE);
		WebcamController.setEnabled(true);
		WebcamController.display(listener);
		TrayIcon tray = TrayIcon.getInstance();

		// signed out: only Sign in is enabled (enableMenuItem answers the earlier state)
		assertTrue(tray.enableMenuItem(true, WebcamController.MENU_LOGIN));
		assertFalse(tray.enableMenuItem(false, WebcamController.MENU_LOGOUT));
		assertFalse(tray.enableMenuItem(false, WebcamController.MENU_MANAGE));

		WebcamController.setUseAlt(true);
		assertFalse(tray.enableMenuItem(false, WebcamController.MENU_LOGIN));
		assertTrue(tray.enableMenuItem(true, WebcamController.MENU_LOGOUT));
		assertTrue(tray.enableMenuItem(true, WebcamController.MENU_MANAGE));

		TrayIcon.forwardMenuCommand(WebcamController.MENU_MANAGE);
		assertEquals(Integer.valueOf(WebcamController.MENU_MANAGE), chosen.poll(10, TimeUnit.SECONDS));

		WebcamController.setEnabled(false);
		TrayIcon.forwardMenuCommand(WebcamController.MENU_STOP);
		assertNull(chosen.poll(1, TimeUnit.SECONDS), "a closed tray reports nothing");
	}
}
