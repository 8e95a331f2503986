package unnamed;

/** An address on the relay: a connection id, or the id of a service on the node behind it. */
public class CommAddress
{
	private final long address;

	public CommAddress(long address)
	{
		this.address = address;
	}

	public long getAddress()
	{
		return address;
	}
}
