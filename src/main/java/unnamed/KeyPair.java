package unnamed;

/**
 * Two ids that together name one subscriber of a device subscription: the service (subscription)
 * id and the id of the remote end.
 */
public class KeyPair
{
	public final long first;
	public final long second;

	public KeyPair(long first, long second)
	{
		this.first = first;
		this.second = second;
	}

	public boolean equals(Object o)
	{
		return o instanceof KeyPair && ((KeyPair) o).first == first && ((KeyPair) o).second == second;
	}

	public int hashCode()
	{
		return (int) (first ^ (first >>> 32) ^ second * 31);
	}
}
