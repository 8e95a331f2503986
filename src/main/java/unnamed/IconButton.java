/*
 * A JButton drawn from up to four icons, for the normal, pressed, rollover and disabled states.
 * Its text is kept in its own field and painted centred by paintComponent. The icons come either
 * from explicit ids or from a row of ICON_IDS picked by index. setIconIds loads them through Icons
 * and hands them to the JButton state setters. contains limits clicks to the non-transparent
 * pixels of the normal icon. The button listens to its own focus to swap a 1-pixel empty border
 * for a blue line border, which stays off unless setFocusHighlight(true) is called.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import javax.swing.ImageIcon;

public class IconButton extends javax.swing.JButton implements FocusListener {

	/**
	 * Starts with no icons and empty text, so contains falls back to the plain rectangle test.
	 */
	public IconButton() {
		super();
		setIcon(null);
		this.text = "";
		this.id = NONE;
		this.normalIconId = NONE;
		this.pressedIconId = NONE;
		this.rolloverIconId = NONE;
		this.disabledIconId = NONE;
		this.normalIcon = null;
		this.pressedIcon = null;
		this.rolloverIcon = null;
		this.disabledIcon = null;
		initButton();
	}

	/**
	 * Copies the id, the four icon ids and the text from other; the icons are reloaded through
	 * setIconIds.
	 */
	public IconButton(IconButton other) {
		this.id = other.id;
		setIconIds(other.normalIconId, other.pressedIconId, other.rolloverIconId,
				other.disabledIconId);
		this.text = other.text;
		initButton();
	}

	/**
	 * Text given as a ResolvedName is used directly; the RawName variant below first looks it up
	 * through UiStrings.
	 */
	public IconButton(ResolvedName text, int fontSlot, int normalIconId,
			int pressedIconId, int rolloverIconId, int disabledIconId) {
		this.id = NONE;
		setIconIds(normalIconId, pressedIconId, rolloverIconId, disabledIconId);
		this.text = text.getValue();
		this.setFont(UiTheme.getFont(fontSlot));
		initButton();
	}

	public IconButton(RawName text, int fontSlot, int normalIconId,
			int pressedIconId, int rolloverIconId, int disabledIconId) {
		this.id = NONE;
		setIconIds(normalIconId, pressedIconId, rolloverIconId, disabledIconId);
		this.text = UiStrings.getString(text).getValue();
		this.setFont(UiTheme.getFont(fontSlot));
		initButton();
	}

	/**
	 * index picks a row of ICON_IDS, e.g. INDEX_5 uses the four ids of row 5; an index outside 0
	 * to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public IconButton(RawName name, int fontSlot, int index) {
		setIconIds(ICON_IDS[index][0], ICON_IDS[index][1],
				ICON_IDS[index][2], ICON_IDS[index][3]);
		this.text = UiStrings.getString(name).getValue();
		this.setFont(UiTheme.getFont(fontSlot));
		initButton();
	}

	/**
	 * Same as the constructor above, then registers l and adds the button to parent, each only
	 * when it is not null.
	 */
	public IconButton(RawName name, int fontSlot, int index, Container parent,
			ActionListener l) {
		setIconIds(ICON_IDS[index][0], ICON_IDS[index][1],
				ICON_IDS[index][2], ICON_IDS[index][3]);
		this.text = UiStrings.getString(name).getValue();
		this.setFont(UiTheme.getFont(fontSlot));
		initButton();
		if (l != null) {
			addActionListener(l);
		}
		if (parent != null) {
			parent.add(this);
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.getFont() != null) {
			g.setFont(this.getFont());
		}
		// Gray text when disabled; otherwise the color already set on g is kept.
		if (!isEnabled()) {
			g.setColor(Color.gray);
		}

		int strWidth = g.getFontMetrics().stringWidth(text);
		int strHeight = g.getFontMetrics().getHeight();
		int strDescent = g.getFontMetrics().getDescent();
		int width = this.getWidth(); // in case it changes
		int height = this.getHeight();
		// Centres the text: e.g. width 40 and text width 20 give x = 10; height 20, font height 14
		// and descent 3 give baseline y = 10 + 7 - 3 = 14.
		g.drawString(text, (int) ((float) width / 2.0 - (float) strWidth / 2.0),
				(int) ((float) height / 2.0 + (float) strHeight / 2.0)
						- strDescent);

	}

	public boolean contains(int x, int y) {
		// With a normal icon, a point counts as inside only when x and y are above 0 and below the
		// icon's width and height and the icon pixel there has non-zero alpha; the icon is redrawn
		// into a fresh ARGB image on each call.
		if (normalIcon != null) {
			boolean contained = false;
			Image img = normalIcon.getImage();
			if (x > 0 && y > 0 && x < normalIcon.getIconWidth()
					&& y < normalIcon.getIconHeight()) {
				BufferedImage bufImg = new BufferedImage(normalIcon
						.getIconWidth(), normalIcon.getIconHeight(),
						BufferedImage.TYPE_INT_ARGB);
				Graphics imgGrph = bufImg.getGraphics();
				imgGrph.drawImage(img, 0, 0, this);
				int p = bufImg.getRGB(x, y);
				ColorModel colorModel = bufImg.getColorModel();
				int alpha = colorModel.getAlpha(p);
				contained = (alpha != 0);
			}
			return contained;
		}
		return super.contains(x, y);
	}

	/**
	 * Each id is stored, resolved with Icons.getIcon and passed to the matching JButton setter, so
	 * JButton itself picks the image for each state.
	 */
	public void setIconIds(int normalIconId, int pressedIconId,
			int rolloverIconId, int disabledIconId) {
		this.normalIconId = normalIconId;
		this.pressedIconId = pressedIconId;
		this.rolloverIconId = rolloverIconId;
		this.disabledIconId = disabledIconId;
		this.normalIcon = Icons.getIcon(this.normalIconId);
		this.pressedIcon = Icons.getIcon(this.pressedIconId);
		this.rolloverIcon = Icons.getIcon(this.rolloverIconId);
		this.disabledIcon = Icons.getIcon(this.disabledIconId);
		setIcon(this.normalIcon);
		setPressedIcon(this.pressedIcon);
		setRolloverIcon(this.rolloverIcon);
		setDisabledIcon(this.disabledIcon);
	}

	/**
	 * The 1-pixel empty border has the same width as the focus line border, so the button keeps
	 * its size when focus changes.
	 */
	private void initButton() {
		addFocusListener(this);
		// Highlighting starts off; focusGained draws the blue border only after
		// setFocusHighlight(true).
		setFocusHighlight(false);
		javax.swing.border.Border border = javax.swing.BorderFactory
				.createEmptyBorder(1, 1, 1, 1);
		setBorder(border);

		setContentAreaFilled(false); // lets frame show through
		setFocusPainted(false); // no blue highlight border
	}

	public void setFocusHighlight(boolean focusHighlight) {
		this.focusHighlight = focusHighlight;
	}

	public void focusGained(FocusEvent e) {
		if (focusHighlight) {
			setBorder(javax.swing.BorderFactory
					.createLineBorder(Color.blue, 1));
		}
	}

	/**
	 * Restores the empty border whether or not a highlight was drawn.
	 */
	public void focusLost(FocusEvent e) {
		javax.swing.border.Border border = javax.swing.BorderFactory
				.createEmptyBorder(1, 1, 1, 1);
		setBorder(border);
	}

	public ImageIcon getNormalIcon() {
		return normalIcon;
	}

	/**
	 * Column indices within an ICON_IDS row, in the order setIconIds takes them.
	 */
	public static final int NORMAL = 0;
	public static final int PRESSED = 1;
	public static final int ROLLOVER = 2;
	public static final int DISABLED = 3;
	/**
	 * Marks an unset id; the no-argument constructor uses it for id and all four icon ids.
	 */
	public static final int NONE = -1;

	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	public static final int INDEX_6 = 6;

	/**
	 * One row per INDEX_n constant, each holding the normal, pressed, rollover and disabled icon
	 * ids.
	 */
	public static final int[][] ICON_IDS = {
			{ Icons.ICON_ROW0_COL0, Icons.ICON_ROW0_COL1,
					Icons.ICON_ROW0_COL2, Icons.ICON_ROW0_COL3, },

			{ Icons.ICON_ROW1_COL0 , Icons.ICON_ROW1_COL1,
					Icons.ICON_ROW1_COL2, Icons.ICON_ROW1_COL3, },
			
			{ Icons.ICON_ROW2_COL0, Icons.ICON_ROW2_COL1,
					Icons.ICON_ROW2_COL2, Icons.ICON_ROW2_COL3, },
					
			{ Icons.ICON_ROW3_COL0, Icons.ICON_ROW3_COL1,
					Icons.ICON_ROW3_COL2, Icons.ICON_ROW3_COL3, },

			{ Icons.ICON_ROW4_COL0, Icons.ICON_ROW4_COL1,
					Icons.ICON_ROW4_COL2, Icons.ICON_ROW4_COL3, },

			{ Icons.ICON_ROW5_COL0, Icons.ICON_ROW5_COL1,
					Icons.ICON_ROW5_COL2, Icons.ICON_ROW5_COL3, },

			{ Icons.ICON_ROW6_COL0, Icons.ICON_ROW6_COL1,
					Icons.ICON_ROW6_COL2, Icons.ICON_ROW6_COL3, },

	};
	private int id;
	private String text;
	private int normalIconId;
	private int pressedIconId;
	private int rolloverIconId;
	private int disabledIconId;

	private ImageIcon normalIcon;
	private ImageIcon pressedIcon;
	private ImageIcon rolloverIcon;
	private ImageIcon disabledIcon;
	private boolean focusHighlight;

}
