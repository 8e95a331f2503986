/*
 * Table of DeviceEntry notes: createNote journals a new row under a temporary id and fills the
 * in-memory entry, while loadNotes fills entries from parallel arrays in a Message. The send
 * methods build a localized body from the current user's escaped display name, the device name and
 * an optional personal message, then create a note for the recipient through owner.getExtras().
 * Notes are listed per owner, sorted with RowComparator, merged into sorted vectors and compared
 * as sets.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

import lorlelin.service.messaging.Message;

public class NoteManager extends RecordTable
{
	
	public static final String DEVICE_ID_KEY = "deviceID";
	public static final String GRANT_ID_KEY = "grantID";
	public static final String DEVICE_NAME_KEY = "deviceName";
	private static final String PERSONAL_MESSAGE_KEY = "PERSONAL_MESSAGE";

	/**
	 * The index is passed to findById, so it acts as an id, not as a position in entries.
	 */
	public DeviceEntry getNoteAt(int index)
	{
		return (DeviceEntry) findById(index);
	}

	public DeviceEntry getNoteById(int id)
	{
		return (DeviceEntry) getOrCreate(id, owner);
	}

	public DeviceEntry createNote(Person user, int adminStatus, int priority, String body, String attrs,
			int flags)
	{
		return createNote(user, System.currentTimeMillis(), adminStatus, priority, body, attrs, flags, null);
	}

	/**
	 * The journal gets the insert header and then the fields in a fixed order, with a null parent
	 * written as 0, the value loadNotes reads back as no parent. In memory, adminStatus goes to
	 * sequence, priority to state, body to name, attrs to deviceId and flags to adminStatus, the
	 * same mapping loadNotes uses.
	 */
	public DeviceEntry createNote(Person user, long lastUpdate, int adminStatus, int priority, String body,
			String attrs, int flags, DeviceEntry parent)
	{
		TransactionRequest request = owner.getJournal();
		int id = DeviceManager.nextTempId();
		int parentId = parent == null ? 0 : parent.getId();
		request.appendInsert2(5, id);
		request.appendInstanceId(user);
		request.appendLong(lastUpdate);
		request.appendInt(adminStatus);
		request.appendInt(priority);
		request.appendString(body);
		request.appendString(attrs);
		request.appendInt(flags);
		request.appendInt(parentId);

		DeviceEntry note = getNoteById(id);
		note.owner = user;
		note.lastUpdate = lastUpdate;
		note.sequence = adminStatus;
		note.state = priority;
		note.name = body;
		note.deviceId = attrs;
		note.adminStatus = flags;
		note.parent = parent;
		return note;
	}

	/**
	 * The note goes to the grant's owner. The six-argument createNote stamps the current time and
	 * leaves the note without a parent.
	 */
	public boolean sendDeviceNote(Attribute attribute, String message)
	{
		//make text note
		String personName = XmlEscaper.escape(DeviceManager.getCurrentUser().getDisplayName());
		String body;
		// A null message picks the plain template; otherwise the personal template is used, with
		// the message escaped numerically and inserted under PERSONAL_MESSAGE.
		if (message == null)
		{
			body =
					UiStrings.formatString(UiStrings.permissionRevokedMessage, "PERSON", personName,
							"DEVICE", getDeviceName(attribute));
		}
		else
		{
			body =
					UiStrings.formatString(UiStrings.permissionRevokedMessagePersonal, "PERSON",
							personName, "DEVICE", getDeviceName(attribute),
							PERSONAL_MESSAGE_KEY, XmlEscaper.escapeNumeric(message));
		}
		String attr = "";
		attr = TaggedText.setInt(attr, DEVICE_ID_KEY, attribute.getCategory().getId(), null);
		attr = TaggedText.setString(attr, DEVICE_NAME_KEY, attribute.getCategory().getName(), null);
		System.out.println("Creating note, xmlStr = " + XmlEscaper.escape(attr));

		//send note to the grant's owner
		owner.getExtras().createNote(attribute.getOwner(), 120,
				2000, body, attribute.getId() + "",
				1000);
		return true;
	}

	public boolean sendGrantNote(Attribute attribute, String message)
	{
		//make text note   
		String personName = XmlEscaper.escape(DeviceManager.getCurrentUser().getDisplayName());
		String body;
		if (message == null)
		{
			body =
					UiStrings.formatString(UiStrings.permissionAddedMessage, "PERSON", personName,
							"DEVICE", XmlEscaper.escape(attribute.getCategory().getName()));
		}
		else
		{
			body =
					UiStrings.formatString(UiStrings.permissionAddedMessagePersonal, "PERSON",
							personName, "DEVICE",
							XmlEscaper.escape(attribute.getCategory().getName()), PERSONAL_MESSAGE_KEY,
							XmlEscaper.escapeNumeric(message));
		}
		// The attribute text carries the device id, grant id and device name; the note uses 100
		// where the update note uses 110.
		String attr = "";
		attr = TaggedText.setInt(attr, DEVICE_ID_KEY, attribute.getCategory().getId(), null);
		attr = TaggedText.setInt(attr, GRANT_ID_KEY, attribute.getId(), null);
		attr = TaggedText.setString(attr, DEVICE_NAME_KEY, attribute.getCategory().getName(), null);
		System.out.println("Creating note, xmlStr = " + XmlEscaper.escape(attr));

		//send note to person being shared to
		owner.getExtras().createNote(attribute.getOwner(), 100,
				2000, body, attr, 1000);
		return true;
	}

	public boolean sendGrantUpdateNote(Attribute attribute, String message)
	{
		//make text note   
		String personName = XmlEscaper.escape(DeviceManager.getCurrentUser().getDisplayName());
		String body;
		if (message == null)
		{
			body =
					UiStrings.formatString(UiStrings.permissionEditMessage, "PERSON", personName,
							"DEVICE", XmlEscaper.escape(attribute.getCategory().getName()));
		}
		else
		{
			body =
					UiStrings.formatString(UiStrings.permissionEditMessagePersonal, "PERSON",
							personName, "DEVICE",
							XmlEscaper.escape(attribute.getCategory().getName()), PERSONAL_MESSAGE_KEY,
							XmlEscaper.escapeNumeric(message));
		}
		String attr = "";
		attr = TaggedText.setInt(attr, DEVICE_ID_KEY, attribute.getCategory().getId(), null);
		attr = TaggedText.setInt(attr, GRANT_ID_KEY, attribute.getId(), null);
		attr = TaggedText.setString(attr, DEVICE_NAME_KEY, attribute.getCategory().getName(), null);
		System.out.println("Creating note, xmlStr = " + XmlEscaper.escape(attr));

		//send note to person being shared to
		owner.getExtras().createNote(attribute.getOwner(),
				110,
				2000, body, attr, 1000);
		return true;
	}

	public boolean sendStatusNote(Attribute attribute, String message, boolean accepted)
	{
		//make text note   
		String personName = XmlEscaper.escape(DeviceManager.getCurrentUser().getDisplayName());
		String body;
		if (message == null)
		{
			body =
					UiStrings.formatString(
							accepted ? UiStrings.permissionAcceptMessage : UiStrings.permissionDeclineMessage,
							"PERSON", personName, "DEVICE",
							XmlEscaper.escape(attribute.getCategory().getName()));
		}
		else
		{
			body =
					UiStrings.formatString(
							accepted ? UiStrings.permissionAcceptMessagePersonal
									: UiStrings.permissionDeclineMessagePersonal, "PERSON",
							personName, "DEVICE", getDeviceName(attribute), PERSONAL_MESSAGE_KEY,
							XmlEscaper.escapeNumeric(message));
		}
		String attr = "";
		attr = TaggedText.setInt(attr, DEVICE_ID_KEY, attribute.getCategory().getId(), null);
		attr = TaggedText.setString(attr, DEVICE_NAME_KEY, attribute.getCategory().getName(), null);
		System.out.println("Creating note, xmlStr = " + XmlEscaper.escapeNumeric(attr));

		//send note to the owner of the device's group
		NoteManager noteManager = owner.getExtras();
		// accepted selects both the template and the value passed to createNote: true gives 101,
		// false gives 102.
		int noteId =
				accepted ? 101
						: 102;
		// The recipient is the owner of the device's parent node, so getCategory(), getParent()
		// and getOwner() must all return non-null.
		noteManager.createNote(attribute.getCategory().getParent().getOwner(), noteId,
				2000, body, attr, 1000);
		return true;
	}

	/**
	 * Tells the person of a new grant; message is the sharer's personal message or null.
	 */
	public boolean setAttribute(Attribute attribute, String message)
	{
		return sendGrantNote(attribute, message);
	}

	/**
	 * Tells the person of a grant whose permissions changed.
	 */
	public boolean grantWithName(Attribute attribute, String message)
	{
		return sendGrantUpdateNote(attribute, message);
	}

	/**
	 * Tells the person of a grant that was revoked.
	 */
	public boolean revokeWithName(Attribute attribute, String message)
	{
		return sendDeviceNote(attribute, message);
	}

	private String getDeviceName(Attribute attribute)
	{
		return XmlEscaper.escape(attribute.getCategory().getName());
	}

	/**
	 * Matches owners by reference (==), not by equals, so a different Person object with the same
	 * id is not counted.
	 */
	public Vector getNotesFor(Person user)
	{
		Vector notes = new Vector(10, 10);
		for (int i = 0; i < entries.size(); i++)
		{
			DeviceEntry note = (DeviceEntry) entries.elementAt(i);
			if (note.getOwner() == user)
			{
				notes.add(note);
			}
		}
		return notes;
	}

	/**
	 * Reads from idx onward: a boolean, then, when it is true, nine parallel arrays, one per
	 * column. The return value is the next unread index, so with idx 4 it returns 5 when the
	 * boolean is false and 14 otherwise. The row count comes from noteIds, and every other array
	 * must be at least that long.
	 */
	public int loadNotes(Message msg, int idx)
	{
		int n = idx;

		boolean hasEntries = msg.getParameterBoolean(n++);
		if (!hasEntries)
		{
			return n;
		}

		int[] noteIds = msg.getParameterIntArray(n++);
		int[] ownerIds = msg.getParameterIntArray(n++);
		long[] lastUpdates = msg.getParameterLongArray(n++);
		int[] statuses = msg.getParameterIntArray(n++);
		int[] priorities = msg.getParameterIntArray(n++);
		String[] bodies = msg.getParameterStringArray(n++);
		String[] attrs = msg.getParameterStringArray(n++);
		int[] flags = msg.getParameterIntArray(n++);
		int[] parentIds = msg.getParameterIntArray(n++);

		int cCount = noteIds.length;
		for (int i = 0; i < cCount; i++)
		{
			int noteId = noteIds[i];
			int ownerId = ownerIds[i];
			long lastUpdate = lastUpdates[i];
			int status = statuses[i];
			int priority = priorities[i];
			String body = bodies[i];
			String attr = attrs[i];
			int flag = flags[i];
			int parentId = parentIds[i];

			DeviceEntry note = getNoteById(noteId);
			note.dirty = false;
			note.owner = owner.getUsers().ensureUser(ownerId);
			note.lastUpdate = lastUpdate;
			note.sequence = status;
			note.state = priority;
			note.name = body;
			note.deviceId = attr;
			note.adminStatus = flag;
			// Parent 0 means no parent; any other id resolves through getNoteById, the same lookup
			// used for each row.
			note.parent = parentId == 0 ? null : getNoteById(parentId);
		}

		return n;
	}

	public BaseItem newEntry()
	{
		return new DeviceEntry();
	}

	/**
	 * The Status column shows adminStatus and the Priority column shows state, following the field
	 * mapping in createNote.
	 */
	public void printTable()
	{
		int count = entries.size();
		String[] columnNames = new String[] { "ID", "UserItemID", "Status", "Priority", "Body", "Attributes" };
		String[][] rows = new String[count][6];
		for (int i = 0; i < count; i++)
		{
			DeviceEntry note = (DeviceEntry) entries.elementAt(i);
			rows[i][0] = describeEntry(note);
			rows[i][1] = describeEntry(note.getOwner());
			rows[i][2] = "" + note.adminStatus;
			rows[i][3] = "" + note.state;
			rows[i][4] = note.name;
			rows[i][5] = note.deviceId;
		}
		printGrid("NOTE DATA", columnNames, rows);
	}

	public Vector getEntriesFor(Person user)
	{
		return getNotesFor(user);
	}

	/**
	 * Sorts a fresh vector from getNotesFor into RowComparator order, the order mergeNotes
	 * expects.
	 */
	public Vector getSortedNotesFor(Person user)
	{
		Vector notes = getNotesFor(user);
		Collections.sort(notes, new RowComparator());
		return notes;
	}

	/**
	 * notes must already be sorted by RowComparator, as getSortedNotesFor returns them, or
	 * binarySearch gives no meaningful position. Notes already present by equals are skipped.
	 */
	public void mergeNotes(Vector notes, Vector newNotes)
	{
		for (int i = 0; i < newNotes.size(); i++)
		{
			DeviceEntry note = (DeviceEntry) newNotes.elementAt(i);
			if (notes.contains(note))
			{
				//note is already in notes
				continue;
			}
			int newIndex = Collections.binarySearch(notes, note, new RowComparator());
			// For a missing key, binarySearch returns -(insertion point) - 1; for example, -3
			// becomes index 2, which keeps the vector sorted.
			if (newIndex < 0)
			{
				//insertion point
				newIndex = -(newIndex + 1);
				notes.insertElementAt(note, newIndex);
			}
			else
			{
				//identical entry
				notes.insertElementAt(note, newIndex);
			}
		}
	}


	/**
	 * Returns the notes of targetNotes that are not in sourceNotes, treating null as empty; source
	 * {a, b} and target {b, c} give {c}.
	 */
	public Vector getNewNotes(Vector sourceNotes, Vector targetNotes)
	{
		Vector newNotes = new Vector(0, 1);
		if (sourceNotes == null)
		{
			sourceNotes = new Vector(0, 1);
		}
		if (targetNotes == null)
		{
			targetNotes = new Vector(0, 1);
		}
		for (int i = 0; i < targetNotes.size(); i++)
		{
			DeviceEntry newNote = (DeviceEntry) targetNotes.elementAt(i);
			if (!sourceNotes.contains(newNote))
			{
				//no match for new note in sourceNotes
				newNotes.addElement(newNote);
			}
		}
		return newNotes;
	}
}
