package unnamed;

/**
 * The client's reading of an account's status flags (the bits that the billing run sets): the
 * limited status (32) is the free plan, which shares nothing, moves nothing and has the connect
 * and security items off; the five trial statuses (2, 4096, 8192, 16384, 524288) are the paid
 * tiers being tried.
 */
public class AccountPlan extends StatusFlags
{
	public AccountPlan(int status)
	{
		super(status);
	}

	public boolean isFree()
	{
		return isFlag32();
	}

	public boolean allowsSharing()
	{
		return !isFree();
	}

	/** The connect and security items are on for every plan but the free one. */
	public boolean isEnabled()
	{
		return !isFree();
	}

	/** Items of this account may be moved (downloaded) unless the plan is the free one. */
	public boolean getLastName()
	{
		return !isFree();
	}

	public boolean isPaidTier1()
	{
		return isFlag2();
	}

	public boolean isPaidTier2()
	{
		return isFlag4096();
	}

	public boolean isPaidTier3()
	{
		return isFlag8192();
	}

	public boolean isPaidTier4()
	{
		return isFlag16384();
	}

	public boolean isPaidTier5()
	{
		return isFlag524288();
	}

	/** An account row's person icon is drawn enabled unless the account is on the free plan. */
	public boolean isLocked()
	{
		return !isFree();
	}

	/** The free plan lists only the nodes that have active items. */
	public boolean showAllNodes()
	{
		return !isFree();
	}
}
