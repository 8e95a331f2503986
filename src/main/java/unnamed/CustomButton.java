package unnamed;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

/**
 * The client's rounded push button: translated text in a theme font, an optional icon and
 * tooltip, painted by RoundButtonUI. It listens to its own mouse and key events so that
 * subclasses can react to them.
 */
public class CustomButton extends JButton implements MouseListener, KeyListener {

    private RoundButtonUI roundUI;
    private RawName textKey;
    private int fontSlot;
    private int iconId;
    private String helpText;

    public CustomButton(RawName text, int fontSlot) {
        this(text, null, fontSlot, -1);
    }

    public CustomButton(RawName text, int fontSlot, int iconId) {
        this(text, null, fontSlot, iconId);
    }

    public CustomButton(RawName text, RawName tooltip, int fontSlot, int iconId) {
        this(UiStrings.getString(text), tooltip == null ? null : UiStrings.getString(tooltip), fontSlot, iconId);
        textKey = text;
    }

    public CustomButton(ResolvedName text, int fontSlot) {
        this(text, null, fontSlot, -1);
    }

    public CustomButton(ResolvedName text, int fontSlot, int iconId) {
        this(text, null, fontSlot, iconId);
    }

    /**
     * Also adds the listener and puts the button into the container.
     */
    public CustomButton(RawName text, int fontSlot, int iconId, ActionListener listener, Container parent) {
        this(text, null, fontSlot, iconId, listener, parent);
    }

    public CustomButton(RawName text, RawName tooltip, int fontSlot, int iconId, ActionListener listener, Container parent) {
        this(text, tooltip, fontSlot, iconId);
        addActionListener(listener);
        parent.add(this);
    }

    /**
     * A negative icon id means no icon; an empty tooltip sets none.
     */
    public CustomButton(ResolvedName text, ResolvedName tooltip, int fontSlot, int iconId) {
        this.fontSlot = fontSlot;
        this.iconId = iconId;
        setFont(UiTheme.getFont(fontSlot));
        setText(text.getValue());
        if (tooltip != null && tooltip.getValue().length() > 0) {
            setToolTipText(tooltip.getValue());
        }
        if (iconId >= 0) {
            setIcon(Icons.getIcon(iconId));
        }
        setRolloverEnabled(true);
        setOpaque(false);
        roundUI = new RoundButtonUI(this, RoundButtonUI.LAYOUT_INLINE);
        setUI(roundUI);
        addMouseListener(this);
        addKeyListener(this);
    }

    /**
     * The bundle key of the text, or null when the button was given translated text.
     */
    public RawName getTextKey() {
        return textKey;
    }

    /**
     * Text that tells why the button is disabled; it is the tooltip while the button is disabled.
     */
    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void setHelpKey(RawName key) {
        setHelpText(UiStrings.getString(key).getValue());
    }

    public void clearHelpText() {
        helpText = null;
    }

    public String getToolTipText() {
        if (!isEnabled() && helpText != null) {
            return helpText;
        }
        return super.getToolTipText();
    }

    /**
     * A passive button stays disabled until it is made active again.
     */
    public void setPassive(boolean passive) {
        setEnabled(!passive);
    }

    public int getFontSize() {
        return fontSlot;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Keeps the round look when the look and feel changes.
     */
    public void updateUI() {
        if (roundUI != null) {
            setUI(roundUI);
        } else {
            super.updateUI();
        }
    }

    /**
     * RoundButtonUI.LAYOUT_STACKED puts the icon above the text, LAYOUT_INLINE beside it.
     */
    public void setStyle(int layoutType) {
        roundUI.setLayoutType(layoutType);
        revalidate();
    }

    /**
     * The least width of the round button, in pixels.
     */
    public void setMinWidth(int width) {
        roundUI.setMinWidth(width);
        revalidate();
    }

    public void setText(String text) {
        super.setText(text);
        if (roundUI != null) {
            roundUI.updateSizes();
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * RoundButtonUI only paints, so the button drives its own model: a press and a release over
     * the enabled button fire its action.
     */
    public void mousePressed(MouseEvent e) {
        if (isEnabled()) {
            getModel().setArmed(true);
            getModel().setPressed(true);
            requestFocusInWindow();
        }
    }

    public void mouseReleased(MouseEvent e) {
        getModel().setPressed(false);
        getModel().setArmed(false);
    }

    public void mouseEntered(MouseEvent e) {
        getModel().setRollover(true);
        if (getModel().isPressed()) {
            getModel().setArmed(true);
        }
    }

    public void mouseExited(MouseEvent e) {
        getModel().setRollover(false);
        getModel().setArmed(false);
    }

    public void keyTyped(KeyEvent e) {
        if (e.getKeyChar() == ' ' && isEnabled()) {
            doClick();
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
