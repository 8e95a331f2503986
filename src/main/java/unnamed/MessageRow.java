package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Table row built from a {@link DeviceEntry}: an icon cell, a text cell and a
 * date cell.
 */
public class MessageRow
	extends Vector
{
	private static final String SAID_MARKER = "and said ";

	private static final String SEPARATOR_MARKER = "*SEPARATOR*";

	// --------------------------> Class Variables <------------------------------
	/** Illegal column number */
	public static final int UNSET = -1;

	/** Icon column */
	public static final int COLUMN_FROM = 0;

	/** Text column */
	public static final int COLUMN_SUBJECT = 1;

	/** Date column */
	public static final int COLUMN_DATE = 2;

	/** No icon */
	public static final int NO_ICON = -1;

	/** Default row *MINIMUM* height */
	public static final int ROW_HEIGHT = 25;

	/** Default row maximum widths */
	public static final int MAX_WIDTH = 300;

	/** Default text column truncation length */
	public static final int TRUNCATE_LENGTH = 50;

	// ------------------------------> INSTANCE <----------------------------------

	/** Reference to the row item this row represents */
	private DeviceEntry item;

	/** Icon {@link Cell} */
	private Cell iconCell;

	/** Text {@link Cell} */
	private Cell textCell;

	/** Date {@link Cell} */
	private Cell dateCell;

	/**
	 * The text after the marker, kept for getSummary.
	 */
	private String summary;

	// ------------------> CONSTRUCTOR(S) <------------------------------

	/**
	 * Instantiate a new {@link MessageRow} from an {@link DeviceEntry}.
	 * 
	 * @param row
	 *            - the {@link DeviceEntry} this table row displays.
	 */
	public MessageRow(DeviceEntry row)
	{
		// Call super
		super(0, 1);

		// Set the callback
		this.item = row;

		// Texts are obtained by searching the name
		String simpleText = this.item.getName().toString();

		this.iconCell = new Cell(this);
		// Cells must be made before being added, and the columns depend on the order of adding:
		// icon, text, then date.
		this.textCell = new Cell(this, this.textBeforeMarker(simpleText));
		Calendar lastUpdate = Calendar.getInstance();
		// The last update is read as milliseconds since the epoch.
		lastUpdate.setTimeInMillis(this.item.getLastUpdate());
		this.dateCell = new Cell(this, lastUpdate);

		// Place the cells in the vector
		this.add(COLUMN_FROM, this.iconCell);
		this.add(COLUMN_SUBJECT, this.textCell);
		this.add(COLUMN_DATE, this.dateCell);

		// The name must not be null; both marker helpers call indexOf on it.
		this.summary = this.bodyAfterMarker(this.item.getName());

		return;
	} // MessageRow

	/**
	 * Returns the text following the first marker in the specified {@link String}.
	 * 
	 * @param text
	 *            the text to search
	 * @return the text after the marker, or an empty string if there is no marker
	 *         or only a closing HTML tag follows it
	 */
	private String bodyAfterMarker(String text)
	{
		// Normalize the incoming HTML message
		text = this.normalize(text);

		// SAID_MARKER is tried first; SEPARATOR_MARKER is used only when it is absent, and len
		// follows the marker that was found.
		int len = MessageRow.SAID_MARKER.length();
		int ix = text.indexOf(MessageRow.SAID_MARKER);
		// Decide if it's in the simple, or complex format
		if (ix < 0)
		{
			len = MessageRow.SEPARATOR_MARKER.length();
			ix = text.indexOf(MessageRow.SEPARATOR_MARKER);
		}

		// Obtain any text
		if (ix < 0)
			text = "";
		else
		{
			// Get the text AFTER the tag
			text = text.substring(ix + len);

			// if no text
			if (text.equals("</HTML>"))
				text = "";
		}

		return text;
	} // bodyAfterMarker

	/**
	 * Returns the text before the first marker, or the whole text if no marker is found; for
	 * example "A and said hi" gives "A ".
	 */
	private String textBeforeMarker(String text)
	{
		text = this.normalize(text);

		// Decide if it's in the simple, or complex format
		int ix = text.indexOf(MessageRow.SAID_MARKER);
		if (ix < 0)
		{
			ix = text.indexOf(MessageRow.SEPARATOR_MARKER);
		}

		// Obtain the text BEFORE the tag
		if (ix > -1)
		{
			text = text.substring(0, ix);
		}

		return text;

	}

	/**
	 * Returns the specified {@link String} unchanged.
	 * 
	 * @param s
	 *            the text
	 * @return the same text
	 */
	private String normalize(String s)
	{
		String p;

		// p is never read; s is returned as it came in.
		p = "";

		return s;
	} // normalize

	// -------------------------> Accessors/Mutators <-----------------------------

	/**
	 * Returns the {@link DeviceEntry} this row represents.
	 * 
	 * @return {@link #item}
	 */
	public DeviceEntry getItem()
	{
		return this.item;
	}

	/**
	 * Returns the small status icon for this {@link MessageRow}, based on the
	 * sequence of the {@link DeviceEntry}. May return {@code null}.
	 * 
	 * @return the status icon
	 */
	public ImageIcon getIcon()
	{
		return this.iconCell.getSmallIcon();
	} // getIcon

	/**
	 * Returns the text of the {@link DeviceEntry}'s name before the marker.
	 * 
	 * @return text of the text cell
	 * @see #getSummary()
	 */
	public String getText()
	{
		return this.textCell.getText();
	} // getText

	/**
	 * Returns the date string for the {@link #item}.
	 * 
	 * @return date {@link String}
	 */
	public String getDate()
	{
		return this.dateCell.formatDateTime();
	} // getDate

	public String getSummary()
	{
		return this.summary;
	}

} // MessageRow
