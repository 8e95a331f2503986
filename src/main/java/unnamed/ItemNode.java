package unnamed;

/**
 * Flagged tree node which wraps an {@link Attribute}. Its flags are computed
 * from the attribute's category item.
 */
public class ItemNode
		extends FlaggedNode
{
	/**
	 * No kind
	 */
	public static final int NO_KIND = -1;

	/**
	 * Plain Kind
	 */
	public static final int KIND_PLAIN = 0;

	/**
	 * Special Kind
	 */
	public static final int KIND_SPECIAL = 1;

	/**
	 * Attribute this node represents
	 */
	private Attribute item;

	/**
	 * Stays NO_KIND for nodes made with the no-argument constructor; only the two-argument
	 * constructor sets it.
	 */
	private int kind = NO_KIND;

	/**
	 * Creates a new {@link ItemNode} without an {@link Attribute}
	 */
	public ItemNode()
	{
		super();
		// With no attribute, hashValue stays -1 and the flags stay NONE, so getItem returns null
		// here.
		this.item = null;
	}

	/**
	 * Returns the kind of {@link ItemNode} this is.
	 * 
	 * @return The kind of {@link ItemNode} this is, {@link #NO_KIND} by
	 *         default.
	 * @see #KIND_PLAIN
	 * @see #KIND_SPECIAL
	 */
	public int getKind()
	{
		return this.kind;
	}

	/**
	 * Creates a new {@link ItemNode} for the given {@link Attribute}.
	 * 
	 * @param kind
	 *            The kind of {@link ItemNode} this is.
	 * @param item
	 *            Must be an {@link Attribute}
	 * @see #KIND_PLAIN
	 * @see #KIND_SPECIAL
	 */
	public ItemNode(int kind, Attribute item)
	{
		super();
		this.kind = kind;
		this.item = item;
		// Item must not be null: its hash is taken here, and its category is passed to
		// updateFlags.
		this.hashValue = this.item.hashCode();

		// Set the flags:
		updateFlags(this.item.getCategory());

		return;
	}

	/**
	 * Returns the node's {@link Attribute}.
	 * 
	 * @return {@link #item}
	 */
	public Attribute getItem()
	{
		return this.item;
	}

} // ItemNode
