package unnamed;

import java.util.Vector;

/**
 * Finds people among the users the session knows (its UserList): by user name, or by the
 * e-mail address a user signs in with. A null session finds nobody.
 */
public class UserDataFinder
{
	private final DeviceManager session;
	private final Vector results = new Vector();

	public UserDataFinder(DeviceManager session)
	{
		this.session = session;
	}

	public void findByName(String name)
	{
		results.removeAllElements();
		if (session == null || name == null)
			return;
		Person person = session.getUsers().findUserByUsername(name.trim());
		if (person != null)
			results.addElement(person);
	}

	public void findByEmail(String email)
	{
		results.removeAllElements();
		if (session == null || email == null)
			return;
		Vector people = session.getUsers().entries;
		for (int i = 0; i < people.size(); i++)
		{
			Person person = (Person) people.elementAt(i);
			if (email.trim().equalsIgnoreCase(person.getLoginName()))
				results.addElement(person);
		}
	}

	public int getResultCount()
	{
		return results.size();
	}

	public Vector getResults()
	{
		return results;
	}
}
