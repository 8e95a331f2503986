package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps an id (a subscription's, a remote device's, a group's) to the id that calls for it are sent
 * to. An id with no entry maps to itself.
 */
public class LongToLongMap
{
	private static final LongToLongMap instance = new LongToLongMap();

	private final Map map = new HashMap();

	public static LongToLongMap getInstance()
	{
		return instance;
	}

	public synchronized void put(long key, long value)
	{
		map.put(Long.valueOf(key), Long.valueOf(value));
	}

	public synchronized long get(long key)
	{
		Long value = (Long) map.get(Long.valueOf(key));
		return value == null ? key : value.longValue();
	}

	public synchronized void remove(long key)
	{
		map.remove(Long.valueOf(key));
	}
}
