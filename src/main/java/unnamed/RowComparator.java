package unnamed;

import java.util.Comparator;

/**
 * Comparator for {@link DeviceEntry}s. {@link #compare(Object, Object)} returns:
 * <ul>
 * <li>{@link #LESS LESS (-1)}, if the first row should be placed before the second</li>
 * <li>{@link #GREATER GREATER (1)}, if the first row should be placed after the second</li>
 * <li>{@link #EQUAL EQUAL (0)}, if both rows are equal in order</li>
 * </ul>
 */
public class RowComparator
	implements Comparator
{
	// ------------------------------> Class variables <----------------------------------

	/** Row1 should be placed before row2 */
	public static final int LESS = -1;

	/** Row1 should be placed where they are */
	public static final int EQUAL = 0;

	/** Row1 should be placed after row2 */
	public static final int GREATER = 1;

	// -----------------------> Instance Methods <----------------------------

	/**
	 * Constructor. Does nothing here.
	 */
	public RowComparator()
	{
		return;
	} // RowComparator

	/**
	 * Compares two {@link DeviceEntry}s for order, first by state, then by last
	 * update time.
	 * 
	 * @param row1
	 *            - a {@link DeviceEntry}.
	 * @param row2
	 *            - another {@link DeviceEntry}
	 * @return either {@link #LESS}, {@link #EQUAL}, {@link #GREATER}
	 */
	public int compare(Object row1, Object row2)
	{
		int result;

		// Just cast
		DeviceEntry newRow = (DeviceEntry) row1;
		// Both arguments must be DeviceEntry; anything else throws ClassCastException.
		DeviceEntry oldRow = (DeviceEntry) row2;

		// Straight up state check.
		if (newRow.getState() < oldRow.getState())
			result = LESS;
		else if (newRow.getState() > oldRow.getState())
			result = GREATER;
		else
		{
			// Same state: order by last update
			if (newRow.getLastUpdate() < oldRow.getLastUpdate())
				result = LESS;
			else if (newRow.getLastUpdate() > oldRow.getLastUpdate())
				result = GREATER;
			else
				result = EQUAL;
		}

		// Return results.
		return result;
	} // compare

} // RowComparator
