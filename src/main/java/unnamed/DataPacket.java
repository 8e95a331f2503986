package unnamed;

/**
 * The packet type the instruction writers fill: a DataPacket2 read through the writers' names.
 */
public class DataPacket extends DataPacket2
{
	public DataPacket(int destination, int source, int initialCapacity, int capacityIncrement)
	{
		super(destination, source, initialCapacity, capacityIncrement);
	}

	public DataPacket(int destination, int source)
	{
		super(destination, source);
	}
}
