package unnamed;

/**
 * What a person's account lets others do with the person's items; an account with the limited
 * status (32) shares nothing, and its items wait for the owner's upgrade (ShareItem.canMove).
 */
public class AccountSharing
{
	private final StatusFlags status;

	public AccountSharing(Person person)
	{
		status = person.getFlagSet();
	}

	public boolean isShareAllowed()
	{
		return !status.isFlag32();
	}

	/** True unless the plan is the free one: then ShareItem.canMove reports no upgrade pending. */
	public boolean isMoveBlocked()
	{
		return !status.isFlag32();
	}

	/** The account keeps the paths under which its items are shared. */
	public AccountSharing getShareRegistry()
	{
		return this;
	}

	/** The path under which the user's item is shared: the item's location on its computer. */
	public String getSharePath(Person user, ShareItem item)
	{
		return item.getLocation();
	}
}
