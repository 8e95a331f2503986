package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * Finds people: by user name among the users the session knows (its UserList), else through the
 * servers' service (device 42, request 10014), which adds the account found to the session's
 * users; by the e-mail address a user signs in with among the users the session knows. A null
 * session finds nobody.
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
		if (person == null)
			person = findOnServer(name.trim());
		if (person != null)
			results.addElement(person);
	}

	private Person findOnServer(String name)
	{
		Message request = MessageFactory.createRequestMessage(10014L);
		request.addParameterString(name);
		Message reply = WebDiskMessages.sendMessageDefault(request, 10014L, 10014L);
		if (reply == null || reply.getMessageType() == 2 || reply.getParameterInt(0) <= 0)
			return null;
		return session.getUsers().addUser(reply.getParameterInt(0), reply.getParameterString(1),
				reply.getParameterString(2), reply.getParameterString(3), reply.getParameterString(4));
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
