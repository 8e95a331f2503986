/*
 * Singleton ProxySettings backed by a PropertyFile at SETTINGS_FILE, which also holds a username
 * and a password. Per-protocol keys append the protocol to a base key, while the default server
 * and port use the bare key. Each setter writes its value and saves the file at once. If the file
 * fails the check or cannot be opened, a new file holding only a header comment is written and
 * opened instead.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;

public class ProxySettingsStore implements ProxySettings {

    private static ProxySettingsStore INSTANCE = null;

    public static synchronized ProxySettingsStore getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProxySettingsStore();
        }
        return INSTANCE;
    }

    private PropertyFile store;
    /**
     * Relative path, resolved against the working directory; it is read only when the singleton is
     * first built, so changing it later does not affect the existing instance.
     */
    public static String SETTINGS_FILE = "ProxySettings.txt";

    private static final String PROXY_SERVER_KEY = "ProxyServer";
    private static final String PROXY_PORT_KEY = "ProxyPort";
    private static final String PROXY_USERNAME_KEY = "ProxyUsername";
    private static final String PROXY_PASSWORD_KEY = "ProxyPassword";

    private ProxySettingsStore() {
        try {
            FileUtil.checkFile(new File(SETTINGS_FILE), false);
            store = new PropertyFile(SETTINGS_FILE);
        } catch (Exception e) {
            // The second open is attempted whatever createSettingsFile returns; if it throws too,
            // the exception is swallowed.
            createSettingsFile();
            try {
                store = new PropertyFile(SETTINGS_FILE);
            } catch (Exception e1) {
                // just quit
            }
        }
    }

    private boolean createSettingsFile() {
        try {
            // FileOutputStream truncates, so any existing file at this path is replaced by the
            // header line alone.
            FileOutputStream outFile = new FileOutputStream(SETTINGS_FILE);
            outFile.write("# Proxy Properties\r\n".getBytes());
            outFile.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getUsername(String defaultUsername) {
        return store.getString(PROXY_USERNAME_KEY, defaultUsername);
    }

    public String getPassword(String defaultPassword) {
        return store.getSecret(PROXY_PASSWORD_KEY, defaultPassword);
    }

    public String getServer(String protocol, String defaultServer) {
        // For protocol "http" the key is "ProxyServerhttp"; a null protocol gives
        // "ProxyServernull", not the default key.
        String proxyString = PROXY_SERVER_KEY + protocol;
        return store.getString(proxyString, defaultServer);
    }

    public int getPort(String protocol, int defaultPort) {
        String proxyString = PROXY_PORT_KEY + protocol;
        return store.getInt(proxyString, defaultPort);
    }

    public String getDefaultServer(String defaultServer) {
        return store.getString(PROXY_SERVER_KEY, defaultServer);
    }

    public int getDefaultPort(int defaultPort) {
        return store.getInt(PROXY_PORT_KEY, defaultPort);
    }

    public void setUsername(String username) {
        store.setString(PROXY_USERNAME_KEY, username);
        // Each setter saves the whole file immediately, so a series of setters writes it once per
        // call.
        store.save();
    }

    public void setPassword(String password) {
        store.setSecret(PROXY_PASSWORD_KEY, password);
        store.save();
    }

    public void setServer(String protocol, String server) {
        String proxyString = PROXY_SERVER_KEY + protocol;
        store.setString(proxyString, server);
        store.save();
    }

    public void setPort(String protocol, int port) {
        String proxyString = PROXY_PORT_KEY + protocol;
        store.setInt(proxyString, port);
        store.save();
    }

    public void setDefaultServer(String server) {
        store.setString(PROXY_SERVER_KEY, server);
        store.save();
    }

    public void setDefaultPort(int port) {
        store.setInt(PROXY_PORT_KEY, port);
        store.save();
    }

}
