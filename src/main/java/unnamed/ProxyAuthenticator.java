package unnamed;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * All state is static, so it is shared by every instance and by every proxy request.
 */
public class ProxyAuthenticator extends Authenticator {

  private static String username = null;
  private static String password = null;

  /** If true (default false), saved proxy credentials are used if the proxy requests them. */
  public static boolean useSavedCredentials = false;

  /** If true (default false), the login dialog will open if the proxy requests credentials. */
  public static boolean promptForCredentials = false;

  /**
    Number (default -1) of times that the proxy can still request credentials.
    At 0 no more credentials are given; a negative value means no limit.
    Set to any positive value to prevent the proxy from requesting credentials
    more than that many times.
    */
  public static int retryCount = -1;

  /** If true (default false), the login dialog was cancelled by the user. */
  public static boolean cancelled = false;

  /*===============================================================
    DESC: Converts a string to a character array.
  ===============================================================*/
  private char[] toChars(String string) {
    char[] charArray = new char[string.length()];
    string.getChars(0,charArray.length,charArray,0);
    return(charArray);
    }


  /*===============================================================
    DESC: Stores credentials.
  ===============================================================*/
  public void storeCredentials(String username, String password) {
    ProxySettingsStore pss = ProxySettingsStore.getInstance();
    pss.setUsername(username);
    pss.setPassword(password);
    }

  
  /*===============================================================	
    DESC: Returns PasswordAuthentication object to JVM. 
  ===============================================================*/
  public PasswordAuthentication getPasswordAuthentication() {
    if (retryCount==0) 
      return(null);
    if (retryCount>0)
      retryCount--;
    this.username = null;
    this.password = null;
    if (useSavedCredentials) {
      ProxySettingsStore pss = ProxySettingsStore.getInstance();
      // These statics are cleared on each call, so only credentials obtained for this request
      // are returned.
      this.username = pss.getUsername(null);
      this.password = pss.getPassword(null);
      }
    if (promptForCredentials) {
      LoginDialog ld = new LoginDialog();
      if(!ld.showAndWaitForLogin()) {
        this.cancelled = true;
        return(null);
        }
      else {
        this.username = ld.getUsername();
        this.password = ld.getPassword();
        if (ld.isRemembered()) {
          storeCredentials(this.username, this.password);
          }
        }
      }
    // Returns null when either value is missing; PasswordAuthentication would not accept a null
    // user name.
    if (this.username == null || this.password == null)
      return null;
    return(new PasswordAuthentication(this.username,toChars(this.password)));
    }

  }
