package unnamed;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Simple multi-value {@link Comparator} for {@link DeviceEntry}s.
 * Depending upon the sort key, performs different types of tests.
 */
public class SortComparator
	implements Comparator, Serializable
{
	// --------------------------> CONSTANTS <----------------------------

	// SORT KEYS
	public static final int BY_INT_KEY = 1;
	/**
	 * Any key other than these two makes every pair compare equal.
	 */
	public static final int BY_LONG_KEY = 2;

	// -----------------------------> INSTANCE <--------------------------------

	// COMPARISON
	private int direction;
	private int key;

	// DEFAULT COMPARATOR -- ONLY CREATED ONCE
	private static Comparator defaultComparator = null;

	// ---------------------------------> CONSTRUCTOR(S) <--------------------------

	/**
	 * Instantiate a {@link SortComparator} with the specified sort key
	 * type and sorting order.
	 * 
	 * @param keyType
	 *            the {@link #key} type for which comparator tests should be run
	 * @param isAscending
	 *            {@code true} if the sort is ascending, {@code false} if it
	 *            should be descending
	 */
	public SortComparator(int keyType, boolean isAscending)
	{
		super();
		this.key = keyType;
		// Direction turns each nonzero result into its reverse for a descending sort.
		this.direction = (isAscending ? +1 : -1);
		return;
	} // SortComparator

	// ------------------------> COMPARE <--------------------------

	/**
	 * Compares two {@link DeviceEntry}s based on the {@link #key} used during
	 * instantiation, multiplied by the {@link #direction}. Objects that are not
	 * {@link DeviceEntry}s compare as equal.
	 * 
	 * @param o1
	 *            the object to compare and test
	 * @param o2
	 *            the object to compare with
	 * @return -1, 0 or 1, multiplied by the {@link #direction}
	 */
	public int compare(Object o1, Object o2)
	{
		// Non-DeviceEntry values compare equal to everything, so they keep no fixed place in a
		// sort.
		if (!(o1 instanceof DeviceEntry))
			return 0;
		if (!(o2 instanceof DeviceEntry))
			return 0;

		DeviceEntry n1;
		DeviceEntry n2;
		int result;
		n1 = (DeviceEntry) o1;
		n2 = (DeviceEntry) o2;
		// Assume equal
		result = 0;

		// Compare based on the correct key type
		switch (this.key)
		{
			// Straight int comparison
			case BY_INT_KEY:
			{
				// Retrieve the state variables
				int i1 = n1.getState();
				int i2 = n2.getState();

				// Compare the two status values
				if (i1 > i2)
					result = +1;
				// The two tests exclude each other, so equal states leave result at 0.
				if (i1 < i2)
					result = -1;

				break;
			}

			// Straight long comparison
			case BY_LONG_KEY:
			{
				// Retrieve the last update values
				long l1 = n1.getLastUpdate();
				long l2 = n2.getLastUpdate();

				// Compare the two last update values
				if (l1 > l2)
					result = +1;
				if (l1 < l2)
					result = -1;
				break;
			}
		} // switch

		// Only nonzero results are scaled by direction, so ties stay 0 in both directions.
		if (result != 0)
			return (result * this.direction);

		return 0;
	} // compare

	// ---------------------> DEFAULT COMPARATOR <-------------------------

	/**
	 * Returns a shared comparator that orders {@link DeviceEntry}s descending by
	 * state, then descending by last update.
	 * 
	 * @return the default {@link Comparator}
	 */
	public static synchronized Comparator getDefaultComparator()
	{
		// If there isn't one, make one
		if (defaultComparator == null)
		{
			// Descending by state, then descending by last update; created once and shared by all
			// callers.
			Comparator test1 = new SortComparator(BY_INT_KEY, false);
			Comparator test2 = new SortComparator(BY_LONG_KEY, false);
			defaultComparator = new ChainedComparator(test1, test2);
		}

		// return the comparator
		return defaultComparator;
	} // getDefaultComparator

} // SortComparator
