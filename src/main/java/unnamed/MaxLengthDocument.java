/*
 * Caps a text document's length by trimming each insert to the room left and dropping inserts once
 * the limit is reached.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxLengthDocument extends PlainDocument
{
	public int	maxLength;
	
	public MaxLengthDocument(int aMaxLength)
	{
		maxLength = aMaxLength;
	}
	
	public void setMaxLength(int aMaxLength)
	{
		maxLength = aMaxLength;
	}
	
	/**
	 * With 8 characters stored and maxLength 10, inserting "abcd" keeps 4 - (8 + 4 - 10) = 2
	 * characters, "ab".
	 */
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		//ignore all future strings
		if (getLength() >= maxLength)
			return;
		
		//insert as much of the string as we can
		if ((getLength() + str.length()) > maxLength)
			str = str.substring(0, str.length() - (getLength() + str.length() - maxLength));
			
		super.insertString(offset, str, attr);
	}
}
