package unnamed;

/**
 * Flagged tree node which wraps a {@link ShareItem} message.
 */
public class FlaggedMessageNode
	extends FlaggedNode
{
	// -----------------------------> INSTANCE <---------------------------------

	/** The message this node represents */
	private ShareItem message;

	/**
	 * Instantiate a new {@link FlaggedMessageNode} without a message.
	 */
	public FlaggedMessageNode()
	{
		super();
		this.message = null;
		return;
	} // FlaggedMessageNode

	/**
	 * Instantiate a new {@link FlaggedMessageNode}.
	 * 
	 * @param m
	 *            the message this node represents
	 */
	public FlaggedMessageNode(ShareItem m)
	{
		// m must not be null: its hash is taken and it is passed to updateFlags.
		super();

		// Set the message
		this.message = m;
		// The message's hash becomes the node hash, so nodes for equal-hash messages share a hash
		// code.
		this.hashValue = this.message.hashCode();

		// Set the flags
		updateFlags(this.message);

		return;
	} // FlaggedMessageNode

	/**
	 * Returns the message this node represents.
	 */
	public ShareItem getMessage()
	{
		return this.message;
	} // getMessage

} // FlaggedMessageNode
