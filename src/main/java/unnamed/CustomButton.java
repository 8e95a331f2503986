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

    public void setText(String text) {
        super.setText(text);
        if (roundUI != null) {
            roundUI.updateSizes();
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
