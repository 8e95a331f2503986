package unnamed;

/**
 * Flagged tree node which wraps a {@link Person}. Its flags are not computed.
 */
public class AccountNode
	extends FlaggedNode
{
	/**
	 * {@link Person} this node is representing
	 */
	private Person account;

	/**
	 * Creates a new {@link AccountNode} without a {@link Person}.
	 */
	public AccountNode()
	{
		super();
		this.account = null;
		return;
	} // AccountNode

	/**
	 * Creates a new {@link AccountNode} for the given {@link Person}.
	 * 
	 * @param c
	 *            Must be a {@link Person}.
	 */
	public AccountNode(Person c)
	{
		super();
		// c must not be null; no flags are computed, so this node keeps NONE.
		this.account = c;
		this.hashValue = this.account.hashCode();

		return;
	} // AccountNode

	/**
	 * Returns the {@link Person} this {@link AccountNode} is for.
	 * 
	 * @return {@link #account}
	 */
	public Person getAccount()
	{
		return this.account;
	} // getAccount

} // AccountNode
