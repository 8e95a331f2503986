package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Simple Node that wraps around {@link ShareItem}s.
 */
public class MessageTreeNode
	extends DefaultMutableTreeNode
{
	/**
	 * {@link ShareItem} this node represents
	 */
	private ShareItem message;

	/**
	 * Creates a new {@link MessageTreeNode} for the given {@link ShareItem}.
	 * 
	 * @param item
	 *            Must be an {@link ShareItem}
	 */
	public MessageTreeNode(ShareItem item)
	{
		// Unlike the flagged nodes, this node has no flags and no stored hash.
		super();
		this.message = item;
		return;
	} // MessageTreeNode

	/**
	 * Creates a new {@link MessageTreeNode} without a {@link ShareItem}.
	 */
	public MessageTreeNode()
	{
		super();
		this.message = null;
		return;
	} // MessageTreeNode

	/**
	 * Returns the {@link ShareItem} this node is for.
	 * 
	 * @return {@link #message}
	 */
	public ShareItem getMessage()
	{
		return this.message;
	} // getMessage

} // MessageTreeNode
