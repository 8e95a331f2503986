package unnamed;

/**
 * One share of a remote disk that holds a local path: the folder the share starts at, the folder
 * name it is shown under on its drive (empty for a whole drive) and the name of the share's
 * device in the SMB server.
 */
public class SearchResult {
    private final String basePath;
    private final String prefix;
    private final String deviceName;

    public SearchResult(String basePath, String prefix, String deviceName) {
        this.basePath = basePath;
        this.prefix = prefix;
        this.deviceName = deviceName;
    }

    public String getBasePath() { return basePath; }
    public String getPrefix() { return prefix; }
    public String getDeviceName() { return deviceName; }
}
