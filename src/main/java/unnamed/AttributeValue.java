package unnamed;

public class AttributeValue extends BaseItem
{
	public Attribute parent;
	public int index;

	// accessors
	public Attribute getParent () { return (parent); }
	public int getIndex () { return (index); }

	// mutators
	public void delete()
	{
		// Queues deletion of this row in table 4, then removes it from the cached value table.
		manager.getJournal().appendRow( 4, this );

		// remove from cache
		RecordTable table = (RecordTable) manager.getBindings();
		table.entries.removeElement( this );
	}

	/**
	 * Equality is by id alone; hashCode is not overridden.
	 */
	public boolean equals (Object o)
	{
		if ( !( o instanceof AttributeValue ) ) // covers null
			return ( false );
		AttributeValue av = (AttributeValue) o;
		return ( id == av.id );
	}
}
