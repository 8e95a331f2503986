package unnamed;

import java.util.Comparator;

/**
 * Comparator which chains to other Comparators, so you can further discriminate
 * down. Supports up to four levels.
 */
public class ChainedComparator
	implements Comparator
{
	// ----------------------------> INSTANCE <---------------------------------

	// PRIVATE
	private Comparator one = null;
	/**
	 * Later levels are optional; a null level ends the chain.
	 */
	private Comparator two = null;
	private Comparator three = null;
	private Comparator four = null;

	// ----------------------> CONSTRUCTOR(S) <---------------------------

	/**
	 * Instantiate a new {@link ChainedComparator} capable of testing a single level.
	 * The first {@link Comparator} must not be {@code null}.
	 */
	public ChainedComparator(Comparator a)
	{
		super();
		this.one = a;
		return;
	} // ChainedComparator

	/**
	 * Instantiate a new {@link ChainedComparator} capable of testing two levels.
	 * The first {@link Comparator} must not be {@code null}.
	 */
	public ChainedComparator(Comparator a, Comparator b)
	{
		super();
		this.one = a;
		this.two = b;
		return;
	} // ChainedComparator

	/**
	 * Instantiate a new {@link ChainedComparator} capable of testing three levels.
	 * The first {@link Comparator} must not be {@code null}.
	 */
	public ChainedComparator(Comparator a, Comparator b, Comparator c)
	{
		super();
		this.one = a;
		this.two = b;
		this.three = c;
		return;
	} // ChainedComparator

	/**
	 * Instantiate a new {@link ChainedComparator} capable of testing four levels.
	 * The first {@link Comparator} must not be {@code null}.
	 */
	public ChainedComparator(Comparator a, Comparator b, Comparator c, Comparator d)
	{
		super();
		this.one = a;
		this.two = b;
		this.three = c;
		this.four = d;
		return;
	} // ChainedComparator

	// ------------------------> COMPARE <--------------------------

	/**
	 * Compares each object, based on the {@link Comparator}s provided at construction.
	 * Returns early if a previous comparator returns anything other than {@code 0}.
	 * 
	 * @param o1
	 *            the first object to be compared
	 * @param o2
	 *            the second object to be compared
	 * @return negative if {@code o1 < o2}; positive if {@code o1 > o2}, and 0
	 *         if the objects are equal by all methods tested
	 */
	public int compare(Object o1, Object o2)
	{
		int result;

		// First test
		result = this.one.compare(o1, o2);
		// Later comparators are called only on a tie, so the order of arguments sets the priority.
		if (result != 0)
			return result;

		// 2..4 times
		if (this.two != null)
		{
			result = this.two.compare(o1, o2);
			if (result != 0)
				return result;
			// Three is checked only when two is set, so a null second level skips any later ones
			// too.
			if (this.three != null)
			{
				result = this.three.compare(o1, o2);
				if (result != 0)
					return result;
				if (this.four != null)
				{
					result = this.four.compare(o1, o2);
					if (result != 0)
						return result;
				}
			}
		}

		// Nothing left - must be equal
		return result;
	} // compare

} // ChainedComparator
