package unnamed;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Radio button with a custom UI and a dotted focus border.
 */
public class StyledRadioButton extends JRadioButton {
    private boolean antiAliased;
    private boolean focused = false;

    /**
     * The group is required; initialize adds the button to it, so a null group throws.
     */
    public StyledRadioButton(ButtonGroup group, RawName buttonName, int fontAlias, int foregroundColor, boolean selected) {
        // Selection is set before the UI is installed; the group added later keeps whichever
        // member was selected first.
        setSelected(selected);
        setForeground(UiTheme.paletteColor(foregroundColor));
        initialize(fontAlias, buttonName, group);
    }

    public StyledRadioButton(ButtonGroup group, RawName buttonName, int fontAlias, boolean selected) {
        setSelected(selected);
        initialize(fontAlias, buttonName, group);
    }

    public StyledRadioButton(ButtonGroup group, RawName buttonName, int fontAlias) {
        initialize(fontAlias, buttonName, group);
    }

    /**
     * This method has the responsibility to encapsulate all the variability
     * of the other constructors.
     *
     * @param fontAlias Codex Slot for Font
     * @param buttonName    Codex Name for the button's label
     * @param group     ButtonGroup that this radio button belongs to.
     */
    private void initialize(int fontAlias, RawName buttonName, ButtonGroup group) {
        // The constructor leaves antiAliased false; callers switch it on with setAntiAliased.
        antiAliased = false;
        setRolloverEnabled(true);
        // Installs the custom UI that draws its own round icon.
        setUI(new CustomRadioButtonUI());
        setIconTextGap(15);
        setFont(UiTheme.getFont(fontAlias));
        setText(UiStrings.getString(buttonName).toString());
        group.add(this);
        setOpaque(false);

        // Keeps the focused flag in step with keyboard focus so paintComponent can draw the dotted
        // border.
        addFocusListener(new FocusTracker(this));
    }

    /**
     * If true then draw anti-aliased text; otherwise draw plain text.
     */
    public void setAntiAliased(boolean antiAliased) {
        this.antiAliased = antiAliased;
    }

    /**
     * Paints the button and, when it has the focus, a dotted focus border.
     */
    public void paintComponent(Graphics gfx) {
        Graphics2D g2 = (Graphics2D) gfx;

        // Save off the current AA rendering hint
        Object aa = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        // Anti-aliasing is switched on only around the UI paint, so the focus border below stays
        // crisp.
        if (antiAliased)
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        super.paintComponent(gfx);

        if (antiAliased)
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // Restore the original rendering hint before continuing with the focus border painting
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);

        // The dotted frame is drawn on the component's outer edge, not around the text.
        if (focused) {
            // Needs a parent, because the border color is taken from the parent background.
            g2.setColor(UiTheme.shiftHue(getParent().getBackground()));
            final float DOT = 1;
            final float DASH = 1;
            final float dash[] = {DASH, DOT};
            // A one-pixel on, one-pixel off pattern gives a dotted line.
            g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, dash, 1));
            g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    /**
     * Internationalize the label text.
     */
    public void setText(String value) {
        // Text that starts with an upper-case "<HTML>" tag and is longer than six characters gets
        // false as the second argument; any other text gets true. A lower-case tag does not count.
        if (value != null && value.length() >
                6 && value.substring(0, 6).equals("<HTML>")) {
            super.setText(UiTheme.internationalizeText2(value, false, false));
        } else if (value == null) {
            super.setText(null);
        } else {
            super.setText(UiTheme.internationalizeText2(value, true, false));
        }
    }

    /**
     * Internationalize the tooltips.
     */
    public void setToolTipText(String value) {
        if (value != null && value.length() >
                6 && value.substring(0, 6).equals("<HTML>")) {
            super.setToolTipText(UiTheme.internationalizeText2(value, false, false));
        } else if (value == null) {
            super.setToolTipText(null);
        } else {
            super.setToolTipText(UiTheme.internationalizeText2(value, true, false));
        }
    }

    /**
     * @param b if set to true the focus is on this button.
     */
    public void setFocused(boolean b) {
        // Only the flag changes; the new state shows on the next paint.
        focused = b;
    }

    /**
     * Public inner class, so each tracker is tied to an enclosing button as well as the one it is
     * given.
     */
    public class FocusTracker extends FocusAdapter {
        public StyledRadioButton button;

        public FocusTracker(StyledRadioButton b) {
            button = b;
        }

        public void focusGained(FocusEvent e) {
            button.setFocused(true);
        }

        public void focusLost(FocusEvent e) {
            button.setFocused(false);
        }
    }
}
