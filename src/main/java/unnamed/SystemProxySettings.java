/*
 * Reads the system proxy string through a native library and answers host and port queries from
 * it, falling back to the caller's defaults only when no string was found. getInstance reloads the
 * string on every call. An '=' in the string makes only the per-protocol getters apply; without
 * one, only the default getters apply.
 */
package unnamed;

import lorlelin.nativeCode.ProxySettingsNative;

public class SystemProxySettings implements ProxySettings {
  private static SystemProxySettings instance = null;
  public String multiProxyString = null;
  
  public synchronized static SystemProxySettings getInstance() {
    if (instance == null)
      instance = new SystemProxySettings();
    // Runs load on every call, not just at creation, so each caller sees the system settings as
    // they are now.
    instance.load();
    return instance;
    }
  
  
  private void load() {
    ProxySettingsNative.loadLibrary();
    String multiString = null;
    
    // Any Throwable from the native call is printed and leaves the string null, which makes the
    // getters return their defaults.
    try {
      multiString = ProxySettingsNative.getProxyInfo();
      }
    catch (Throwable ex) {
      ex.printStackTrace();
      }
      
    System.out.println("SystemProxySettings got multi-protocol proxy string: '" + multiString + "'");
    
    // An empty result is treated the same as no proxy.
    if (multiString == null || multiString.length() == 0) {
      multiProxyString = null;
      }
    else {
      multiProxyString = multiString;
      }
    }
  
  
  public String getServer(String defaultProtocol, String defaultServer) {
    String combinationStr = null;
    if (multiProxyString != null) {
      combinationStr = findProtocolEntry(multiProxyString, defaultProtocol);
      System.out.println("combinationStr: " + combinationStr + " from protocol: " + defaultProtocol + " and multiStr: " + multiProxyString);
      // If the protocol has no entry, findProtocolEntry returns null and parseHost returns null,
      // not defaultServer.
      return parseHost(combinationStr);
      }
    
    return defaultServer;
    }
  
  
  public int getPort(String defaultProtocol, int defaultPort) {
    String combinationStr = null;
    if (multiProxyString != null) {
      combinationStr = findProtocolEntry(multiProxyString, defaultProtocol);
      // A missing protocol entry yields -1 here rather than defaultPort.
      return parsePort(combinationStr);
      }
    return defaultPort;
    }
  
  
  public String getDefaultServer(String defaultServer) {
    String combinationStr = null;
    if (multiProxyString != null) {
      combinationStr = validateSingleProxy(multiProxyString);
      return parseHost(combinationStr);
      }
    return defaultServer;
    }
  
  
  public int getDefaultPort(int defaultPort) {
    String combinationStr = null;
    if (multiProxyString != null) {
      combinationStr = validateSingleProxy(multiProxyString);
      return parsePort(combinationStr);
      }
    return defaultPort;
    }
  
  
  public static String parseHost(String s) {
    if (s == null || s.length() == 0) return null;
    s = StringUtil.substringBeforeText(s, ";", s);
    s = StringUtil.substringAfterText(s, "://", s);
    s = StringUtil.substringBeforeChar(s, ':', s);
    return s.trim();
    }
  
  
  public static int parsePort(String s) {
    if (s == null || s.length() == 0) return -1;
    s = StringUtil.substringBeforeText(s, ";", s);
    s = StringUtil.substringAfterText(s, "://", s);
    // "-1" is passed as the fallback text, and parseInt throws NumberFormatException if the
    // remaining text is not a number.
    s = StringUtil.substringAfterChar(s, ':', "-1");
    return Integer.parseInt(s.trim());
    }

  
  /**
   * Any '=' in the string counts as the per-protocol form, so the default getters then return a
   * null host and port -1.
   */
  private static String validateSingleProxy(String proxyStr) {
    if (proxyStr.indexOf('=') != -1)
      return null;
    else
      return proxyStr;
    }
  
  
  /**
   * Entries are split on ';', and the name before '=' is compared with protocol ignoring case. The
   * first match wins.
   */
  private static String findProtocolEntry(String proxyStr, String protocol) {
    if (proxyStr.indexOf('=') == -1)
      return null;
    String[] entries = StringUtil.splitOnChar(proxyStr, ';');
    for (String entry : entries) {
      if (StringUtil.substringBeforeChar(entry, '=', "").equalsIgnoreCase(protocol)) {
        return StringUtil.substringAfterChar(entry, '=', "");
        }
      }
    return null;
    }
  
  }
