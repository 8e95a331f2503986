package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A new account as the wizard posts it to the security server's CreateUserItem servlet, and the
 * server's answer: the same fields with the user name and email flags set when they are taken.
 * On the wire: user name, password, email, first name, last name, alliance, locale (UTF each),
 * then third party info allowed, user name in use, email in use (boolean each).
 */
public class UserAccountData
{
	private String username;
	private String password;
	private String email;
	private String firstName;
	private String lastName;
	private String alliance;
	private String locale = "";
	private boolean thirdPartyInfoAllowed;
	private boolean usernameInUse;
	private boolean emailInUse;

	public UserAccountData(String username, String password, String email, String firstName, String lastName, String alliance)
	{
		this.username = username;
		this.password = password;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.alliance = alliance;
	}

	/** Reads the server's answer; an answer cut short marks both names as taken. */
	public UserAccountData(byte[] data)
	{
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			username = dis.readUTF();
			password = dis.readUTF();
			email = dis.readUTF();
			firstName = dis.readUTF();
			lastName = dis.readUTF();
			alliance = dis.readUTF();
			locale = dis.readUTF();
			thirdPartyInfoAllowed = dis.readBoolean();
			usernameInUse = dis.readBoolean();
			emailInUse = dis.readBoolean();
		}
		catch (IOException e)
		{
			usernameInUse = true;
			emailInUse = true;
		}
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public void setThirdPartyInfoAllowed(boolean allowed)
	{
		thirdPartyInfoAllowed = allowed;
	}

	public boolean isUsernameInUse()
	{
		return usernameInUse;
	}

	public boolean isEmailInUse()
	{
		return emailInUse;
	}

	public byte[] toByteArray()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(email);
			dos.writeUTF(firstName);
			dos.writeUTF(lastName);
			dos.writeUTF(alliance);
			dos.writeUTF(locale);
			dos.writeBoolean(thirdPartyInfoAllowed);
			dos.writeBoolean(usernameInUse);
			dos.writeBoolean(emailInUse);
			dos.flush();
			return bos.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
