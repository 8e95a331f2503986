/*
 * Finds a working way to fetch a URL: first a direct connection, then proxy settings from
 * ProxySettingsStore, then those from SystemProxySettings, which are copied into the store when
 * they work. Chosen proxies are written into JVM-wide system properties, so they affect every
 * later connection in the process. For each proxy source, tryAuthenticationModes installs a
 * ProxyAuthenticator as the global default and steers it through its static fields: no
 * credentials, then saved ones, then user prompts. Every method is static and shares that global
 * state, so overlapping calls would see each other's settings.
 */
package unnamed;

import java.net.Authenticator;
import java.util.Properties;

public class ProxyConfiguration {

    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    /**
     * Timeout handed to UrlFetcher for unattended attempts; PROMPT_TIMEOUT replaces it during the
     * prompt stage.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int PROMPT_TIMEOUT = 60000;

    private static boolean fetchWithDefaultTimeout(String url) {
        return fetchWithTimeout(url, CONNECT_TIMEOUT);
    }

    /**
     * Success means UrlFetcher returned a non-null, non-empty string. Only the first 100
     * characters are logged, so a 250-character reply logs characters 0 to 99.
     */
    private static boolean fetchWithTimeout(String url, int timeout) {
        UrlFetcher urlFetcher = new UrlFetcher(url, timeout);
        String result = urlFetcher.fetchString();
        boolean fail = (result == null || result.length() == 0);
        String resultMsg = fail ? "NULL" :
                (result.length() < 100 ? result : result.substring(0, 100));
        System.out.println("ProxyConfiguration got result: " + resultMsg);
        return !fail;
    }

    /**
     * Stops at the first step that fetches content. Only the system-settings step persists what
     * worked, since the property-file values already come from the store.
     */
    public static boolean fetchContents(String url) {

        boolean success;

        // Try default configuration with no user intervention
        System.out.println("PROXY Trying no configuration");
        if (fetchWithDefaultTimeout(url)) {
            System.out
                    .println("PROXY w/ no configuration: succeeded in getting contents of "
                            + url);
            return true;
        }

        // System properties set during the property-file step are not cleared before the system
        // step, so keys the system settings do not supply keep their earlier values.
        ProxySettingsStore store = ProxySettingsStore.getInstance();
        SystemProxySettings ieSettings = SystemProxySettings.getInstance();

        // setup proxy using prop file values and check it out
        System.out.println("PROXY Trying property file");

        // When the source yields no server for any protocol, nothing is set and the authentication
        // modes are skipped.
        success = applyProxySettings(store);
        if (success) {
            success = tryAuthenticationModes(url);
        }

        if (success) {
            System.out.println("PROXY using prop file: succeeded in getting contents of " + url);
            return true;
        }

        System.out.println("PROXY Trying system settings");

        success = applyProxySettings(ieSettings);
        if (success) {
            success = tryAuthenticationModes(url);
        }

        if (success) {
            // Copies the working system values into the store, so a later call finds them at the
            // property-file step.
            saveSystemSettings();
            System.out.println("PROXY using system settings: succeeded in getting contents of " + url);
        }
        System.out.println("PROXY : failed in getting contents of " + url);

        return success;
    }

    /**
     * Copies the default, http and https server and port from the system settings into the store,
     * skipping any value still at its fallback of null or -1. Each store setter saves the file, so
     * up to six writes happen.
     */
    private static void saveSystemSettings() {
        System.out.println("PROXY : saving system settings to property file");

        ProxySettings ieSettings = SystemProxySettings.getInstance();
        ProxySettingsStore store = ProxySettingsStore.getInstance();

        String server;
        int port;

        server = ieSettings.getDefaultServer(null);
        if (server != null) {
            store.setDefaultServer(server);
        }

        port = ieSettings.getDefaultPort(-1);
        if (port != -1) {
            store.setDefaultPort(port);
        }

        server = ieSettings.getServer(HTTP_SCHEME, null);
        if (server != null) {
            store.setServer(HTTP_SCHEME, server);
        }

        port = ieSettings.getPort(HTTP_SCHEME, -1);
        if (port != -1) {
            store.setPort(HTTP_SCHEME, port);
        }

        server = ieSettings.getServer(HTTPS_SCHEME, null);
        if (server != null) {
            store.setServer(HTTPS_SCHEME, server);
        }

        port = ieSettings.getPort(HTTPS_SCHEME, -1);
        if (port != -1) {
            store.setPort(HTTPS_SCHEME, port);
        }
    }

    /**
     * Tries three credential strategies in turn and returns at the first successful fetch: the
     * authenticator with no flags set, saved credentials, then up to three prompted attempts, for
     * at most five fetches. Each ProxyAuthenticator flag is cleared right after its stage, so
     * later authentication requests in the process see it off.
     */
    public static boolean tryAuthenticationModes(String url) {
        boolean worked;

        // Try no authentication
        Authenticator.setDefault(new ProxyAuthenticator());
        System.out.println("PROXY w/ no authentication: switched to no authentication");

        ProxyAuthenticator.retryCount = 3; // retry only 3 times, no matter what

        worked = fetchWithDefaultTimeout(url);

        // Reset to -1 right after the fetch and before any return, so the cap of 3 covers only
        // this attempt.
        ProxyAuthenticator.retryCount = -1;

        if (worked) {
            System.out.println("PROXY w/ no authentication: succeeded in getting contents of " + url);
            return true;
        }

        System.out.println("PROXY w/ no authentication: failed after 3 tries to get contents of " + url);

        // Try file authentication
        System.out.println("PROXY w/ file authentication: Switched authentication mode to file");

        ProxyAuthenticator.useSavedCredentials = true;

        ProxyAuthenticator.retryCount = 3;  // retry only 3 times, no matter what

        worked = fetchWithDefaultTimeout(url);

        ProxyAuthenticator.retryCount = -1;
        ProxyAuthenticator.useSavedCredentials = false;

        if (worked) {
            System.out.println("PROXY w/ file authentication: succeeded in getting contents of " + url);
            return true;
        }

        System.out.println("PROXY w/ file authentication: failed after 3 tries to get contents of " + url);

        // Try prompt user authentication
        System.out.println("PROXY w/ prompt authentication: Switched authentication mode to prompt");

        ProxyAuthenticator.promptForCredentials = true;

        // Each pass is one prompted fetch with the longer PROMPT_TIMEOUT; the loop ends early on
        // success or when ProxyAuthenticator.cancelled is set, so all three passes run only when
        // neither happens.
        for (int i = 0; i < 3; i++) {
            System.out.println("PROXY w/ prompt authentication: Iteration: " + i);
            ProxyAuthenticator.retryCount = 3; // retry only 3 times, no matter what
            worked = fetchWithTimeout(url, PROMPT_TIMEOUT);
            ProxyAuthenticator.retryCount = -1;
            // Cancellation is checked before success, so after a cancel worked still holds that
            // last fetch's result and is returned as is.
            if (ProxyAuthenticator.cancelled) {
                break;
            }
            if (worked) {
                break;
            }
        }

        ProxyAuthenticator.promptForCredentials = false;

        if (worked) {
            System.out.println("PROXY w/ prompt authentication: succeeded in getting contents of " + url);
            return true;
        }

        System.out.println("PROXY w/ prompt authentication: failed after 3 tries to get contents of " + url);

        return false;
    }

    /**
     * The configured port is written, or 8080 when none is set. A null server would
     * make Properties.put throw NullPointerException.
     */
    public static void applySocksProxy(ProxySettings proxySettings) {
        String server = proxySettings.getDefaultServer(null);
        int port = proxySettings.getDefaultPort(8080);
        Properties sysProperties = System.getProperties();
        sysProperties.put("socksProxyHost", server);
        sysProperties.put("socksProxyPort", Integer.toString(port));
    }

    /**
     * Applies http, https and then the default entry, returning true if any of the three found a
     * server. Because applyProxyForProtocol falls back to the default pair, settings with only a
     * default server and port set both the http.* and https.* properties. The null-protocol call
     * writes no properties; it only reports whether a default server exists.
     */
    public static boolean applyProxySettings(ProxySettings proxySettings) {
        boolean appliedHttp = applyProxyForProtocol(HTTP_SCHEME, proxySettings);
        boolean appliedHttps = applyProxyForProtocol(HTTPS_SCHEME, proxySettings);
        boolean appliedGeneral = applyProxyForProtocol(null, proxySettings);

        System.out.println("Set ProxyConfiguration for " + HTTP_SCHEME + ": "
                + appliedHttp + " " + HTTPS_SCHEME + ": " + appliedHttps
                + ", general: " + appliedGeneral);

        return appliedHttp || appliedHttps || appliedGeneral;
    }

    // falls back to the default server and port when the protocol has none
    public static boolean applyProxyForProtocol(String protocol, ProxySettings proxySettings) {

        String proxyServer = null;
        int proxyPort = -1;

        boolean found = false;

        if (protocol == null) {
            proxyServer = proxySettings.getDefaultServer(null);
            proxyPort = proxySettings.getDefaultPort(-1);
            found = (proxyServer != null);
        } else {
            proxyServer = proxySettings.getServer(protocol, null);
            proxyPort = proxySettings.getPort(protocol, -1);
            found = (proxyServer != null);

            // Server and port are replaced as a pair: with an http port of 8080 but no http
            // server, the default server and default port are used and 8080 is dropped.
            if (!found) {
                proxyServer = proxySettings.getDefaultServer(null);
                proxyPort = proxySettings.getDefaultPort(-1);
                found = (proxyServer != null);
            }
        }

        if (!found) {
            return false;
        }

        System.out.println("Got Proxy Server for protocol: " + protocol
                + " servername: " + proxyServer + " Port: " + proxyPort);

        // A server found without any port is still applied, and its port is written as "-1".
        setSystemProxyProperties(protocol, proxyServer, proxyPort);

        return true;
    }

    /**
     * Writes <protocol>.proxySet, .proxyHost and .proxyPort, e.g. https.proxyHost and
     * https.proxyPort for "https"; a null protocol returns before touching the system properties.
     */
    private static void setSystemProxyProperties(String protocol, String proxyServer, int proxyPort) {

        if (protocol == null) {
            return;
        }

        String protocolStr = "";
        if (protocol != null) {
            protocolStr = protocol + ".";
        }

        Properties sysProperties = System.getProperties();
        if (proxyServer == null) {
            sysProperties.remove(protocolStr + "proxySet");
        } else {
            System.out.println("Java Properties for protocol: " + protocol
                    + " servername: " + proxyServer + " Port: " + proxyPort);
            sysProperties.put(protocolStr + "proxySet", "true");
            sysProperties.put(protocolStr + "proxyHost", proxyServer);
            sysProperties.put(protocolStr + "proxyPort", Integer.toString(proxyPort));
        }
    }
}
