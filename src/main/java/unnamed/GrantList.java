/*
 * Holds the table of grant records, stored as Attribute objects, each linking a Person to a
 * ShareItem, with owner supplying the journal and the user and device tables. Grants arrive from
 * server messages through parseGrants, which resolves user and device ids through those tables.
 * They are also created locally by grantAccess and grantPending, which journal an insert under a
 * temporary id and build the matching entry. Queries scan entries linearly and return new Vectors.
 * They compare users and devices by reference, except where Vector.contains or indexOf applies
 * equals.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

public class GrantList extends RecordTable {
	
	/**
	 * Sentinel returned by getMaxGrantIndex when the user has no items.
	 */
	public static final int NONE = -1;
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 
	// QUERY
	//
	///////////////////////////////////////////////////////////////////////////////////////
	public Attribute getGrant(int id) {
		return (Attribute)this.findById(id);
	}
	
	public Attribute ensureGrant(int id) {
		// Reuses the entry with this id or creates one through getOrCreate; parseGrants and
		// createGrant both obtain their entries this way.
		return (Attribute)this.getOrCreate(id, this.owner);
	}
	
	public Attribute grantAccess(ShareItem device, Person user) {
		// grantAccess and grantPending differ only in the flags value written, 2 here and 0 there,
		// and both pass an empty XML string.
		return this.createGrant(device, user, "", 2);	
	}
	
	public Attribute grantPending(ShareItem device, Person user) {
		return this.createGrant(device, user, "", 0);	
	}

	private Attribute createGrant(ShareItem device, Person user, String xml, int flags) {
		TransactionRequest request = this.owner.getJournal();

		int id = this.owner.nextTempId();

		// The journal gets an insert header for the temporary id, followed by user, device, XML
		// and flags in that order. The local entry below is filled with the same values, so the
		// table reflects the insert at once.
		request.appendInsert2(3, id);
		
		request.appendInstanceId(user);
		request.appendShareItem(device);
		request.appendString(xml);
		request.appendInt(flags);
		
		Attribute g = this.ensureGrant(id);
		g.owner = user;
		g.category = device;
		g.name = xml;
		g.flags = flags;
		return g;
	}
	
	public Vector getUsersOfGrants(Vector grants) {			
	    Vector users = new Vector(10, 10);
		for(int i=0; i<grants.size(); i++) {
			Attribute g = (Attribute)grants.elementAt(i);
			Person user = g.getOwner();
			// indexOf uses equals, so each owner appears once, in first-seen order; for grants
			// owned by A, B, A the result is A, B.
			if(users.indexOf(user)==-1) {
				users.addElement(user);
			}
		}
		return users;
	}

	public Vector getGrantsForUser(Person user) {	
		Vector grants = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			// Reference comparison, unlike the contains-based filters further down.
			if(g.getOwner() == user) {
				grants.add(g);
			}
		}
		return grants;
	}
	
	public Vector getGrantsForDevice(ShareItem device) {	
		Vector grants = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			if(g.getCategory() == device) {
				grants.add(g);
			}
		}
		return grants;
	}

	/**
	 * 
	 * Grant object holds user/device relation, so need to find relation based upon user and 
	 * device instances.
	 * 
	 * @param user
	 * @param device
	 * @return Grant if user&device is found, null otherwise.
	 */
	public Attribute findGrant(Person user, ShareItem device) {
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			// Returns the first grant whose owner and category are these exact instances.
			if(g.getOwner() == user && g.getCategory() ==   device) {
				return g;
			}
		}
		return null;
	}

	public Vector getGrantsForDevices(Vector devices) {	
		Vector grants = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			// contains compares the device objects with equals.
			if(devices.contains(g.getCategory())) {
				grants.addElement(g);
			}
		}
		return grants;
	}
	
	public Vector getGrantsForDeviceItem(ShareItem device) {	
		Vector grants = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			if(device == g.getCategory()) {
				grants.addElement(g);
			}
		}
		return grants;
	}

	/**
	 * Retrieve grants whose device parent is contained in the given vector.
	 * 
	 * @param deviceTypeIds
	 * @return Vector of grants.
	 */
	public Vector getGrantsForDeviceTypes(Vector deviceTypeIds) {	
		Vector grants = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			// Matches on the parent node of each grant's device, so the vector must hold those
			// node objects. A grant with no category throws NullPointerException here.
			if(deviceTypeIds.contains(g.getCategory().getParent())) {
				grants.addElement(g);
			}
		}
		return grants;
	}
	
	public Vector getGrantsForDeviceType(GroupNode deviceType) {	
		Vector grants = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			if(deviceType == g.getCategory().getParent()) {
				grants.addElement(g);
			}
		}
		return grants;
	}

	public Vector getGrantsForOwner(Person testOwner) {			
		Vector grants = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			// The owner tested is the owner of the device's parent node, not the grant's user.
			Person owner = g.getCategory().getParent().getOwner();
			if(testOwner == owner) {
				grants.addElement(g);
			}
		}
		return grants;
	}
	
	public Vector getGrantsForOwners(Vector testOwners) {			
		Vector grants = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			Attribute g = (Attribute)entries.elementAt(i);
			Person owner = g.getCategory().getParent().getOwner();		
			
			if(testOwners.contains(owner)) {
				grants.addElement(g);
			}
		}
		return grants;
	}


    public Vector getDevicesOfGrants(Vector grants)
    {
        Vector devices = new Vector(10,10);
        for (int g=0; g < grants.size(); g++)
        {
            Attribute grant = (Attribute)grants.elementAt(g);
            ShareItem device = grant.getCategory();
            // Distinct devices in first-seen order, following the same rule as getUsersOfGrants.
            if (devices.indexOf(device) == -1)
                devices.addElement(device);
        }
        return devices;
    }

	///////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// UPDATE
	//	
	///////////////////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 
	// PARSE
	//
	///////////////////////////////////////////////////////////////////////////////////////
	public int parseGrants(Message msg, int pos) {
		// A leading boolean says whether a grant block follows; when it is false, only that flag
		// is consumed. For example, with pos 4 the result is 5 when the flag is false, or 10 after
		// the five arrays when it is true.
		if(!msg.getParameterBoolean(pos++)) return pos;
		
		int[] id_arr = msg.getParameterIntArray(pos++);
		int[] user_id_arr = msg.getParameterIntArray(pos++);
		int[] device_id_arr = msg.getParameterIntArray(pos++);
		String[] xml_arr = msg.getParameterStringArray(pos++);
		int[] flag_arr = msg.getParameterIntArray(pos++);
		
		// update index
		int len = id_arr.length;
		// Without a device array no records are applied, though all five arrays have already been
		// consumed and pos still advances past them.
		if(device_id_arr == null) len = 0;
		
		for (int i = 0; i < len; i++) {
			int id = id_arr[i];
			int user_id = user_id_arr[i];
			int device_id = device_id_arr[i];
			String xml = xml_arr[i];
			int flags = flag_arr[i];
			
			// make sure grant info
			Attribute g = this.ensureGrant(id);
			// locate user and device objects
			g.deleted = false;
			// ensureUser creates a placeholder Person when this id is not yet known, so a grant
			// can be parsed before its user.
			g.owner = this.owner.getUsers().ensureUser(user_id);
			g.category = this.owner.getDevices().ensureDevice(device_id);
			g.name = xml;
			g.flags = flags;
		}			

		return pos;
	}
	
	
	/**
	 * Factory for this table's entries; the Attribute casts in the other methods rely on it.
	 */
	public BaseItem newEntry() {
		return new Attribute();
	}

	
	///////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// UTILITIES
	//
	//
	///////////////////////////////////////////////////////////////////////////////////////

	public void printTable()
	{
		// One row per entry, with five cells matching names; references are rendered by
		// describeEntry and flags as a decimal string.
		int count = entries.size();
		String[] names = {"ID", "UserItemID", "DeviceItemID", "AttributesXML", "Status"};
		String[][] datas = new String[count][5];
		for(int i = 0; i < count; i++) {
			Attribute t = (Attribute)entries.elementAt(i);
			datas[i][0] = describeEntry(t);
			datas[i][1] = describeEntry(t.getOwner());
			datas[i][2] = describeEntry(t.getCategory());
			datas[i][3] = t.getName();
			datas[i][4] = "" + t.getFlags();
		}
		printGrid("GRANT DATA", names, datas);
	}

    /**
     * Returns the greatest id among the user's grants.
     *
     * @param user
     * @return -1 if none found, otherwise the greatest grant id found
     */
    public static int getMaxGrantIndex(Person user)
    {
        // Starts at NONE, so an empty list yields -1; for item ids 4, 9 and 2 the result is 9.
        int maxPerm = NONE;
        // Reads the user's network items and treats each one as an Attribute.
        Vector grants = user.getNetworkItems();
        for (int g=0; g < grants.size(); g++)
        {
            Attribute grant = (Attribute)grants.elementAt(g);
	       	if (grant.getId() > maxPerm)
                    maxPerm = grant.getId();
        }
    	return maxPerm;
    }

	

	public Attribute get(int id) {
		return getGrant(id);
	}

	public Attribute getAttributeFor(Person user, ShareItem device) {
		return findGrant(user, device);
	}

	/** The user's grants. */
	public Vector getDevicesOfUser(Person user) {
		return getGrantsForUser(user);
	}

	public Vector getDevicesOf(Vector grants) {
		return getDevicesOfGrants(grants);
	}
}
