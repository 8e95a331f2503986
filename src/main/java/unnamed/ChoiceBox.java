/*
 * A combo box whose items and tooltips go through UiTheme text internationalization before
 * reaching Swing. Each constructor sets the UiTheme font of the given kind before adding any
 * items, because the plain-text item path reads getFont.
 */
package unnamed;

import javax.swing.JComboBox;

public class ChoiceBox extends JComboBox
{
    public ChoiceBox(int kind)
    {
        super();
        setFont(UiTheme.getFont(kind));
        setOpaque(false);
    }

    public ChoiceBox(Object[] items, int kind)
    {
        super();
        setFont(UiTheme.getFont(kind));
        for (int i = 0; i < items.length; i++)
            addItem(items[i]);
        setOpaque(false);
    }

    public void addItem(Object anItem)
    {
        // Items must be Strings or null; any other object makes this cast throw
        // ClassCastException.
        String anItemString = (String) anItem;
        // Only text that starts with the exact uppercase "<HTML>" and is longer than six
        // characters takes the path without the font; the bare tag alone falls to the last branch.
        if (anItemString != null && anItemString.length() > 6 && anItemString.substring(0, 6).equals("<HTML>"))
            super.addItem(UiTheme.internationalizeText2(anItemString, false, false));
        else if (anItemString == null)
            super.addItem(null);
        else
            super.addItem(UiTheme.internationalizeTextWithFont(anItemString, true, true, getFont()));
    }

    public void setToolTipText(String text)
    {
        if (text != null && text.length() > 6 && text.substring(0, 6).equals("<HTML>"))
            super.setToolTipText(UiTheme.internationalizeText2(text, false, false));
        else if (text == null)
            super.setToolTipText(null);
        else
            super.setToolTipText(UiTheme.internationalizeText2(text, true, false));
    }
}
