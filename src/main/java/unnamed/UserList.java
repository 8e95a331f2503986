/*
 * Holds the table of Person records, filled in three ways: from server messages by parseUsers, by
 * local calls to addUser, and by inviteUser, which creates a hidden entry under a temporary id and
 * journals the invite. Lookups come in two kinds. getUser and its aliases return null for an
 * unknown id, while ensureUser and findUser create the entry. Other helpers sort a vector of users
 * by display name and pick a user's memberships whose parent node belongs to a given group.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

public class UserList extends RecordTable {


	///////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// QUERY
	//
	//
	///////////////////////////////////////////////////////////////////////////////////////

	public Person getUser(int id) {
		return (Person)this.findById(id);
	}

	public Person ensureUser(int id) {
		// getOrCreate returns the existing entry or adds a new one, so this never yields null.
		return (Person)this.getOrCreate(id, this.owner);
	}

	public Person findUser(int id) {
		// Unlike getUser, this creates a missing user instead of returning null.
		return ensureUser(id);
	}

	public Person getById(int id) {
		return getUser(id);
	}

	public Person getPersonById(int id) {
		return getUser(id);
	}


	///////////////////////////////////////////////////////////////////////////////////////
	//
	// UPDATE
	//	
	///////////////////////////////////////////////////////////////////////////////////////
	
	public Person addUser(int id, String firstName, String lastName, String label, String username) {
		// try to find user first, if we find, then just return it
		Person c = this.getUser(id);
		// An existing user is returned unchanged, and the remaining arguments are ignored.
		if(c != null) {
			return c;
		}
		
		// otherwise add a new user
		if(firstName == null) firstName = "";
		// Only the two names are defaulted to empty strings; label and username may stay null.
		if(lastName == null) lastName = "";
		
		// create instance
		c = this.ensureUser(id);
		c.firstName = firstName;
		c.lastName = lastName;
		c.label = label;
		c.type = username;
		// Marks users added here as selected; parseUsers later sets selected to false.
		c.selected = true;
		
		// return result
		return c;
	}

	/**
	 * 
	 * Creates a temporary invitee entry and appends the invite request to the journal.
	 * 
	 * @param email
	 * @param message
	 * @param nickName
	 * @param firstName
	 * @param lastName
	 * @param shareItem may be null
	 * @return the new invitee
	 */
	public Person inviteUser(String email, String message, String nickName, String firstName, String lastName, ShareItem shareItem) {
		// send invite request
		TransactionRequest request = this.owner.getJournal();

		// create a temp id
		int id = this.owner.nextTempId();	
		// The entry is created locally under a temporary id taken from nextTempId.
		Person c = this.ensureUser(id);
		c.label = email;
		c.nickname = nickName;
		
        c.firstName = firstName;
        c.lastName = lastName;
		
		// Marks the entry as an invitee and hides it; sequence records the current user's id from
		// owner.
		c.type = "INVITEE";
		
		c.hidden = true;
		c.sequence = this.owner.getUserId(); 
		
		BaseItem user = this.owner.getCurrentUser();
		// After the insert header the journal receives, in order: email, nickname, first name,
		// last name, the current user's id, the share id, the nickname again and the message.
		request.appendInsert2(2, id);
		request.appendString(c.label); // email address
		request.appendString(c.nickname);
		
		request.appendString(c.firstName);
        request.appendString(c.lastName);

		request.appendInt(user.getId()); // user instance id
		
		// A null shareItem is sent as -2.
		request.appendInt(shareItem != null ? shareItem.getId() : -2); // share id
		request.appendString(nickName); // nickname
		request.appendString(message); // invitation_message
		
		return c;
	}
	
	public Person inviteUser(String email, String message, String nickName, ShareItem shareItem) {
		// Delegates with empty first and last names.
		return inviteUser(email, message, nickName, "", "", shareItem);
	}
	
	public Person findUserByUsername(String partialUsername)
	{
		Person user;
        for (int i = 0; i < entries.size(); i++) {
            user = (Person) entries.elementAt(i);
            // Despite the parameter name this is a whole-string, case-insensitive match, not a
            // prefix match; a user with a null type is skipped.
            if (user.getType() != null && user.getType().equalsIgnoreCase(partialUsername)) {
                return user;
            }
        }
        return null;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// 
	//
	// PARSE
	//
	//
	///////////////////////////////////////////////////////////////////////////////////////
	public int parseUsers(Message msg, int pos) {
		// A false flag consumes one position; otherwise fourteen arrays follow. For example, pos 3
		// returns 4 when the flag is false and 18 when it is true.
		if(!msg.getParameterBoolean(pos++)) return pos;
		
		int[] id_arr = msg.getParameterIntArray(pos++);
		String[] type_arr = msg.getParameterStringArray(pos++);
		int[] number_arr = msg.getParameterIntArray(pos++);
		int[] person_id_arr = msg.getParameterIntArray(pos++);
		int[] user_id_arr = msg.getParameterIntArray(pos++);		
		String[] first_name_arr = msg.getParameterStringArray(pos++);
		String[] last_name_arr = msg.getParameterStringArray(pos++);
		String[] label_arr = msg.getParameterStringArray(pos++);
		String[] avatar_arr = msg.getParameterStringArray(pos++);
		int[] rank_arr = msg.getParameterIntArray(pos++);
		int[] score_arr = msg.getParameterIntArray(pos++);
		int[] user_instance_id_arr = msg.getParameterIntArray(pos++);
		String[] xml_arr = msg.getParameterStringArray(pos++);
		int[] flag_arr = msg.getParameterIntArray(pos++);
		
		
		// update index
		int len = id_arr.length;
		// Each array must have at least as many elements as id_arr, or the indexing below throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < len; i++) {
			int id = id_arr[i];
			String type = type_arr[i];
			int number = number_arr[i];
			int person_id = person_id_arr[i];
			int user_id = user_id_arr[i];
			String first_name = first_name_arr[i];
			String last_name = last_name_arr[i];
			String label = label_arr[i];
			String avatar = avatar_arr[i];
			int rank = rank_arr[i];
			int score = score_arr[i];
			int user_instance_id = user_instance_id_arr[i];
			String xml_data = xml_arr[i];
			int flags = flag_arr[i];	
			
			// make sure user info
			Person c = this.ensureUser(id);
			// Reuses or creates the entry, so a record can fill in a placeholder that ensureUser
			// made elsewhere, for example while grants were parsed.
			c.deleted = false;
			
			c.type = type;
			c.number = number;
			c.groupId = person_id;
			c.accountId = user_id;
			c.firstName = first_name;
			c.lastName = last_name;
			c.label = label;
			c.avatar = avatar;
			c.rank = rank;
			c.score = score;
			// Note the field mapping: person_id goes to groupId, user_id to accountId, and
			// user_instance_id to personId.
			c.personId = user_instance_id;
			c.xmlData = xml_data;
			c.flags = flags;
			
			c.selected = false;
			// Server records end up unselected and visible, which undoes the hidden flag
			// inviteUser sets if the same id arrives here.
			c.hidden = false;
		}			

		return pos;
	}

	public BaseItem newEntry() {
		// Factory for this table's entries; the Person casts in the other methods rely on it.
		return new Person();
	}


	public static void exportUsers(Vector users, boolean isAToZ) {
		int count = users.size();
		StringVector keys = new StringVector(count, 10);
		String key = "";
		// Builds one display-name key per user, in the same order as users, and passes both to
		// RecordTable.sortByKeys; isAToZ chooses the direction.
		for (int i = 0; i < users.size(); i++) {
			Person user = (Person) users.elementAt(i);
			key = user.getDisplayName();
			keys.addString(key);
		}
		RecordTable.sortByKeys(users, keys, isAToZ);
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
		int count = entries.size();
		// Fourteen headers, paired index by index with the cells filled below; number and flags
		// are rendered as decimal strings.
		String[] names = {"ID", "Username", "Version", "First", "Last", "Email", "CanID", "KeyID", "CSName", "CSPort", "ConnectionID", "AuthCode", "Attributes", "Status"};
		String[][] datas = new String[count][14];
		for(int i = 0; i < count; i++) {
			Person t = (Person)entries.elementAt(i);
			datas[i][0] = describeEntry(t);
			datas[i][1] = t.getType();
			datas[i][2] = "" + t.number;
			datas[i][3] = t.getFirstName();
			datas[i][4] = t.getLastName();
			datas[i][5] = t.getLabel();
			datas[i][6] = "" + t.getGroupId();
			datas[i][7] = "" + t.getPersonId();
			datas[i][8] = t.getAvatarUrl();
			datas[i][9] = "" + t.getRank();
			datas[i][10] = "" + t.getAccountId();
			datas[i][11] = "" + t.getScore();
			datas[i][12] = "" + t.getXmlData();
			datas[i][13] = "" + t.getFlags();
		}
		printGrid("USER DATA", names, datas);
	}

	
	
	
	public Vector getDevicesOfUser(Person user, Person group) {
		// Only the memberships come from user. Each one is kept when its parent node is not
		// read-only and that node's owner has the same personId as group. Original order is
		// preserved.
		Vector devices = new Vector(0, 1);
		Vector memberships = user.getOtherMemberships();
		for (int i = 0; i < memberships.size(); i++) {
			ShareItem cgd = (ShareItem) memberships.elementAt(i);
			GroupNode node = cgd.getParent();
			if (!node.isReadOnly() && node.getOwner().getPersonId() == group.getPersonId()) {
				devices.add(cgd);
			}
		}
		return devices;
	}
}
