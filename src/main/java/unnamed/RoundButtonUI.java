package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.plaf.ButtonUI;

/**
 * Paints a button with a rounded, state-dependent border. Sizes are computed from the text and
 * icon plus per-layout padding and border.
 */
public class RoundButtonUI extends ButtonUI {
	private static final double CORNER_RADIUS = 9;

	private static final int TYPE1_OFFSET_Y = -1; // vertical offset for
	// text/icon loc
	private static final int TYPE1_OFFSET_X = 0; // horizontal offset for
	// text/icon loc
	private static final int TYPE1_PADDING_WIDTH = 4; // in addition to text or
	// icon
	// extent
	private static final int TYPE1_PADDING_HEIGHT = 3; // in addition to text or
	// icon
	// extent
	private static final int TYPE1_MIN_WIDTH = 50; // constrian width to this at
	// least
	private static final int TYPE1_TEXT_GAP = 0; // gap between text and icon if
	// both are present
	private static final int TYPE1_BORDER_WIDTH = 4; // border width on top of the
	// button

	private static final int TYPE2_OFFSET_Y = 0; // vertical offset for
	// text/icon loc
	private static final int TYPE2_OFFSET_X = -1; // horizontal offset for
	// text/icon loc
	private static final int TYPE2_PADDING_WIDTH = 14; // in addition to text or
	// icon
	// extent
	private static final int TYPE2_PADDING_HEIGHT = 2; // in addition to text or
	// icon
	// extent
	private static final int TYPE2_MIN_WIDTH = 0; // constrian width to this at
	// least
	private static final int TYPE2_TEXT_GAP = 7; // gap between text and icon if
	// both are present
	private static final int TYPE2_BORDER_WIDTH = 3; // border width on top of the
	// button

	public static final int LAYOUT_STACKED = 1; // icon on top, text below it
	public static final int LAYOUT_INLINE = 2; // icon sits left of the text, with
	// a gap

	private static final Color DISABLED_TEXT_COLOR = new Color(161, 161,
			146);

	private static final Color DISABLED_BORDER_COLOR = Color.gray;

	private int layoutType; // LAYOUT_*

	private CustomButton button;

	private Dimension fullSize; // computed size of button for the current text

	// and
	// icons
	// + padding + border
	private Rectangle2D textBounds; // computed extents of the text for the
	// current font
	private int iconWidth; // computed icon dimensions for the loaded icon image
	private int iconHeight;
	private Rectangle contentRect; // the rectangle around the text or icon
	// extents
	private Dimension textSize; // the extents of the text or icon only
	private Point contentCenter; // the center point of the contentRect
	// rectangle

	/* style parameters for the button type currently selected */

	private int offsetY; // shift text + images by this when painting
	private int offsetX; // shift text + images by this when painting
	private int paddingWidth; // additional horizontal padding around the text
	private int paddingHeight; // additional vertical padding around the text
	private int minWidth; // min width of button
	private int textGap; // space between text and icon when inline
	private int borderWidth; // size of border on top of the button

	private Dimension minimumSize; // size of button's minimum size
	private Dimension preferredSize; // size of button's preferred size
	private Dimension maximumSize; // size of button's maximum size

	private Graphics measureGraphics;

	public RoundButtonUI(CustomButton button, int layoutType) {
		super();

		// The font is fixed here, so later font changes on the button do not affect measured
		// sizes.
		measureGraphics = UiTheme.graphics.create();
		measureGraphics.setFont(button.getFont());

		this.button = button;

		// preferredSize is still null, so updateSizes inside setLayoutType does nothing. That is
		// why computeLayout is called explicitly afterwards.
		this.setLayoutType(layoutType);
		computeLayout();

		// Minimum and preferred size are the same Dimension object as fullSize, so mutating one
		// changes all three.
		minimumSize = fullSize;
		preferredSize = minimumSize;
		maximumSize = null;
	}

	/**
	 * Recomputes only after construction, and overwrites any sizes set through the setters.
	 */
	public void updateSizes() {
		if (preferredSize != null) {
			computeLayout();
			minimumSize = fullSize;
			preferredSize = minimumSize;
			maximumSize = null;
		}
	}

	public void paint(Graphics g, JComponent c) {
		Color oldColor = g.getColor();
		Object antialiasSetting = ((Graphics2D) g)
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		// which icon should be painted depends on the model state
		Icon useIcon = null;
		// Pressed wins over rollover. A missing state icon falls back to the normal icon. A
		// disabled button uses only the disabled icon, so a null one means no icon is drawn.
		if (button.getModel().isEnabled()) {
			if (button.getModel().isPressed()) {
				useIcon = button.getPressedIcon();
			} else if (button.getModel().isRollover()) {
				useIcon = button.getRolloverIcon();
			} else {
				useIcon = button.getIcon();
			}
			if (useIcon == null) {
				useIcon = button.getIcon();
			}
		} else {
			useIcon = button.getDisabledIcon();
		}

		if (c.isEnabled()) {
			g.setColor(c.getForeground());
		} else {
			g.setColor(DISABLED_TEXT_COLOR);
		}

		// decorate background with border stuff
		if (button.isOpaque()) {
			// Borders are drawn only for opaque buttons. The rollover border is suppressed while
			// pressed so a pressed button does not look hovered.
			if (button.isDefaultButton()) {
				paintDefaultBorder(g);
			}
			if (button.getModel().isRollover() && button.isRolloverEnabled() && !button.getModel().isPressed()) {
				paintRolloverBorder(g);
			}
			if (button.isEnabled() && button.isFocusOwner() && button.isFocusPainted()) {
				paintFocusRing(g);
			}
		}

		// clear rendering hints set during bg painting so the text gets crisp
		// edges

		if (layoutType == LAYOUT_STACKED) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			// The x value equals contentRect.x. The baseline sits at the bottom of contentRect
			// lifted by the maximum descent, with the icon centered above the text at the top of
			// contentRect.
			g.drawString(button.getText(), contentCenter.x
					- (int) contentRect.getWidth() / 2, contentRect.y + contentRect.height
					- g.getFontMetrics().getMaxDescent() + 1);
			if (useIcon != null) {
				useIcon.paintIcon(button, g, contentCenter.x - iconWidth
						/ 2, contentRect.y);
			}
		} else /* LAYOUT_INLINE */{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			// Text starts after the icon and gap. Adding ascent minus half the line height puts
			// the text's vertical middle on contentCenter.y.
			g.drawString(button.getText(), contentRect.x + iconWidth + textGap,
					contentCenter.y + g.getFontMetrics().getMaxAscent() - (g.getFontMetrics().getHeight() / 2)
					);
			if (useIcon != null) {

				useIcon.paintIcon(button, g, contentRect.x, (contentCenter.y - contentRect.height / 2)
						);
			}
		}

		// restore oldstuff
		g.setColor(oldColor);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasSetting);
	}

	/**
	 * Paints into an offscreen image of the component's size, then copies it. A component with
	 * zero width or height makes the BufferedImage constructor throw.
	 */
	public void update(Graphics g, JComponent c) {
		if (g != null) {
			Graphics meGraphics = null;

			// paint into buffer first
			BufferedImage offscreenImage = new BufferedImage(c.getWidth(), c
					.getHeight(), BufferedImage.TYPE_INT_ARGB);
			meGraphics = offscreenImage.createGraphics();
			meGraphics.setFont(g.getFont());

			// Background and state border go first so the borders and text drawn by paint sit on
			// top.
			if (c.isOpaque()) {
				paintBackground(meGraphics);
				paintStateBorder(meGraphics, c.isEnabled());
			}

			paint(meGraphics, c);

			// draw buffer
			g.drawImage(offscreenImage, 0, 0, null);
		} // else no graphics context available
	}

	// background stuff

	public void paintDefaultBorder(Graphics g) {
		Graphics2D g2d2 = (Graphics2D) g;

		Object r = g2d2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Color oldFillCol = g.getColor();

		// Outer Ornamental Border
		g.setColor(UiTheme.paletteColor(UiTheme.paletteSlot9));
		// Two outlines one pixel apart give a double ring.
		g2d2.draw(createOutline(3));

		g2d2.draw(createOutline(4));

		g.setColor(oldFillCol);

		g2d2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, r);
	}

	public void paintRolloverBorder(Graphics g) {
		Graphics2D g2d2 = (Graphics2D) g;

		Object r = g2d2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Color oldFillCol = g.getColor();

		g.setColor(Color.orange);

		g2d2.draw(createOutline(3));
		g2d2.draw(createOutline(4));

		g.setColor(oldFillCol);

		g2d2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, r);
	}

	public void paintFocusRing(Graphics g) {
		Color oldColor = g.getColor();
		g.setColor(Color.black);

		Graphics2D g2d = (Graphics2D) g;

		Object r = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Draw the interior dash effect
		float[] dashPattern = {1, 1};
		// The 1-on, 1-off dash gives a dotted ring on the same outline as the default border's
		// inner ring.
		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_ROUND, 0.0f, dashPattern, 1.0f));

		g2d.draw(createOutline(4));
		g.setColor(oldColor);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, r);
	}

	private void paintStateBorder(Graphics g, boolean enabled) {
		Graphics2D g2d = (Graphics2D) g;
		Color oldColor = g.getColor();

		Object r = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		if (enabled) {
			// normal button border
			g.setColor(new Color(225, 224, 206));
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Enabled buttons get a light outer line and a dark inner line. Disabled buttons get
			// only the inner one.
			g2d.draw(createOutline(1));
			g.setColor(new Color(55, 70, 116));
			g2d.draw(createOutline(2));
		} else {
			// disabled border
			g.setColor(DISABLED_BORDER_COLOR);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.draw(createOutline(2));
		}

		g.setColor(oldColor);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, r);
	}

	/**
	 * Returns the rounded outline shrunk to sit about borderWidth inside the button edge. For
	 * width 100 and borderWidth 3, x scales by 0.94 and the shape spans 2.06 to 97 after the
	 * shift.
	 */
	private Area createOutline(int borderWidth) {
		Dimension d = button.getSize();

		// create outline path
		Area outline = new Area(new RoundRectangle2D.Double(
				-1, -1, d.getWidth() + 1, d.getHeight() + 1, CORNER_RADIUS,
				CORNER_RADIUS));
		Area inline = new Area(outline);

		// scale down so the outline sits borderWidth inside the button edge
		AffineTransform tx = new AffineTransform();
		// Scaling alone would pull the shape toward the origin, which is why the translate
		// follows.
		tx.scale((d.getWidth() - 2.0 * borderWidth) / d.getWidth(), (d
				.getHeight() - 2.0 * borderWidth)
				/ d.getHeight());
		inline.transform(tx);
		// move (center)
		AffineTransform translate = new AffineTransform();
		translate.translate(1.0 * borderWidth, 1.0 * borderWidth);
		inline.transform(translate);

		return inline;
	}

	private void paintBackground(Graphics g) {
		GradientPaint bgpaint;
		GradientPaint shpaint;

		Color bgColor;
		Color shadeColor;

		Dimension dbb = button.getSize();
		Point p1, p2;

		int origX = 0;
		int origY = 0;

		p1 = new Point(origX, origY);
		p2 = new Point(origX + dbb.width, origY + dbb.height);

		if (button.getModel().isEnabled()) {
			// Pressed colors apply only while the pointer is still over the button. Pressed
			// without rollover paints like the normal state.
			if (button.getModel().isPressed() && button.getModel().isRollover()) {
				bgColor = new Color(226, 224, 216);
				shadeColor = new Color(228, 227, 220);
			} else if (!button.getModel().isPressed() && button.getModel().isRollover()) {
				bgColor = new Color(247, 247, 245).brighter();
				shadeColor = new Color(251, 246, 236).brighter();
			} else {
				bgColor = new Color(247, 247, 245);
				shadeColor = new Color(251, 246, 236);
			}
		} else {
			bgColor = new Color(245, 244, 234);
			shadeColor = new Color(245, 244, 234);
		}

		// Diagonal gradient from the top-left corner to the bottom-right corner.
		bgpaint = new GradientPaint(p1, bgColor, p2, shadeColor);

		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(bgpaint);

		Area pb2 = createOutline(1);
		g2d.fill(pb2);
		// end paint background

	}

	// Sizing stuff

	public Dimension getMinimumSize(JComponent c) {
		// The UI returns its stored objects, not copies.
		return minimumSize;
	}

	public Dimension getPreferredSize(JComponent c) {
		return preferredSize;
	}

	/**
	 * Null lets JComponent fall back to its layout manager for the maximum size.
	 */
	public Dimension getMaximumSize(JComponent c) {
		return maximumSize;
	}

	// update sizes

	private void computeLayout() {
		// Text is measured with the construction-time font, not the font paint draws with.
		FontMetrics fm = measureGraphics.getFontMetrics();
		textBounds = fm.getStringBounds(button.getText(), measureGraphics);

		if (button.getIcon() != null) {
			iconWidth = button.getIcon().getIconWidth();
			iconHeight = button.getIcon().getIconHeight();
		} else {
			iconWidth = 0;
			iconHeight = 0;
		}

		// compute current extents for text or icon, depending on layout style

		int width = 0;
		int height = 0;

		// Stacked layout: width is the larger extent and heights add up. Inline layout: widths add
		// up and height is the larger extent. The gap is added only when there is text.
		if (layoutType == LAYOUT_STACKED) {
			width = (int) (textBounds.getWidth() > iconWidth ? textBounds
					.getWidth() : iconWidth);
			height = (int) (textBounds.getHeight() + iconHeight);

			if (button.getText().length() > 0) {
				height += textGap; // add spacing here
			}
		} else /* LAYOUT_INLINE */{
			width = (int) (textBounds.getWidth() + iconWidth);
			height = (int) (textBounds.getHeight() > iconHeight ? textBounds
					.getHeight() : iconHeight);

			if (button.getText().length() > 0) {
				width += textGap; // add spacing here
			}
		}

		textSize = new Dimension(width, height);

		// add padding + border
		fullSize = (Dimension) (textSize.clone());
		// Inline example: text 60x15, icon 16x16, gap 7, padding 14x2, border 3 gives content
		// 83x16 and a full size of 103x24.
		fullSize.width += paddingWidth + 2 * borderWidth;
		fullSize.height += paddingHeight + 2 * borderWidth;

		if (fullSize.width < minWidth) {
			fullSize.width = minWidth;
		}

		// determine perfect center
		Point fullCenter = new Point(fullSize.width / 2, fullSize.height / 2);

		// compute content rect, with offset

		contentRect = new Rectangle((fullCenter.x + offsetX - width / 2),
				(fullCenter.y + offsetY - height / 2), width, height);
		contentCenter = new Point((int) contentRect.getCenterX(), (int) contentRect
				.getCenterY());
	}

	/**
	 * Unknown types are stored as given but styled, measured and painted as inline. This also
	 * resets minWidth to the type's constant.
	 */
	public void setLayoutType(int type) {
		layoutType = type;

		switch (layoutType) {
		case LAYOUT_STACKED:
			offsetY = TYPE1_OFFSET_Y;
			offsetX = TYPE1_OFFSET_X;
			paddingWidth = TYPE1_PADDING_WIDTH;
			paddingHeight = TYPE1_PADDING_HEIGHT;
			minWidth = TYPE1_MIN_WIDTH;
			textGap = TYPE1_TEXT_GAP;
			borderWidth = TYPE1_BORDER_WIDTH;
			break;

		case LAYOUT_INLINE:
			offsetY = TYPE2_OFFSET_Y;
			offsetX = TYPE2_OFFSET_X;
			paddingWidth = TYPE2_PADDING_WIDTH;
			paddingHeight = TYPE2_PADDING_HEIGHT;
			minWidth = TYPE2_MIN_WIDTH;
			textGap = TYPE2_TEXT_GAP;
			borderWidth = TYPE2_BORDER_WIDTH;
			break;

		default: // treat inline
			offsetY = TYPE2_OFFSET_Y;
			offsetX = TYPE2_OFFSET_X;
			paddingWidth = TYPE2_PADDING_WIDTH;
			paddingHeight = TYPE2_PADDING_HEIGHT;
			minWidth = TYPE2_MIN_WIDTH;
			textGap = TYPE2_TEXT_GAP;
			borderWidth = TYPE2_BORDER_WIDTH;
			break;
		}

		updateSizes();
	}

	public void setMinimumSize(Dimension size) {
		minimumSize = size;
	}

	public void setPreferredSize(Dimension size) {
		preferredSize = size;
	}

	public void setMaximumSize(Dimension size) {
		maximumSize = size;
	}

	/**
	 * The arc arguments are radii: each corner ellipse is twice their size. Width and height must
	 * be at least twice the matching arc for both cross rectangles to be non-negative.
	 */
	public Area createRoundedRectArea(int x, int y, int width, int height,
			int arcPixelVertical, int arcPixelHorizontal) {
		// create rounded rectengular area with arcs in corners on both the
		// vertical and horizontal side.
		// The last 2 parameters define the arc like the arguments in the
		// ellipse-method consisting of a height and a width of the arc.

		Area result = new Area();

		// Two overlapping rectangles form a cross, and the four corner ellipses round it off.
		Area rect1 = new Area(new Rectangle(x + arcPixelHorizontal, y, width
				- arcPixelHorizontal * 2, height));

		Area rect2 = new Area(new Rectangle(x, y + arcPixelVertical, width,
				height - arcPixelVertical * 2));

		Area topleft = new Area(new Ellipse2D.Double(x, y, arcPixelHorizontal
				* 2, arcPixelVertical * 2));

		Area topright = new Area(new Ellipse2D.Double(x + width
				- arcPixelHorizontal * 2, y, arcPixelHorizontal * 2,
				arcPixelVertical * 2));

		Area bottomleft = new Area(new Ellipse2D.Double(x, y + height
				- arcPixelVertical * 2, arcPixelHorizontal * 2,
				arcPixelVertical * 2));

		Area bottomright = new Area(new Ellipse2D.Double(x + width
				- arcPixelHorizontal * 2, y + height
				- arcPixelVertical * 2, arcPixelHorizontal * 2,
				arcPixelVertical * 2));

		result.add(rect1);
		result.add(rect2);
		result.add(topleft);
		result.add(topright);
		result.add(bottomleft);
		result.add(bottomright);

		return result;
	}

	/**
	 * Takes effect immediately after construction; a later setLayoutType overrides it.
	 */
	public void setMinWidth(int val) {
		minWidth = val;
		updateSizes();
	}

	public static void main(String args[]) {
		UiTheme.refresh();

		JFrame f = new JFrame();
		JButton lbl = new JButton("TESTXX2331214123",
				new ImageIcon("C:\\\\LocalDevCode\\images\\webTop\\drive2.gif"));
		lbl.setRolloverIcon(new ImageIcon("C:\\\\LocalDevCode\\images\\webTop\\GUI3\\pictures\\questionMarkWatermark.png"));
		f.setContentPane(lbl);
		f.pack();
		f.show();
	}
}
