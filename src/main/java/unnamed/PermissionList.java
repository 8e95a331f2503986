package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * 
 *
 * Permissions are attached to a grant, which links a user to a device.
 *
 *
 */

public class PermissionList extends RecordTable 
{
	///////////////////////////////////////////////////////////////////////////////////////
	// 
	// QUERY
	//
	///////////////////////////////////////////////////////////////////////////////////////
	public AttributeValue getPermission(int id) {
		return (AttributeValue)this.findById(id);
	}
	public AttributeValue ensurePermission(int id) {
		return (AttributeValue)this.getOrCreate(id, this.owner);
	}
	
	
	
	/**
	 * Allocate a permission object under a temporary id and append it to the journal.
	 * 
	 * @param grant
	 * @param index
	 * @return the new permission
	 */
	public AttributeValue grantPermission(Attribute grant, int index) {		
		TransactionRequest request = this.owner.getJournal();
		
		int id = this.owner.nextTempId();

		request.appendInsert2(4, id);
		
		// The journal record holds the grant then the permission index.
		request.appendAttribute(grant);
		request.appendInt(index);
		
		AttributeValue p = this.ensurePermission(id);
		p.parent = grant;
		p.index = index;
		return p;
	}

	
	public void saveAll(Vector permissions) {
		for(int i=0; i<permissions.size(); i++) {
			AttributeValue permission = (AttributeValue)permissions.elementAt(i);
			// Every permission in the vector is deleted, despite the method's name.
			permission.delete();
		}
	}

	
	public Vector getPermissionsForGrant(Attribute grant) {
		Vector result = new Vector(10, 10);
		for(int i=0; i<entries.size(); i++) {
			AttributeValue p = (AttributeValue)entries.elementAt(i);
			if (p.getParent() == grant)
				result.add(p);
		}
		return result;
	}

	public Vector findPermissions(Attribute grant) {
		return getPermissionsForGrant(grant);
	}

	/**
	 * Return instance reference to a single permission code index
     * an owner has for a device instance.
	 * @param owner
	 * @param device
	 * @param action
	 * @return the permission, or null if none matches
	 */
	public AttributeValue findPermission(Person owner, ShareItem device, int action) {
		for(int i=0; i<entries.size(); i++) {
			AttributeValue p = (AttributeValue)entries.elementAt(i);
			Attribute grant = p.getParent();
			// Unlike findPermissionByGrant, this compares with equals and throws if a permission
			// has no grant.
			if (grant.getOwner().equals(owner) && grant.getCategory().equals(device) && p.index == action) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Return a single instance representation of the permission (action) to
	 * the device encapsulated in the Grant, can return null.
	 * 
	 * @param grant
	 * @param action
	 * @return the permission, or null if none matches
	 */
	public AttributeValue findPermissionByGrant(Attribute grant, int action) {
		for(int i=0; i<entries.size(); i++) {
			AttributeValue p = (AttributeValue)entries.elementAt(i);
			if (p.getParent() == grant) {
				if (p.getIndex() == action) {
					return p;
				}
			}
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// UPDATE
	//
	//
	///////////////////////////////////////////////////////////////////////////////////////
	public int parsePermissions(Message msg, int pos) {
		if(!msg.getParameterBoolean(pos++)) return pos;
		
		int[] id_arr = msg.getParameterIntArray(pos++);
		int[] grant_arr = msg.getParameterIntArray(pos++);
		int[] code_arr = msg.getParameterIntArray(pos++);

		// update index
		int len = id_arr.length;
		for (int i = 0; i < len; i++) {
			int id = id_arr[i];
			int grant = grant_arr[i];
			int code = code_arr[i];
			
			// make sure permission info
			AttributeValue p = this.ensurePermission(id);
			p.deleted = false;
			// Missing grants are created as empty placeholders, filled when the grant block is
			// parsed.
			p.parent = owner.getLinks().ensureGrant(grant);
			p.index = code;
		}			

		return pos;
	}
	
	public BaseItem newEntry() {
		return new AttributeValue();
	}	

	
	public void printTable()
	{
		int count = entries.size();
		String[] names = {"ID", "GrantID", "PermissionCode"};
		String[][] datas = new String[count][3];
		for(int i = 0; i < count; i++) {
			AttributeValue t = (AttributeValue)entries.elementAt(i);
			datas[i][0] = describeEntry(t);
			datas[i][1] = describeEntry(t.getParent());
			datas[i][2] = "" + t.getIndex();
		}
		printGrid("GRANT PERMISSION DATA", names, datas);
	}


	/**
	 * Determine if user has permission via a grant link between user
	 * and device.
	 *  
	 * @param user
	 * @param device
	 * @param permCode
	 * @return boolean 
	 */
	public static boolean hasPermission(Person user, ShareItem device, int permCode) 
	{
		// The lookup uses the bindings table reached from the user, not this instance.
		PermissionList perms = user.getManager().getBindings();
		AttributeValue perm = perms.findPermission(user, device, permCode);
		if(perm == null)	return false;	
			
		return true;
	}

}
