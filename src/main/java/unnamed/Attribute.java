/*
 * Holds one cached attribute record that belongs to a DeviceManager, exposing its fields and the
 * entries linked to it through the manager's bindings. Each field change is first appended to the
 * manager's journal (a TransactionRequest) and only then written to the cached field. delete saves
 * the linked entries through the bindings, journals the row and removes this object from the links
 * table; setValue, clearValue and revoke all end in delete.
 */
package unnamed;

import java.util.Vector;

public class Attribute extends BaseItem
{
	public Person owner;
	public ShareItem category;
	public String name;
	/**
	 * Bit field read by isVisible and isUnlocked: a set FLAG_HIDDEN (0x01) means not visible and a
	 * set FLAG_LOCKED (0x02) means locked, while any other bits are carried along unchanged.
	 */
	public int flags;

	public static final int FLAG_LOCKED = 0x02;
	public static final int FLAG_HIDDEN = 0x01;

	// accessors
	public Person getOwner () { return (owner); }
	public ShareItem getCategory () { return (category); }
	public boolean isUnlocked () { return ((flags & FLAG_LOCKED) == 0); }
	public boolean isVisible () { return ((flags & FLAG_HIDDEN) == 0); }
	public String getName () { return (name); }
	public int getFlags () { return (flags); }
	/** The session (device manager) that holds the grant. */
	public DeviceManager getSession () { return (manager); }
	public DeviceManager getShare () { return (manager); }

	public Vector getEntries ()
	{
		return ( manager.getBindings().getPermissionsForGrant( this ) );
	}

	/**
	 * Compares each entry's index field rather than its id; an empty entry list gives false.
	 */
	public boolean containsEntry (int id)
	{
		Vector vec = getEntries();
		AttributeValue av;
		for ( int i = 0; i < vec.size(); i++ )
		{
			av = (AttributeValue) vec.elementAt(i);
			if ( av.index == id )
				return true;
		}
		return false;
	}

	// mutators
	public void setName (String newName)
	{
		TransactionRequest treq = manager.getJournal();
		// setName and setFlags both pass 3 and differ only in the one-byte array (2 here, 3
		// there), followed by the new value.
		treq.appendUpdate( 3, this, new byte[] { 2 } );
		treq.appendString( newName );

		// cache
		name = newName;
	}

	private void setFlags (int newFlags)
	{
		TransactionRequest treq = manager.getJournal();
		treq.appendUpdate( 3, this, new byte[] { 3 } );
		treq.appendInt( newFlags );

		// cache
		flags = newFlags;
	}

	public void setVisible (boolean newVis)
	{
		boolean oldVis = ( ( flags & FLAG_HIDDEN ) == 0 );
		if ( newVis == oldVis )
			return;

		// Plain addition or subtraction is exact because the early return guarantees the bit's
		// current state; for example flags 0x02 made hidden becomes 0x03.
		int newFlags = ( newVis ? flags - FLAG_HIDDEN : flags + FLAG_HIDDEN );
		setFlags( newFlags );
	}

	public void setUnlocked (boolean newUnlocked)
	{
		boolean oldUnlocked = ( ( flags & FLAG_LOCKED ) == 0 );
		if ( newUnlocked == oldUnlocked )
			return;

		int newFlags = ( newUnlocked ? flags - FLAG_LOCKED : flags + FLAG_LOCKED );
		setFlags( newFlags );
	}

	public void setValue (String newVal)
	{
		manager.getExtras().sendDeviceNote( this, newVal );
		delete();
	}

	public void clearValue ()
	{
		setValue( null );
	}

	public void delete ()
	{
		TransactionRequest treq = manager.getJournal();
		Vector av = getEntries();
		// The linked entries are fetched and handed to saveAll before the row is journaled and
		// this object leaves the links table.
		manager.getBindings().saveAll( av );

		treq.appendRow( 3, this );

		// remove from cache
		RecordTable table = (RecordTable) manager.getLinks();
		table.entries.removeElement( this );
	}

	/**
	 * Revoking sends the owner the revoked note and drops the grant.
	 */
	public void revoke ()
	{
		clearValue();
	}

	/**
	 * Equality is by id alone, and so is the hash.
	 */
	public boolean equals (Object o)
	{
		if ( !( o instanceof Attribute ) ) // covers null
			return ( false );
		Attribute att = (Attribute) o;
		return ( id == att.id );
	}

	public int hashCode ()
	{
		return id;
	}
}
