/*
 * Supplies shared AWT styling: fixed fonts and colors for titles, labels and buttons, apply
 * methods that set both on a component, and two methods that place a window on screen. Each font
 * is built on its first request and kept in a static field that later calls return. Colors are new
 * objects on every call. Window placement reads the screen size from the default toolkit, caps the
 * window size at it, and then calls only setLocation.
 */
package unnamed;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Various static standard UI code
 */
public class UiStyles {

	/**
	 * The getters fill these on first use. Because titleFont and boldFont are public, code
	 * elsewhere can replace them, and setting one to null makes its getter build it again.
	 */
	public static Font titleFont = null;
	public static Font boldFont = null;
	private static Font buttonFont = null;

	static public void applyTitleStyle(Label lbl) {
		lbl.setFont(getTitleFont());
		lbl.setForeground(getTitleColor());
	}

	static public Color getTitleColor() {
		return new Color(0, 0, 128);
	}

	static public Font getTitleFont() {
		if (titleFont != null)
			return titleFont;
		titleFont = new Font("Helvetica", Font.PLAIN, 20);
		return titleFont;
	}

	static public void applyLabelStyle(Label lbl) {
		lbl.setFont(getLabelFont());
		lbl.setForeground(getLabelColor());
	}

	static public Color getLabelColor() {
		return new Color(0, 0, 0);
	}

	static public Font getLabelFont() {
		if (boldFont != null)
			return boldFont;
		boldFont = new Font("Helvetica", Font.BOLD, 12);
		return boldFont;
	}

	static public void applyButtonStyle(Button b) {
		b.setFont(getButtonFont());
		b.setForeground(getButtonColor());
	}

	static public Color getButtonColor() {
		return new Color(0, 0, 192);
	}

	static public Font getButtonFont() {
		if (buttonFont != null)
			return buttonFont;
		buttonFont = new Font("Helvetica", Font.BOLD, 16);
		return buttonFont;
	}

	/**
	 * Capping the size only changes the position math, since the window is never resized. For
	 * example, a 1200-wide window on a 1024-wide screen is treated as 1024 wide and gets x = 0.
	 */
	static public void centerWindow(Window win) {

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension wSize = win.getSize();
		if (wSize.height > screenSize.height) {
			wSize.height = screenSize.height;
		}
		if (wSize.width > screenSize.width) {
			wSize.width = screenSize.width;
		}
		win.setLocation((screenSize.width - wSize.width) / 2,
				(screenSize.height - wSize.height) / 2);
	}

	/**
	 * position the given window in the bottom right of a user's screen
	 */
	static public void positionWindowCorner(Window win) {

		// fudge factors to keep the window a little away from the corner
		// to avoid taskbars
		int y_diff = 100;
		int x_diff = 40;

		// Shrinking the screen size by 40 and 100 places the window's right and bottom edges that
		// far in from the screen's edges. For example, on a 1920x1080 screen a 400x300 window goes
		// to (1480, 680).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize.height -= y_diff;
		screenSize.width -= x_diff;
		
		Dimension wSize = win.getSize();
		if (wSize.height > screenSize.height) {
			wSize.height = screenSize.height;
		}
		if (wSize.width > screenSize.width) {
			wSize.width = screenSize.width;
		}
		win.setLocation(screenSize.width - wSize.width,
				screenSize.height - wSize.height);
	}


}
