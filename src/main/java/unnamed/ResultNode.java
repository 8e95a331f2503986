package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Simple Node that wraps around {@link Attribute}s.
 */
public class ResultNode
	extends DefaultMutableTreeNode
{
	/**
	 * No kind
	 */
	public static final int NO_KIND = -1;

	/**
	 * Header Kind
	 */
	public static final int KIND_HEADER = 0;

	/**
	 * Body Kind
	 */
	public static final int KIND_BODY = 1;

	/**
	 * Attribute this node represents
	 */
	private Attribute item;

	/**
	 * NO_KIND unless the two-argument constructor sets it; the renderer draws only HEADER and
	 * BODY.
	 */
	private int kind = NO_KIND;

	/**
	 * Creates a new {@link ResultNode} without an {@link Attribute}
	 */
	public ResultNode()
	{
		super();
		this.item = null;
	}

	/**
	 * Returns the kind of {@link ResultNode} this is.
	 * 
	 * @return The kind of {@link ResultNode} this is, {@link #NO_KIND} by
	 *         default.
	 * @see #KIND_HEADER
	 * @see #KIND_BODY
	 */
	public int getKind()
	{
		return this.kind;
	}

	/**
	 * Creates a new {@link ResultNode} for the given {@link Attribute}.
	 * 
	 * @param kind
	 *            The kind of {@link ResultNode} this is.
	 * @param item
	 *            Must be an {@link Attribute}
	 * @see #KIND_HEADER
	 * @see #KIND_BODY
	 */
	public ResultNode(int kind, Attribute item)
	{
		super();
		this.kind = kind;
		// Null is accepted here; the renderer skips nodes without an item.
		this.item = item;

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

} // ResultNode
