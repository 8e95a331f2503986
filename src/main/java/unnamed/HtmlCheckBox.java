/*
 * Transparent check box whose label and tooltip pass through UiTheme.internationalizeText2 before
 * reaching Swing. The call gets different flags for text that already begins with an HTML tag. It
 * draws a dotted one-pixel frame around itself when forceBorder is set.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;

public class HtmlCheckBox extends JCheckBox
{
    private boolean forceBorder = false;

    public HtmlCheckBox(ResolvedName label, int fontSlot, boolean checked)
    {
        setText(label.getValue());
        super.setFont(UiTheme.getFont(fontSlot));
        super.setSelected(checked);
        super.setOpaque(false);
        super.addFocusListener(new FocusHandler(this));
    }
    
    /**
     * Looks the label up through UiStrings first, unlike the other constructor; both send it
     * through the overridden setText.
     */
    public HtmlCheckBox(RawName label, int fontSlot, boolean checked)
    {
        setText(UiStrings.getString(label).getValue());
        super.setFont(UiTheme.getFont(fontSlot));
        super.setSelected(checked);
        super.setOpaque(false);
        super.addFocusListener(new FocusHandler(this));
    }

    public void setText(String text)
    {
        // The tag test is case-sensitive and needs text longer than the six-character tag, so a
        // string that is exactly <HTML> takes the plain-text branch.
        if (text != null && text.length() > 6 && text.substring(0, 6).equals("<HTML>"))
        {
            super.setText(UiTheme.internationalizeText2(text, false, false));
        }
        else if (text == null)
            super.setText(null);
        else super.setText(UiTheme.internationalizeText2(text, true, false));
    }

    public void setToolTipText(String text)
    {
        if (text != null && text.length() > 6 && text.substring(0, 6).equals("<HTML>"))
            super.setToolTipText(UiTheme.internationalizeText2(text, false, false));
        else if (text == null)
            super.setToolTipText(null);
        else super.setToolTipText(UiTheme.internationalizeText2(text, true, false));
    }

    public void setForceBorder(boolean forceBorder)
    {
        this.forceBorder = forceBorder;
    }
    

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (this.forceBorder)
        {
            Graphics2D g2d = (Graphics2D) g;
            // The frame color is derived from the parent's background, so the box needs a parent
            // whenever forceBorder is on.
            g2d.setColor(UiTheme.shiftHue(this.getParent().getBackground()));
            // One pixel on, one off gives the dotted line; the rectangle is one pixel short on the
            // right and bottom so it stays inside the bounds.
            float dash[] = { 1.0f, 1.0f };
            g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f, dash, 1.0f));
            g2d.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        }
    }
    

    /**
     * Attached by both constructors; its handlers are empty, so focus changes do nothing here.
     */
    public class FocusHandler extends FocusAdapter
    {
        public HtmlCheckBox checkBox;
        
        public FocusHandler(HtmlCheckBox owner)
        {
            super();
            this.checkBox = owner;
        }

        public void focusGained(FocusEvent e)
        {
        }

        public void focusLost(FocusEvent e)
        {
        }
    }
}
