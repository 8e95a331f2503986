/*
 * Reads typed values from a servlet request's parameters, attributes and headers, returning a
 * caller default when a value is absent, is the text "null", or fails to convert. getStringValue
 * and getIntValue try the parameter first, then an attribute of the same key. The validation
 * methods turn ErrorFlags bits and UserItemQueries lookups into attributes named "message" plus
 * the bit's decimal value, each set to TRUE_VALUE. addMessageFlag builds those same names into
 * query strings.
 */
package unnamed;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestParams {

	/**
	 * Accepted as true by getBooleanParameter, compared by getAttributeFlag, and the value every
	 * message flag attribute is set to.
	 */
	public static final String TRUE_VALUE  = "1";
	/**
	 * Accepted as false by getBooleanParameter, alongside "false".
	 */
	public static final String FALSE_VALUE = "0";

	/**
	 * The attribute is read only when getParameterString returns null, which happens for a missing
	 * parameter or the text "null".
	 */
	public static String getStringValue( String key, String defaultVal, HttpServletRequest request ) {
		String result = getParameterString( key, null,request );
		if ( result == null ) {
		  result = getAttributeString( key, defaultVal, request );
		}
		return result;
	}
	
	/**
	 * 7 * 24 * 3600 * 1000 = 604,800,000; the 7L keeps the whole product in long arithmetic.
	 */
	public static long getWeekMillis() {
		return 7L * 24 * 3600 * 1000;
	}

	/**
	 * Integer.MIN_VALUE marks "no usable parameter", so a parameter whose text is exactly that
	 * value also falls through to the attribute.
	 */
	public static int getIntValue( String key, int defaultVal, HttpServletRequest request ) {
		int result = getIntParameter( key, Integer.MIN_VALUE,request );
		if ( result == Integer.MIN_VALUE ) {
		  result = getIntAttribute( key, defaultVal, request );
		}
		return result;
	}

	/**
	 * A missing parameter makes equalsIgnoreCase throw NullPointerException, which the catch turns
	 * into defaultVal. Any other value is rebuilt as UTF-8, from StringUtil.toByteArray when
	 * hasBrokenEncoding reports it, else from its bytes in the platform charset.
	 */
	public static String getParameterString( String key, String defaultVal, HttpServletRequest request ) {
		String result = defaultVal;
		try {
		  String encoding = "UTF-8";
		  String r = request.getParameter( key );
		  if ( r.equalsIgnoreCase("null") ) {
			// keep default
		  } else {
			if ( StringUtil.hasBrokenEncoding(r) ) {
			  byte[] barr = StringUtil.toByteArray(r);
			  result = new String( barr, encoding );
		    } else {
			  byte[] barr = r.getBytes();
			  result = new String( barr, encoding );
			}
		  }
		} catch ( Exception e ) {
		  result = defaultVal;
		}
		return result;
	}

	/**
	 * Accepts "true"/"1" and "false"/"0" in any case; other text such as "yes", the text "null",
	 * or a missing parameter returns defaultVal.
	 */
	public static boolean getBooleanParameter( String key, boolean defaultVal, HttpServletRequest request ) {
		boolean result = defaultVal;
		try {
		  String r = request.getParameter( key );
		  if ( r.equalsIgnoreCase("null") ) {
			// keep default
		  } else if ( r.equalsIgnoreCase("true") ) {
			result = true;
		  } else if ( r.equalsIgnoreCase(TRUE_VALUE) ) {
			result = true;
		  } else if ( r.equalsIgnoreCase("false") ) {
			result = false;
		  } else if ( r.equalsIgnoreCase(FALSE_VALUE) ) {
			result = false;
		  }
		} catch ( Exception e ) {
		  result = defaultVal;
		}
		return result;
	}

	/**
	 * parseInt does no trimming, so " 42", "4.2" or an out-of-range value returns defaultVal, just
	 * as a missing parameter does.
	 */
	public static int getIntParameter( String key, int defaultVal, HttpServletRequest request ) {
		int result = defaultVal;
		try {
		  String r = request.getParameter( key );
		  if ( r.equalsIgnoreCase("null") ) {
			// keep default
		  } else {
			result = Integer.parseInt(r);
		  }
		} catch ( Exception e ) {
		  result = defaultVal;
		}
		return result;
	}

	public static long getLongParameter( String key, long defaultVal, HttpServletRequest request ) {
		long result = defaultVal;
		try {
		  String r = request.getParameter( key );
		  if ( r.equalsIgnoreCase("null") ) {
			// keep default
		  } else {
			result = Long.parseLong(r);
		  }
		} catch ( Exception e ) {
		  result = defaultVal;
		}
		return result;
	}

	/**
	 * An attribute holding a non-String object fails the cast and returns defaultVal.
	 */
	public static String getAttributeString( String key, String defaultVal, HttpServletRequest request ) {
		String result = defaultVal;
		try {
		  String r = (String)request.getAttribute( key );
		  if ( r == null ) {
			// keep default
		  } else {
			result = r;
		  }
		} catch ( Exception e ) {
		  result = defaultVal;
		}
		return result;
	}

	/**
	 * Returns true whenever defaultVal is true, whatever the attribute holds; the "" default keeps
	 * r non-null for the equals call.
	 */
	public static boolean getAttributeFlag( String key, boolean defaultVal, HttpServletRequest request ) {
		String r = getAttributeString( key, "", request );
		return r.equals(TRUE_VALUE ) || defaultVal;
	}
	
	/**
	 * Under the servlet API a null value leaves the attribute absent.
	 */
	public static void setStringAttribute( String key, String value, HttpServletRequest request ) {
	  request.removeAttribute( key );
	  request.setAttribute( key, value );
	}

	
	/**
	 * Only Integer attributes, as setIntAttribute stores them, are read; any other type fails the
	 * cast and returns defaultVal.
	 */
	public static int getIntAttribute( String key, int defaultVal, HttpServletRequest request ) {
		int result = defaultVal;
		try {
		  Integer r = (Integer)request.getAttribute( key );
		  if ( r == null ) {
			// keep default
		  } else {
			result = r.intValue();
		  }
		} catch ( Exception e ) {
		  result = defaultVal;
		}
		return result;
	}

	/**
	 * defaultVal is used only when the header is absent; an empty header value is returned as is.
	 */
	public static String getHeaderValue( String key, String defaultVal, HttpServletRequest request ) {
		String result = defaultVal;
		if (request.getHeader(key) != null)
		{
		    result = request.getHeader(key);
		}
		return result;
	}
	
	
	public static void setIntAttribute( String key, int value, HttpServletRequest request ) {
	  request.removeAttribute( key );
	  request.setAttribute( key, new Integer(value) );
	}

	/**
	 * An Expires value of "0" is not a valid date, which HTTP clients treat as already expired.
	 */
	public static void disableCaching( HttpServletResponse resp ) {
		resp.setHeader( "Cache-Control", "no-cache" );
		resp.setHeader( "Pragma", "no-cache" );
		resp.setHeader( "Expires", "0" );
	}
	
	/**
	 * Returns 100 when no Integer "error" attribute is set.
	 */
	public static int getErrorCode( HttpServletRequest request ) {
		return getIntAttribute( "error", 100, request );
	}

	public static void setErrorCode( int error, HttpServletRequest request ) {
		setIntAttribute( "error", error, request );
	}
	
	/**
	 * Returns an empty string when no "message" attribute is set.
	 */
	public static String getMessage( HttpServletRequest request ) {
		 return getAttributeString( "message", "", request );
	}

	public static void setMessage( String message, HttpServletRequest request ) {
	  setStringAttribute( "message", message, request );
	}
	
	//------------------ Error Message Stuff: ------------------

	public static String addMessageFlag( int idx, String query ) {
		// For example, addMessageFlag(4, null) returns "?message4=1".
		String key = "message" + idx;
		String result = appendParam( key, TRUE_VALUE, query );
		return result;
	}

	/**
	 * Only spaces in val are encoded: appendParam("n", "a b", "?x=1") gives "?x=1&n=a%20b", and an
	 * empty query gives "?n=a%20b". A null val throws NullPointerException.
	 */
	public static String appendParam( String key, String val,  String query ) {
		  String result;
		  val = encodeSpaces(val);
		  if ( query==null || query.length()==0 ) {
			result = "?"+key+"="+val;
		  } else  {
			result = query+"&"+key+"="+val;
		  }
		  return result;
	}

	/**
	 * Rescans from the start after each replacement, so "a b c" becomes "a%20b%20c".
	 */
	private static String encodeSpaces( String query ) {
		int idx = query.indexOf(' ');
		while ( idx != -1 ) {
			query = query.substring(0, idx)+"%20"+query.substring(idx+1, query.length());
			idx = query.indexOf(' ');			
		}

		return query;
	}

	/**
	 * Bits 1, 4 and 8 set message1, message4 and message8, while message2 comes from isEmailTaken
	 * called with user ID -1. Attributes already on the request are never cleared here.
	 */
	public static boolean setValidationMessages( String email, HttpServletRequest request ) {
		boolean hasError = false;
		
		int flags = ErrorFlags.getEmailFlags( email );
		if ( (flags & 1) != 0 ) {
			setStringAttribute( "message1", TRUE_VALUE, request );
			hasError = true;
		}
		if ( UserItemQueries.isEmailTaken( email, -1 ) ) {
			setStringAttribute( "message2", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 4) != 0 ) {
			setStringAttribute( "message4", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 8) != 0 ) {
			setStringAttribute( "message8", TRUE_VALUE, request );
			hasError = true;
		}

		return hasError;
	}

	/**
	 * Each bit sets the attribute named by its decimal value; for example, 0x40 gives message64.
	 */
	public static boolean setSignupErrorFlags( String userName, String email, HttpServletRequest request ) {
		// messages 32 - 64
		// message 16
		// message 128
		boolean hasError = false;

		int flags = ErrorFlags.getSignupFlags(userName, email);
		if ( (flags & 0x20) != 0 ) {
			setStringAttribute( "message32", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x40) != 0 ) {
			setStringAttribute( "message64", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x10) != 0 ) {
			setStringAttribute( "message16", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x80) != 0 ) {
		  setStringAttribute( "message128", TRUE_VALUE, request );
		  hasError = true;
	    }
		return hasError;
	}

	/**
	 * Flags of 0x900, for example, set message256 and message2048.
	 */
	public static boolean setProfileErrorFlags( String userName, String email, HttpServletRequest request ) {
		boolean hasError = false;
		int flags = ErrorFlags.getProfileFlags(userName, email);
		if ( (flags & 0x100) != 0 ) {
			setStringAttribute( "message256", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x200) != 0 ) {
			setStringAttribute( "message512", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x400) != 0 ) {
			setStringAttribute( "message1024", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x800) != 0 ) {
			setStringAttribute( "message2048", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x1000) != 0 ) {
			setStringAttribute( "message4096", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x2000) != 0 ) {
			setStringAttribute( "message8192", TRUE_VALUE, request );
			hasError = true;
		}

		return hasError;
	}

	/**
	 * message65536 comes from isActiveEmailTaken rather than from a flag bit. Every attribute set
	 * here makes the result true.
	 */
	public static boolean setEmailErrorFlags( String email, String confEmail, int userItemID,
			                                  HttpServletRequest request, boolean checkInvitees ) {

		System.out.println("****SignupForm.hasEmailError userItemID: "+userItemID );
		boolean hasError = false;
		
		int flags = ErrorFlags.getEmailErrorFlags( email, confEmail, userItemID, checkInvitees );
		if ( (flags & 0x4000) != 0 ) {
			setStringAttribute( "message16384", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x8000) != 0 ) {
			setStringAttribute( "message32768", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x20000) != 0 ) {
			setStringAttribute( "message131072", TRUE_VALUE, request );
			hasError = true;
		}
		if ( UserItemQueries.isActiveEmailTaken( email, userItemID, checkInvitees ) ) {
			System.out.println("email exists in verified emails userItemID: "+userItemID+" email: "+email );
			setStringAttribute( "message65536", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x40000) != 0 ) {
			System.out.println("email has invalid chars: " );
			setStringAttribute( "message262144", TRUE_VALUE, request );
			hasError = true;
		}
		if ( (flags & 0x80000) != 0 ) {
			System.out.println("email has confirm error: " );
			setStringAttribute( "message524288", TRUE_VALUE, request );
			hasError = true;
		}
		// Runs only when nothing above was set; the invitee case sets message2097152 but leaves
		// hasError false.
		if ( !hasError && UserItemQueries.isEmailTaken( email, userItemID ) ) {
			String userStatus = UserItemQueries.getUsername(userItemID);
			if ( "INVITEE".equals( userStatus ) ) {
				System.out.println("email belongs an invitee email userItemID: "+userItemID+" email: "+email );
				setStringAttribute( "message2097152", TRUE_VALUE, request );
			}
		}
		return hasError;
	}

	/**
	 * Adds 65536, the code that setEmailErrorFlags reports as message65536; the invitee check is
	 * not made here.
	 */
	public static int countEmailErrors( String email, String confEmail, int userItemID, boolean checkInvitees ) {

		System.out.println("****SignupForm.hasEmailError userItemID: "+userItemID );
		
		int emailErrors = ErrorFlags.getEmailErrorFlags( email, confEmail, userItemID, checkInvitees );
		if ( UserItemQueries.isActiveEmailTaken( email, userItemID, checkInvitees ) ) {
			System.out.println("email exists in verified emails userItemID: "+userItemID+" email: "+email );
			emailErrors += 65536;
		}
		return emailErrors;
	}

	/**
	 * vals and options are parallel arrays, so options must be at least as long as vals. Each
	 * entry writes the value, then "selected" or "", then the option text. Returns whether key
	 * matched a value.
	 */
	public static boolean writeSelectOptions( String key,
			                                  String[] vals,
			                                  String[] options,
			                                  HtmlMaker out ) {
		boolean foundKey = false;
		String selected = "selected";
		String unselected = "";
		for ( int j=0; out.doContinueLoop( j<vals.length ); j++ ) {
			String s1 = vals[j];
			String s2 = options[j];
			out.writeString(s1);
			// Before any match, with a non-blank key, "Other" is also marked: key "Blue" over
			// {"Red","Other","Blue"} marks both "Other" and "Blue".
			if (!foundKey && !StringUtil.isBlank(key) && s1.equals(key) ) {
				out.writeString(selected); foundKey=true;
			} else if ( !foundKey && !StringUtil.isBlank(key) && s1.equals("Other") ) 
			{
				out.writeString(selected); 
			} else {
				out.writeString(unselected);
			}
			out.writeString(s2);
		}
		return foundKey;
	}
	
	/**
	 * Marks every value equal to key; a null key marks none.
	 */
	public static void writeSelectOptionsNoOther(String key, String[] vals, String[] options,
			HtmlMaker out) {
		String selected = "selected";
		String unselected = "";
		for (int j = 0; out.doContinueLoop(j < vals.length); j++) {
			String s1 = vals[j];
			String s2 = options[j];
			out.writeString(s1);
			if (vals[j].equals(key)) {
				out.writeString(selected);
			} else {
				out.writeString(unselected);
			}
			out.writeString(s2);
		}
	}

	
	
}
