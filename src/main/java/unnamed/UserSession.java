/*
 * Wraps the request's HTTP session, creating one if none exists, and keeps per-user state there as
 * typed attributes: language index and its charset, category, login flag, timezone and preferred
 * name. Typed getters return the caller's default when an attribute is absent. Language and
 * category are set from request parameters and headers, while storeUserInfo reads timezone and
 * preferred name from the UserPerson table for the stored username. Login checks clear the flag
 * once the session has outlived its inactive interval, and requireLogin redirects to the expired
 * page.
 */
package unnamed;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UserSession 
{
	private HttpSession session;

	public static final String SESSION_EXPIRED_URL = "/main/SessionExpired.html";
	
	public UserSession(HttpServletRequest request)
	{
		session = request.getSession(true);
	}

	public void logout()
	{
		setBooleanAttribute("IsLoggedIn", false);
	}
	
	public static String languageFromIndex(int index)
	{
	  String ret = "en-us";
		// Any index other than the three known ones yields "en-us".
		switch(index)
		{
			case LANG_EN_US_INDEX: ret = "en-us"; break;
			case LANG_JA_INDEX: ret = "ja"; break;
			case LANG_PDA_INDEX: ret = "pda240x320en-us"; break;
		}
		return ret;
	}

	public static int languageIndex(String name)
	{
		// Matching ignores case and any unknown name maps to index 0; a null name would throw,
		// which initLanguageFromRequest avoids by returning early.
		int index = LANG_EN_US_INDEX;
		if(name.equalsIgnoreCase(LANG_EN_US)) index = LANG_EN_US_INDEX;
		if(name.equalsIgnoreCase(LANG_JA)) index = LANG_JA_INDEX;
		if(name.equalsIgnoreCase(LANG_PDA)) index = LANG_PDA_INDEX;
		return index;
	}
	
	public String getLanguageName() {  return languageFromIndex(getLanguageIndex());  }
	public void setLanguageName(String name) {  setLanguageIndex(languageIndex(name));  }

	public void initLanguageFromRequest(HttpServletRequest request)
	{
	  String lang = RequestParams.getParameterString("lang", null, request);
	  
	  // If the request is from a PDA, override the specified language.
	  // The request is from a PDA if we get specific headers from it.
	  String agentOS = request.getHeader("UA-OS");
	  String pixels = request.getHeader("UA-pixels");
	  boolean isWinCe = agentOS != null && agentOS.indexOf("Windows CE") >= 0;
	  boolean is240x320 = pixels != null && pixels.equalsIgnoreCase("240x320");
	  // Both headers must match, for example UA-OS "Windows CE 5.0" with UA-pixels "240x320"; then
	  // the PDA language replaces any lang parameter.
	  if(isWinCe && is240x320)
	  {
	    lang = LANG_PDA;
	  }
	  
		// With no parameter and no PDA headers the stored language is left unchanged.
		if(lang == null) return;
		setLanguageName(lang);
	}

	public void setLanguageIndex(int languageIndex)
	{
		setIntAttribute("lang", languageIndex);
		// An index outside the three cases is still stored but leaves the previous charset in
		// place.
		switch(languageIndex)
		{
			case LANG_EN_US_INDEX: setCharset("UTF-8"); break;
			case LANG_JA_INDEX: setCharset("Shift_JIS"); break;
			case LANG_PDA_INDEX: setCharset("UTF-8"); break;
		}
	}
	public int getLanguageIndex() {  return getIntAttribute("lang", 0);  }
	
	public void setCategory(int category)
	{
		setIntAttribute("cat", category);
	}
	
	public void initCategoryFromRequest(HttpServletRequest request)
	{
		int type = RequestParams.getIntParameter("type", -1, request);
		// A type of -1, the default asked for here, leaves the stored category unchanged.
		if(type == -1)
		{
			return;
		}
		setCategory(type);
	}
	
	public int getCategory() {  return getIntAttribute("cat", -1);  }

	public void setCharset(String charset)
	{
		setStringAttribute("charcoding", charset);
	}

	public String getCharset()
	{
		return getStringAttribute("charcoding", "UTF-8");
	}
	
	// create a combined index of category and language, invalidValue if no category is set
	public int getCombinedIndex(int invalidValue)
	{
		int lang = getLanguageIndex();
		int cat = getCategory();
		if(cat < 0) return invalidValue;
		// Example: category 3 in Japanese (index 1) gives 3 + 20 * 1 = 23; combined values stay
		// distinct only while categories are below CATEGORY_COUNT.
		return cat + CATEGORY_COUNT * lang;
	}
	
	public int getCombinedIndexOrDefault()
	{
		return getCombinedIndex(-1);
	}

	public static final int CATEGORY_COUNT = 20;

	public int getIntAttribute(String key, int defaultValue)
	{
		int ret = defaultValue;
		// The cast throws ClassCastException if something other than an Integer is stored under
		// the key.
		Integer stored = (Integer)session.getAttribute(key);
		if(stored != null) ret = stored.intValue();
		return ret;
	}
	public void setIntAttribute(String key, int value)
	{
		Integer boxed = new Integer(value);
		session.setAttribute(key, boxed);
	}

	public String getStringAttribute(String key, String defaultValue)
	{
		String ret = (String)session.getAttribute(key);
		if(ret == null) ret = defaultValue;
		return ret;
	}
	public void setStringAttribute(String key, String value)
	{
		session.setAttribute(key, value);
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue)
	{
		Boolean ret = (Boolean)session.getAttribute(key);
		if(ret == null) return defaultValue;
		return ret.booleanValue();
	}
	public void setBooleanAttribute(String key, boolean value)
	{
		Boolean boxed = new Boolean(value);
		session.setAttribute(key, boxed);
	}

	public void setIntArrayAttribute(String key, int[] values)
	{
		session.setAttribute(key, values);
	}
	public int[] getIntArrayAttribute(String key)
	{
		return (int[])session.getAttribute(key);
	}
	
	// stores the following info in the session
	// "Timezone" (short, for example "PST")
	// "PreferredName" (falls back to the username)
	public void storeUserInfo()
	{
		String username = getUsername();
		
		String sql = "select TimeZone from UserPerson where Username=?";
		// Timezone falls back to "PST" when there is no row, the column is null or the query
		// fails.
		String timezone = queryStringForUsername(sql, username, "PST");
		setStringAttribute("Timezone", timezone);
		
		sql = "select PreferredName from UserPerson where Username=?";
		String preferredName = queryStringForUsername(sql, username, "");
		// An empty or missing preferred name is replaced by the username, itself "" when none is
		// stored.
		if(preferredName == null || preferredName.length() == 0) preferredName = username;
		setStringAttribute("PreferredName", preferredName);
	}

	private static String queryStringForUsername(String sql, String username, String defaultValue)
	{
		String ret = defaultValue;
		Connection c = null;
		try
		{
			c = ConnectionManager2.getConnection();
			PreparedStatement s = c.prepareStatement(sql);
			s.setString(1, username);
			ResultSet res = s.executeQuery();
			if(res.next())
			{
				String value = res.getString(1);
				if(value != null) ret = value;
			}
			res.close();
			s.close();
			ConnectionManager2.releaseConnection(c);
			// Clearing c after the normal release keeps the catch block from releasing the same
			// connection again.
			c = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				if(c != null) ConnectionManager2.releaseConnection(c);
			}
			catch(Exception ignored) {  }
		}
		return ret;
	}

	public boolean checkLoggedIn()
	{
		// An expired session loses its login flag, so this keeps returning false until something
		// sets the flag true again.
		if(isSessionExpired()) setBooleanAttribute("IsLoggedIn", false);
		return getBooleanAttribute("IsLoggedIn", false);
	}
	
	// Redirects to the session expired page unless the user is logged in.
	// Returns true if the response was redirected; the caller should then return.
	public boolean requireLogin(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		if(checkLoggedIn() == false)
		{
      // Returning true tells the caller a redirect was sent and it must write nothing more.
      response.sendRedirect(SESSION_EXPIRED_URL);
			return true;
		}
		return false;
	}
	
	public static void redirectToSessionExpired(HttpServletResponse response)
			throws IOException
	{
      response.sendRedirect(SESSION_EXPIRED_URL);
	}

	public String getTimezone()
	{
		return getStringAttribute("Timezone", "PST");
	}
	
	public int getPersonId() {  return getIntAttribute("PersonID", 0);  }
	public String getUsername() {  return getStringAttribute("Username", "");  }
	public String getPreferredName() {  return getStringAttribute("PreferredName", "");  }
	
	// Language is a very short string to indicate the language the session is in
	public static final String LANG_EN_US = "en-us";
	public static final String LANG_JA = "ja";
	public static final String LANG_PDA = "pda240x320en-us";
	
	public static final int LANG_EN_US_INDEX = 0;
	public static final int LANG_JA_INDEX = 1;
	public static final int LANG_PDA_INDEX = 2;

  public boolean isSessionExpired()
  {
    long lastAccessed = session.getLastAccessedTime();
    // the inactive interval is in seconds, the access time in milliseconds
    long maxTime = session.getMaxInactiveInterval() * 1000L;
    // a negative interval means the session never times out
    if(maxTime < 0) return false;

    // Example: an interval of 1800 seconds gives 1,800,000 ms, so the session counts as expired
    // once more than that has passed since its last access.
    return (System.currentTimeMillis() > (lastAccessed + maxTime));
  }
  
	public static void main(String args[])
	{
	}

}
