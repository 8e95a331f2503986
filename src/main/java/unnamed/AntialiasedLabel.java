package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Label in a theme font whose text is drawn antialiased (unless turned off); the text is a
 * bundle key or an already translated name.
 */
public class AntialiasedLabel extends JLabel {

    private boolean antialias = true;
    private boolean wordWrap = false;

    public AntialiasedLabel(int fontSlot) {
        setFont(UiTheme.getFont(fontSlot));
    }

    public AntialiasedLabel(RawName text, int fontSlot) {
        this(UiStrings.getString(text), fontSlot);
    }

    public AntialiasedLabel(ResolvedName text, int fontSlot) {
        this(fontSlot);
        setText(text.getValue());
    }

    public AntialiasedLabel(RawName text, int fontSlot, int alignment) {
        this(UiStrings.getString(text), fontSlot, alignment);
    }

    public AntialiasedLabel(ResolvedName text, int fontSlot, int alignment) {
        this(text, fontSlot);
        setHorizontalAlignment(alignment);
    }

    /**
     * The text takes the colour of the theme's palette slot.
     */
    public AntialiasedLabel(RawName text, int fontSlot, int alignment, int paletteSlot) {
        this(UiStrings.getString(text), fontSlot, alignment, paletteSlot);
    }

    public AntialiasedLabel(ResolvedName text, int fontSlot, int alignment, int paletteSlot) {
        this(text, fontSlot, alignment);
        setForeground(UiTheme.paletteColor(paletteSlot));
    }

    /**
     * The icon of Icons' id stands left of the text.
     */
    public AntialiasedLabel(int iconId, RawName text, int fontSlot, int alignment) {
        this(iconId, UiStrings.getString(text), fontSlot, alignment);
    }

    public AntialiasedLabel(int iconId, ResolvedName text, int fontSlot, int alignment) {
        this(text, fontSlot, alignment);
        setIcon(Icons.getIcon(iconId));
    }

    /**
     * With word wrap on, plain text is set as HTML so that it breaks at the label's width.
     */
    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
        setText(getText());
    }

    public void setText(String text) {
        if (wordWrap && text != null && !text.regionMatches(true, 0, "<html>", 0, 6)) {
            text = AppStrings.html(text);
        }
        super.setText(text);
    }

    public void setFontSize(int fontSlot) {
        setFont(UiTheme.getFont(fontSlot));
    }

    public void setAntiAliased(boolean antialias) {
        this.antialias = antialias;
        repaint();
    }

    public void setAntialias(boolean antialias) {
        setAntiAliased(antialias);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        super.paintComponent(g);
    }
}
