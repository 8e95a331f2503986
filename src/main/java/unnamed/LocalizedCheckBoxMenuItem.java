/*
 * Swing check box menu item whose label comes from UiStrings by key, whose font comes from a
 * UiTheme slot, and which may carry an icon from Icons. Both constructors set text, font and icon
 * and add the item to the given owner, then call initialize, which repeats those steps and
 * registers its own change listener and the caller's action listener. Text and tooltip strings
 * pass through UiTheme.internationalizeText2, and stateChanged recolours the label as the item is
 * armed and disarmed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LocalizedCheckBoxMenuItem extends JCheckBoxMenuItem
        implements ChangeListener {
    /**
     * Icon type meaning no icon; initialize skips setIcon for it.
     */
    private static final int NO_ICON = -1;
    public Component owner;

    public LocalizedCheckBoxMenuItem(RawName key, int fontSlot,
                               ActionListener actionListener,
                               JComponent owner) {
        setText(UiStrings.getString(key).getValue());
        setFont(UiTheme.getFont(fontSlot));
        if (owner != null) {
            owner.add(this);
        }
        initialize(key, fontSlot, NO_ICON, actionListener, owner);
    }

    public LocalizedCheckBoxMenuItem(RawName key, int fontSlot, int iconType,
                               ActionListener actionListener,
                               JComponent owner) {
        setText(UiStrings.getString(key).getValue());

        setFont(UiTheme.getFont(fontSlot));
        setIcon(Icons.getIcon(iconType));
        if (owner != null) {
            owner.add(this);
        }
        initialize(key, fontSlot, iconType, actionListener, owner);
    }


    private void initialize(RawName key, int fontSlot, int iconType,
                            ActionListener actionListener, JComponent owner) {
        addChangeListener(this);
        setRolloverEnabled(true);
        setText(UiStrings.getString(key).getValue());
        setFont(UiTheme.getFont(fontSlot));
        if (iconType != NO_ICON) {
            setIcon(Icons.getIcon(iconType));
        }
        if (actionListener != null) {
            addActionListener(actionListener);
        }
        if (owner != null) {
            // Adding to the same owner again leaves one entry, since an AWT container first
            // removes a component that is added to it again.
            owner.add(this);
        }
        // The public owner field is cleared here whatever container was passed, so only setOwner
        // gives it a value.
        this.owner = null;
    }

    public void setOwner(Component owner) {
        this.owner = owner;
    }

    public Component getOwner() {
        return owner;
    }




    /**
     * Only strings longer than six characters that start with upper-case <HTML> get the false
     * flag: <HTML>x does, while <html>x and the bare <HTML> get true. null is passed through
     * without translation.
     */
    public void setText(String text) {
        if (text != null && text.length() > 6 &&
            text.substring(0, 6).equals("<HTML>")) {
            super.setText(UiTheme.internationalizeText2(text, false, false));
        }   else if (text == null) {
            super.setText(null);
        }   else {
            super.setText(UiTheme.internationalizeText2(text, true, false));
        }
    }


    public void setToolTipText(String text) {
        if (text != null && text.length() > 6 &&
            text.substring(0, 6).equals("<HTML>")) {
            super.setToolTipText(UiTheme.internationalizeText2(text, false, false));
        }   else if (text == null) {
            super.setToolTipText(null);
        }   else {
            super.setToolTipText(UiTheme.internationalizeText2(text, true, false));
        }
    }


    /**
     * Runs on every change event of the item: an armed item shows white text, otherwise a
     * hue-shifted palette colour.
     */
    public void stateChanged(ChangeEvent e) {
        if (isArmed()) {
            setForeground(Color.white);
        }   else {
            setForeground(UiTheme.shiftHue(UiTheme.paletteColor(UiTheme.paletteSlot23)));
        }
    }
}
