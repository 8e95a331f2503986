package unnamed;

import javax.swing.JPasswordField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

/**
 * Password field in a theme font that takes at most a set number of characters, optionally only
 * those an input filter lets through.
 */
public class PasswordField extends JPasswordField {

    private MaxLengthDocument document;

    public PasswordField(int fontSlot, int columns) {
        super(new MaxLengthDocument(Integer.MAX_VALUE), null, columns);
        document = (MaxLengthDocument) getDocument();
        setFont(UiTheme.getFont(fontSlot));
    }

    public void setMaxLength(int maxLength) {
        document.setMaxLength(maxLength);
    }

    public void setInputFilter(DocumentFilter filter) {
        ((AbstractDocument) getDocument()).setDocumentFilter(filter);
    }
}
