package unnamed;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

/**
 * Text field in a theme font that takes at most a set number of characters, optionally only
 * those an input filter lets through.
 */
public class LimitedTextField extends JTextField {

    private MaxLengthDocument document;

    public LimitedTextField(int fontSlot, int columns) {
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
