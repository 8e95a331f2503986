/*
 * Proxy server and port lookup, per protocol or default, each getter taking a fallback argument.
 */
package unnamed;

public interface ProxySettings {
    public String getServer(String protocol, String defaultServer);

    public int getPort(String protocol, int defaultPort);

    public String getDefaultServer(String defaultServer);

    public int getDefaultPort(int defaultPort);
}
