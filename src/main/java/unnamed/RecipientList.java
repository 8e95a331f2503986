package unnamed;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The recipients typed into the invitation dialog. parseRecipients splits the text at commas,
 * semicolons and blanks: entries that are no e-mail address go to names, addresses of people
 * the user already knows go to knownEmails (and the people to foundUsers). resolveAddresses then
 * invites every new address through the user list (in the session's journal) and collects all
 * the recipients, new and known, in resolvedAddresses.
 */
public class RecipientList
{
	private final DeviceManager client;
	private final ShareItem device;

	public Vector names = new Vector();
	public StringVector knownEmails = new StringVector();
	public Vector foundUsers = new Vector();
	public StringVector newEmails = new StringVector();
	public Vector resolvedAddresses = new Vector();
	/** The people invited (all of resolvedAddresses) and the groups (the parser knows none). */
	public Vector users = resolvedAddresses;
	public Vector groups = new Vector();

	public RecipientList(DeviceManager client, ShareItem device)
	{
		this.client = client;
		this.device = device;
	}

	public void parseRecipients(String text)
	{
		names.removeAllElements();
		knownEmails.removeAllElements();
		foundUsers.removeAllElements();
		newEmails.removeAllElements();
		StringTokenizer tokens = new StringTokenizer(text == null ? "" : text, ",; \t\r\n");
		while (tokens.hasMoreTokens())
		{
			String entry = tokens.nextToken().trim();
			if (!isAddress(entry))
			{
				names.addElement(entry);
				continue;
			}
			Person known = findPerson(entry);
			if (known != null)
			{
				knownEmails.addString(entry);
				if (foundUsers.indexOf(known) == -1)
					foundUsers.addElement(known);
			}
			else if (newEmails.indexOf(entry) == -1)
				newEmails.addString(entry);
		}
	}

	/**
	 * Invites the new addresses; all recipients end in resolvedAddresses. The journal's invitation
	 * record carries the mail's text in its nickname field and the subject in its message field
	 * (TransactionProcessor reads them so).
	 */
	public void resolveAddresses(String subject, String message)
	{
		resolvedAddresses.removeAllElements();
		for (int i = 0; i < newEmails.size(); i++)
			resolvedAddresses.addElement(client.getUsers().inviteUser(newEmails.getString(i), subject, message, device));
		for (int i = 0; i < foundUsers.size(); i++)
			resolvedAddresses.addElement(foundUsers.elementAt(i));
	}

	static boolean isAddress(String entry)
	{
		int at = entry.indexOf('@');
		return at > 0 && at == entry.lastIndexOf('@') && entry.indexOf('.', at) > at + 1 && !entry.endsWith(".");
	}

	private Person findPerson(String email)
	{
		Vector people = client.getUsers().entries;
		for (int i = 0; i < people.size(); i++)
		{
			Person person = (Person) people.elementAt(i);
			if (email.equalsIgnoreCase(person.label) || email.equalsIgnoreCase(person.getLoginName()))
				return person;
		}
		return null;
	}
}
