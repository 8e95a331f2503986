package unnamed;

/**
 * A row of one of the tables that a DeviceManager keeps: an id, the manager that holds the row,
 * and the flags that the tables use while rows are parsed and journalled.
 */
public class BaseItem
{
	public int id;
	public DeviceManager manager;
	public boolean deleted = false;
	public boolean dirty = true;

	public int getId()
	{
		return id;
	}

	public DeviceManager getManager()
	{
		return manager;
	}
}
