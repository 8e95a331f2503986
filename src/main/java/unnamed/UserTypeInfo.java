/*
 * Loads a user type and its level from the UserType and LevelList tables on first use and caches
 * them. Each getter and checkPassword call loadUserType while nothing is loaded; setUserTypeId
 * clears the loaded flag so the next access queries again for the new id.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UserTypeInfo
{
	private int userTypeId;
	private boolean loaded = false;
	private String userTypeName = "";
	private String levelName = "";
	private String password = "XXX";
	private int levelId = -1;
	private int subjectType = -1;

	public UserTypeInfo() {  }

	public UserTypeInfo(int userTypeId)
	{
		setUserTypeId(userTypeId);
	}

	public int getUserTypeId()
	{
		return userTypeId;
	}
	public void setUserTypeId(int userTypeId)
	{
		this.userTypeId = userTypeId;
		loaded = false;
	}
	
	public String getUserTypeName()
	{ 
		if(loaded == false)
		{
			// If no row matches or the query fails, loaded stays false, so this returns null and
			// every later call queries the database again.
			if(loadUserType() == false) return null;
		}
		return userTypeName;
	}
	
	public String getLevelName()
	{
		if(loaded == false)
		{
			if(loadUserType() == false) return null;
		}
		return levelName;
	}
	
	public int getLevelId()
	{
		if(loaded == false)
		{
			if(loadUserType() == false) return -1;
		}
		return levelId;
	}
	
	public int getSubjectType()
	{
		if(loaded == false)
		{
			if(loadUserType() == false) return -1;
		}
		return subjectType;
	}

	private boolean loadUserType()
	{
		String sql = 	"select UserTypeName, LevelName, Password, UserType.LevelID, SubjectType " +
					"from UserType, LevelList where UserType.UserTypeID=? " + 
					"AND UserType.LevelID=LevelList.LevelID";
		Connection c = null;
		try
		{
			System.out.println("Loading info for userType=" + getUserTypeId());
			c = ConnectionManager2.getConnection();
			PreparedStatement s = c.prepareStatement(sql);
			// UserTypeID
			s.setInt(1, getUserTypeId());
			ResultSet res = s.executeQuery();
			if(res.next())
			{
				userTypeName = res.getString(1);
				levelName = res.getString(2);
				// The stored password replaces the "XXX" placeholder only once a row is read;
				// until then checkPassword returns false because loading fails first.
				password = DatabaseQueries.nullToEmpty(res.getString(3));
				levelId = res.getInt(4);
				subjectType = res.getInt(5);
				System.out.println("SubjectType for usertype " + getUserTypeId() + " is:" + subjectType);
				loaded = true;
			}
			res.close();
			s.close();
			ConnectionManager2.releaseConnection(c);
			// Clearing c after release keeps the catch block from releasing the connection twice.
			c = null;
		}
		catch(Exception e)
		{
			System.out.println(e);
			e.printStackTrace();
			try
			{
				if(c != null) ConnectionManager2.releaseConnection(c);
			}
			catch(Exception ignored) {  }
		}
		return loaded;
	}
	
	public boolean checkPassword(String password)
	{
		if(loaded == false)
		{
			if(loadUserType() == false) return false;
		}
		return password.equals(this.password);
	}

	public static void main(String[] args)
	{
		UserTypeInfo uti = new UserTypeInfo(1);
		uti.getLevelId();
	}
}
