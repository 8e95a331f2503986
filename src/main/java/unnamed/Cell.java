package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;

/**
 * An individual cell that forms part of a {@link MessageRow}.
 */
public class Cell
{
	/** Cell type is Icon **/
	public static final int TYPE_ICON = 1;

	/** Cell type is Text **/
	public static final int TYPE_TEXT = 2;

	/** Cell type is Date **/
	public static final int TYPE_DATE = 3;

	// Text value
	private String text;

	// Calendar that holds the last update time
	private Calendar calendar;

	// Column's Row
	public MessageRow row;

	// Cell Type
	private int type;

	/**
	 * Constructor for an Icon Cell
	 * 
	 * @param mr
	 */
	public Cell(MessageRow mr)
	{
		this.row = mr;
		this.text = "";
		this.calendar = null;
		this.type = TYPE_ICON;
	}

	/**
	 * Constructor for a Text cell
	 * 
	 * @param mr
	 * @param s
	 */
	public Cell(MessageRow mr, String s)
	{
		this.row = mr;
		this.text = s;
		this.calendar = null;
		this.type = TYPE_TEXT;
	}

	/**
	 * Constructor for a Date Cell
	 * 
	 * @param mr
	 * @param cal
	 */
	public Cell(MessageRow mr, Calendar cal)
	{
		this.row = mr;
		this.text = "";
		this.calendar = cal;
		this.type = TYPE_DATE;
	}

	/**
	 * Only valid on date cells; icon and text cells hold a null calendar.
	 */
	public String formatDate()
	{
		// Get a date-time object
		Date date = new Date(this.calendar.getTimeInMillis());
		SimpleDateFormat format;

		// Country date
		format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, UiTheme.getLocale());

		// Format the date
		return format.format(date);
	}

	/**
	 * Gives "day, medium date  short time (zone)", all in the theme locale; only valid on date
	 * cells.
	 */
	public String formatDateTime()
	{
		// Get a date-time object
		Date date = new Date(this.calendar.getTimeInMillis());
		SimpleDateFormat format;
		String dayName = "";
		String dateString = "";
		String timeString = "";
		String timeZoneAbbr = "";

		// Day name
		format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, UiTheme.getLocale());
		// The long run of E letters gives the full weekday name.
		format.applyPattern("EEEEEEEEEEE");
		dayName = format.format(date);

		// Country date
		format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, UiTheme.getLocale());
		dateString = format.format(date);

		// Country time
		format = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, UiTheme.getLocale());
		timeString = format.format(date);

		// Time zone
		format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, UiTheme.getLocale());
		// The zone comes from the formatter's default time zone, not from the calendar.
		format.applyPattern("z");
		timeZoneAbbr = format.format(date);

		// Format the date time
		return (dayName + ", " + dateString + "  " + timeString + " (" + timeZoneAbbr + ")");
	}

	/**
	 * Returns the small status icon for the row's sequence.
	 * 
	 * @return a small icon, or {@code null} for an unknown sequence
	 */
	public ImageIcon getSmallIcon()
	{
		ImageIcon icon = null;

		// The row must have an item; sequences not listed leave the icon null.
		switch (this.row.getItem().getSequence())
		{
			case 100:
			{
				icon = Icons.getIcon(Icons.smallIconState100);
				break;
			}
			case 101:
			{
				icon = Icons.getIcon(Icons.smallIconState101);
				break;
			}
			// 102 uses the same icon as 101.
			case 102:
			{
				icon = Icons.getIcon(Icons.smallIconState101);
				break;
			}
			case 110:
			{
				icon = Icons.getIcon(Icons.smallIconState110);
				break;
			}
			case 120:
			{
				icon = Icons.getIcon(Icons.smallIconState120);
				break;
			}
			case 1000:
			{
				icon = Icons.getIcon(Icons.smallIconState1000);
				break;
			}
			default:
		}

		// Return the call
		return icon;
	}

	/**
	 * Returns the large status icon for the row's sequence.
	 * 
	 * @return a large icon, or {@code null} for an unknown sequence
	 */
	public ImageIcon getLargeIcon()
	{
		ImageIcon icon = null;

		switch (this.row.getItem().getSequence())
		{
			case 100:
			{
				icon = Icons.getIcon(Icons.largeIconState100);
				break;
			}
			case 101:
			{
				icon = Icons.getIcon(Icons.largeIconState101);
				break;
			}
			// As with the small icon, 102 shares the 101 image.
			case 102:
			{
				icon = Icons.getIcon(Icons.largeIconState101);
				break;
			}
			case 110:
			{
				icon = Icons.getIcon(Icons.largeIconState110);
				break;
			}
			case 120:
			{
				icon = Icons.getIcon(Icons.largeIconState120);
				break;
			}
			case 1000:
			{
				icon = Icons.getIcon(Icons.largeIconState1000);
				break;
			}
			default:
		}
		return icon;
	}

	/**
	 * Returns the text of this cell.
	 * 
	 * @return the text, empty for icon and date cells
	 */
	public String getText()
	{
		return this.text;
	} // getText

	/**
	 * Returns the text to display for this cell: empty for icon cells, the text
	 * for text cells, and the formatted date and time for date cells.
	 * 
	 * @return the display text
	 */
	public String getDisplayText()
	{
		String displayText = "";

		// An unknown type gives an empty string.
		switch (this.type)
		{
			case TYPE_ICON:
				displayText = "";
				break;
			case TYPE_TEXT:
				displayText = this.text;
				break;
			case TYPE_DATE:
				displayText = this.formatDateTime();
				break;
		}

		return displayText;
	} // getDisplayText

	public String getDateTime()
	{
		return formatDateTime();
	}

	public int getType()
	{
		return this.type;
	}

	public MessageRow getRow()
	{
		return this.row;
	}

}
