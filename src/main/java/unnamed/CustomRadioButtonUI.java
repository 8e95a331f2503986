/*
 * Draws radio buttons with their own look. installUI stores the button and must run before any
 * painting, because paintIcon reads the state of that stored button. paint subtracts the insets to
 * get the view area, lets SwingUtilities.layoutCompoundLabel place the icon and text, fills the
 * background when the button is opaque, and then draws either an icon picked for the current state
 * or a gradient circle from paintIcon. Last it draws the text and the focus mark. The layout
 * rectangles and buttonSize are static, so every instance of this UI writes into the same objects
 * while painting.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicRadioButtonUI;
import javax.swing.text.View;

public class CustomRadioButtonUI extends BasicRadioButtonUI {
	/**
	 * Edge colour of the circle; the circle is only outlined when the button is enabled.
	 */
	private static Color outlineColor = new Color(0x5B81A1);

	private static Color fillLight = new Color(0xFDFDFC);
	private static Color fillShade = new Color(0xE0E0DB);

	private static Color pressedEnd = new Color(0xEAE9D9);
	private static Color pressedStart = new Color(0xB7B7AD);

	private static Color checkStart = new Color(0x55D551);
	private static Color checkEnd = new Color(0x1B9A18);

	private static Color rolloverStart = new Color(0xFEDF9C);
	private static Color rolloverEnd = new Color(0xF9B93E);

	/**
	 * Passed to getSize on each paint, which fills it in and returns it.
	 */
	private static Dimension buttonSize = new Dimension();

	/**
	 * Inner area of the button after the insets are removed; the icon and text rectangles are
	 * filled in by the layout call.
	 */
	private static Rectangle viewRect = new Rectangle();
	private static Rectangle iconRect = new Rectangle();
	private static Rectangle textRect = new Rectangle();

	private JRadioButton button;
	private Dimension iconSize;

	public void installUI( JComponent c ) {
		// Kept so that paintIcon can read this button's model state.
		button = (JRadioButton)c;

		Icon icon = button.getIcon();

		// With no icon set, a 15 by 15 size is assumed.
		if (icon == null) {
			iconSize = new Dimension( 15, 15 );
		} else {
			iconSize = new Dimension( icon.getIconWidth(), icon.getIconHeight() );
		}

		super.installUI( c );
	}


	public synchronized void paint( Graphics g, JComponent c ) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();
		g.setFont( c.getFont() );
		FontMetrics fm = g.getFontMetrics();
		Insets i = c.getInsets();

		buttonSize = b.getSize( buttonSize );

		viewRect.x = i.left;
		viewRect.y = i.top;

		// Example: a width of 100 with left and right insets of 4 gives 100 - (4 + 4) = 92.
		viewRect.width = buttonSize.width - (i.right + viewRect.x);
		viewRect.height = buttonSize.height - (i.bottom + viewRect.y);

		// The layout call fills these in, and since they are static they would otherwise still
		// hold values from the last paint.
		iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;
		textRect.x = textRect.y = textRect.width = textRect.height = 0;

		Icon altIcon = b.getIcon();

		// Returns the text to draw, which may be shortened to fit. When the button has no icon,
		// getDefaultIcon reserves the space for the circle. The gap is zero when there is no text.
		String text = SwingUtilities.layoutCompoundLabel(
				c, fm, b.getText(), altIcon != null ? altIcon : getDefaultIcon(),
				b.getVerticalAlignment(), b.getHorizontalAlignment(),
				b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
				viewRect, iconRect, textRect,
				b.getText() == null ? 0 : b.getIconTextGap() );

		// Paint the background
		if( c.isOpaque() ) {
			g.setColor( b.getBackground() );
			g.fillRect( 0, 0, buttonSize.width, buttonSize.height );
		}

		// Paint the Icon
		if (altIcon != null) {
			// Order of precedence: disabled, then pressed while armed, then selected (trying the
			// rollover-selected icon first), then rollover alone.
			if (!model.isEnabled()) {
				if (model.isSelected()) {
					altIcon = b.getDisabledSelectedIcon();
				} else {
					altIcon = b.getDisabledIcon();
				}
			} else if (model.isPressed() && model.isArmed()) {
				altIcon = b.getPressedIcon();
				if (altIcon == null) {
					// Use selected icon
					altIcon = b.getSelectedIcon();
				}
			} else if (model.isSelected()) {
				if (b.isRolloverEnabled() && model.isRollover()) {
					altIcon = b.getRolloverSelectedIcon();
					if (altIcon == null) {
						altIcon = b.getSelectedIcon();
					}
				} else {
					altIcon = b.getSelectedIcon();
				}
			} else if (b.isRolloverEnabled() && model.isRollover()) {
				altIcon = b.getRolloverIcon();
			}

			// If no icon is set for the state, the button's plain icon is used.
			if (altIcon == null) {
				altIcon = b.getIcon();
			}

			altIcon.paintIcon( c, g, iconRect.x, iconRect.y );

		} else {
			paintIcon( g, c, iconRect );
		}

		// draw the text
		if (text != null) {
			// When an HTML view is stored on the component, it renders the markup instead of plain
			// text.
			View v = (View) c.getClientProperty( BasicHTML.propertyKey );
			if (v != null) {
				v.paint( g, textRect );
			} else {
				paintText( g, b, textRect, text );

				// The focus mark is drawn only for plain text that has a non-empty area.
				if (b.hasFocus() && b.isFocusPainted() &&
						textRect.width > 0 && textRect.height > 0) {
					paintFocus( g, textRect, buttonSize );
				}
			}
		}
	}

	public void paintIcon( Graphics tempGFX, JComponent component, Rectangle rectangle ) {
		Graphics2D gfx = (Graphics2D)tempGFX;
		gfx.setColor( Color.white );

		// The stroke hint is saved here and put back at the end.
		Object renderingHint = gfx.getRenderingHint( RenderingHints.KEY_STROKE_CONTROL );
		gfx.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );

		Rectangle buttonRectangle = new Rectangle( rectangle.x, rectangle.y, rectangle.width, rectangle.height );
		boolean isPressed = button.getModel().isPressed();
		boolean isRollover = button.getModel().isRollover();
		boolean isSelected = button.getModel().isSelected();
		boolean isEnabled = button.getModel().isEnabled();

		// Save the Shape so we can restore it to its prior state and
		//  play nicely with others.
		Shape clip = gfx.getClip();
		// The full circle, a ring 3 pixels wide, and the inner disc. Example: a 15 by 15 icon at
		// (0,0) has an inner disc at (3,3) measuring 9 by 9.
		Area buttonArea = new Area( new Ellipse2D.Double( buttonRectangle.x, buttonRectangle.y, buttonRectangle.width, buttonRectangle.height ) );
		Area rolloverArea = new Area( new Ellipse2D.Double( buttonRectangle.x, buttonRectangle.y, buttonRectangle.width, buttonRectangle.height ) );
		rolloverArea.subtract( new Area( new Ellipse2D.Double( buttonRectangle.x + 3, buttonRectangle.y + 3, buttonRectangle.width - 6, buttonRectangle.height - 6 ) ) );
		Area checkmarkArea = new Area( new Ellipse2D.Double( buttonRectangle.x + 3, buttonRectangle.y + 3, buttonRectangle.width - 6, buttonRectangle.height - 6 ) );

		Point pA = new Point( buttonRectangle.x, buttonRectangle.y );
		Point pB = new Point( buttonRectangle.x + buttonRectangle.width, buttonRectangle.y + buttonRectangle.height );
		Paint paint;

		// A disabled button gets no fill and no outline; it can still show the selection dot.
		if (isEnabled) {
			gfx.setClip( buttonArea );
			if (isPressed) {
				paint = new GradientPaint( pA, pressedStart, pB, pressedEnd );
			} else {
				paint = new GradientPaint( pA, fillShade, pB, fillLight );
			}
			gfx.setPaint( paint );
			gfx.fillRect( buttonRectangle.x, buttonRectangle.y, buttonRectangle.width, buttonRectangle.height );

			// The rollover ring is not drawn while the button is pressed.
			if (isRollover && !isPressed) {
				gfx.setClip( rolloverArea );
				gfx.setPaint( new GradientPaint( pA, rolloverStart, pB, rolloverEnd ) );
				gfx.fillRect( buttonRectangle.x, buttonRectangle.y, buttonRectangle.width, buttonRectangle.height );
			}

			gfx.setColor( outlineColor );
			Object renderingHintB = gfx.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
			gfx.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			// The earlier clip is restored first, so the ellipse clip does not cut off the outline
			// stroke.
			gfx.setClip( clip );
			gfx.draw( buttonArea );
			gfx.setRenderingHint( RenderingHints.KEY_ANTIALIASING, renderingHintB );
		}

		if (isSelected) {
			// The selection gradient runs from 2 pixels inside the top-left corner to 2 pixels
			// inside the bottom-right corner.
			Point pC = new Point( buttonRectangle.x + 2, buttonRectangle.y + 2 );
			Point pD = new Point( buttonRectangle.x + 2 + buttonRectangle.width - 4, buttonRectangle.y + 2 + buttonRectangle.height - 4 );
			gfx.setClip( checkmarkArea );
			paint = new GradientPaint( pC, checkStart, pD, checkEnd );
			gfx.setPaint( paint );
			gfx.fillRect( buttonRectangle.x, buttonRectangle.y, buttonRectangle.width, buttonRectangle.height );
		}

		// Puts back the caller's clip and stroke hint, leaving the Graphics as it was handed in.
		gfx.setClip( clip );
		gfx.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, renderingHint );
	}

}
