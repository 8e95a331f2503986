package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Tree node that carries bit flags (marked, disabled, selected, locked,
 * pending). Extend this class to create a tree node whose display depends upon
 * the flags being set.
 */
public class FlaggedNode
		extends DefaultMutableTreeNode
{
	// ------------------------------> CLASS <-----------------------------
	/** Flags not set */
	public static final int UNSET = -1;

	/** No flag set */
	public static final int NONE = 0;

	/** This node has been marked. */
	public final static int MARKED = 1;

	/** This node is disabled */
	public final static int DISABLED = 2;

	/** This node is selected */
	public final static int SELECTED = 4;

	/** This node is locked */
	public final static int LOCKED = 8;

	/** This node is pending */
	public final static int PENDING = 16;

	// -----------------------------> INSTANCE <-------------------------------

	/**
	 * The flags, a combination of the bit values above.
	 */
	public int flags;

	/**
	 * Saved hashvalue for the node
	 */
	public int hashValue = -1;

	/**
	 * Instantiate a {@link FlaggedNode} with no flags set.
	 */
	public FlaggedNode()
	{
		// Starts with no flags and hashValue -1; subclasses set hashValue from the object they
		// wrap.
		super();

		// Reset the flags
		this.flags = NONE;

		return;
	}

	/**
	 * Returns the saved hash value of this node, taken from the wrapped object
	 * by the subclass.
	 * 
	 * @return the saved hash value, -1 if none was set
	 */
	@Override
	public int hashCode()
	{
		// Only hashCode is overridden, so equals still compares identity.
		return this.hashValue;
	}

	/**
	 * Computes the flags of this node from the given {@link ShareItem} and its
	 * link for the current user.
	 */
	public synchronized void updateFlags(ShareItem item)
	{
		int results = NONE;
		boolean myUser;
		boolean parentOnline;
		boolean limitedMove;
		boolean isUnlocked;
		int myState;
		Attribute link;
		boolean noReplace;

		// Item and its parent must not be null; a false result here ends in DISABLED whenever a
		// link exists.
		noReplace = item.getParent().isAccessible();

		item.getName().equals("&A");
		item.getParent().getGroupId().equals("jdoe_test_staging_computer");

		// Get the link to see if it's locked
		link = item.getManager().getLinks().getAttributeFor(DeviceManager.getCurrentUser(), item);

		// Without a link for the current user the flags stay NONE, whatever else is true of the
		// item.
		if (link != null)
		{
			// Is it unlocked?
			isUnlocked = link.isUnlocked();

			if (noReplace)
			{
				// If this is a user app, and the item is of type 14 or 11
				if (TheApp.isUserApp()
						&& (item.getType() == DeviceTable.TYPE_DRIVE || item.getType() == DeviceTable.TYPE_FOLDER))
				{
					if (item.isOnCurrentDevice())
					{
						if (item.canMove())
						{
							results = PENDING;
						}
						else
						{
							results = NONE;
						}
					}
					else
					{
						// Get the disk name state
						myState = DiskNameTracker.getInstance().getDriveStateFor(item);

						// Only states other than STATE_IN_USE come here, so the later STATE_IN_USE branch is
						// reached only when the item cannot move.
						if (myState != DriveMountingManager.STATE_IN_USE)
						{
							if (item.isOnCurrentDevice())
							{
								results = NONE;
							}
							else
							{
								// Here the item is known not to be on the current device, so the
								// isOnCurrentDevice check above never chooses NONE.
								myUser = item.getParent().getType().equals(DeviceManager.getCurrentUser());
								limitedMove = !item.getParent().getType().getFlagSet().getLastName();
								parentOnline = item.getParent().isOnline();

								// To me
								if (myUser)
								{
									if (parentOnline)
									{
										results = MARKED;
									}
									else if (item.canMove())
									{
										results = PENDING;
									}
									else
									{
										results = MARKED;
									}
								}

								// To anyone else
								else if (limitedMove)
								{
									results = PENDING;
								}
								else
								{
									results = MARKED;
								}
							}
						}
						else if (item.canMove())
						{
							results = PENDING;
						}
						else if (myState == DriveMountingManager.STATE_IN_USE)
						{
							results = NONE;
						}
						else if (myState == DriveMountingManager.STATE_UNMOUNTING)
						{
							results = MARKED;
						}
						else if (myState == DriveMountingManager.STATE_FREE || myState == DriveMountingManager.STATE_MOUNTING)
						{
							results = LOCKED;
						}
					}
				}
				else if (item.canMove())
				{
					results = PENDING;
				}
			}

			// Otherwise it is disabled
			else
			{
				results = DISABLED;
			}

			// A locked link always ends up selected
			if (!isUnlocked)
			{
				// This replaces any result above, so a locked link always ends with SELECTED
				// alone, even if it would have been DISABLED.
				results = SELECTED;
			}
		}

		// Set the flags
		this.flags = results;
		return;
	}

	/**
	 * Returns all flags together.
	 */
	public int getFlags()
	{
		return this.flags;
	}

	/**
	 * Returns if this node is enabled.
	 * 
	 * @return True if it's not disabled
	 */
	public boolean isEnabled()
	{
		// True for any flags value without the DISABLED bit, including NONE.
		return ((this.flags & DISABLED) == 0);
	}

	/**
	 * Returns if this node is selected.
	 * 
	 * @return True if the selected flag is set
	 */
	public boolean isSelected()
	{
		return ((this.flags & SELECTED) == SELECTED);
	}

	/**
	 * Returns if this node is marked.
	 * 
	 * @return True if the marked flag is set
	 */
	public boolean isMarked()
	{
		return ((this.flags & MARKED) == MARKED);
	}

	/**
	 * Returns if this is a locked item.
	 * 
	 * @return True if the locked flag is set
	 */
	public boolean isLocked()
	{
		return ((this.flags & LOCKED) == LOCKED);
	}

	/**
	 * Sets or clears the disabled flag.
	 */
	public void setDisabled(boolean disabled)
	{
		if (disabled)
		{
			// Only add if not already set
			if ((this.flags & DISABLED) == 0)
				this.flags = this.flags + DISABLED;
		}
		else
		{
			// Only remove if set
			if ((this.flags & DISABLED) == DISABLED)
				this.flags = this.flags - DISABLED;
		}
		return;
	}

	public void setMarked(boolean marked)
	{
		if (marked)
		{
			// Only add if not already set
			if ((this.flags & MARKED) == 0)
				this.flags = this.flags + MARKED;
		}
		else
		{
			// Only remove if set
			if ((this.flags & MARKED) == MARKED)
				this.flags = this.flags - MARKED;
		}
		return;
	}

	public void setSelected(boolean selected)
	{
		if (selected)
		{
			// Only add if not already set
			if ((this.flags & SELECTED) == 0)
				this.flags = this.flags + SELECTED;
		}
		else
		{
			// Only remove if set
			if ((this.flags & SELECTED) == SELECTED)
				this.flags = this.flags - SELECTED;
		}
		return;
	}

	public void setLocked(boolean locked)
	{
		if (locked)
		{
			// Only add if not already set
			if ((this.flags & LOCKED) == 0)
				this.flags = this.flags + LOCKED;
		}
		else
		{
			// Only remove if set
			if ((this.flags & LOCKED) == LOCKED)
				this.flags = this.flags - LOCKED;
		}
		return;
	}

} // FlaggedNode
