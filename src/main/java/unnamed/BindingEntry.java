package unnamed;

/**
 * One public address of a node as a discovery server saw it. A symmetric NAT maps each
 * destination to a new port; when it does so in steps, the step is the increment size.
 */
public class BindingEntry
{
	private final String host;
	private final int port;
	private final boolean symmetric;
	private final boolean incremental;
	private final int incrementSize;

	public BindingEntry(String host, int port, boolean symmetric, boolean incremental, int incrementSize)
	{
		this.host = host;
		this.port = port;
		this.symmetric = symmetric;
		this.incremental = incremental;
		this.incrementSize = incrementSize;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isSymmetric()
	{
		return symmetric;
	}

	public boolean isIncremental()
	{
		return incremental;
	}

	public int getIncrementSize()
	{
		return incrementSize;
	}
}
