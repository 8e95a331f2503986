package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connections of the same can that the connection server reported online: connection id to
 * group (user) id.
 */
public class RegistryType
{
	private final Map entries = new LinkedHashMap();

	public synchronized void put(int connectionId, int groupId)
	{
		entries.put(Integer.valueOf(connectionId), Integer.valueOf(groupId));
	}

	public synchronized void remove(int connectionId)
	{
		entries.remove(Integer.valueOf(connectionId));
	}

	public synchronized void clear()
	{
		entries.clear();
	}

	/** True when the connection is online. */
	public synchronized boolean contains(int connectionId)
	{
		return entries.containsKey(Integer.valueOf(connectionId));
	}

	public synchronized int size()
	{
		return entries.size();
	}

	/** {connection id, group id} for each online connection. */
	public synchronized int[][] toPairArray()
	{
		int[][] pairs = new int[entries.size()][];
		int i = 0;
		for (Object o : entries.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			pairs[i++] = new int[] { ((Integer) e.getKey()).intValue(), ((Integer) e.getValue()).intValue() };
		}
		return pairs;
	}

	/** The connection ids an address stands for: a group id gives its online connections. */
	public synchronized int[] getRelatedIds(int id)
	{
		if (id >= -1000000)
			return new int[] { id };
		int[][] pairs = toPairArray();
		int n = 0;
		for (int i = 0; i < pairs.length; i++)
			if (pairs[i][1] == id)
				n++;
		int[] ids = new int[n];
		n = 0;
		for (int i = 0; i < pairs.length; i++)
			if (pairs[i][1] == id)
				ids[n++] = pairs[i][0];
		return ids;
	}
}
