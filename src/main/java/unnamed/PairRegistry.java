package unnamed;

import java.util.Hashtable;

/**
 * The channel state of each (service id, subscriber id) pair of a subscription, made on first use.
 */
public class PairRegistry
{
	private final Hashtable states = new Hashtable();

	public synchronized ChannelState getOrCreate(long first, long second)
	{
		KeyPair key = new KeyPair(first, second);
		ChannelState state = (ChannelState) states.get(key);
		if (state == null)
		{
			state = new ChannelState(first, second);
			states.put(key, state);
		}
		return state;
	}

	/** Advances the pair's state and returns the new value (a request count). */
	public synchronized int getOrCreateValue(long first, long second)
	{
		return getOrCreate(first, second).advanceState();
	}

	public synchronized void remove(long first, long second)
	{
		states.remove(new KeyPair(first, second));
	}
}
