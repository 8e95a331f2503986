package unnamed;

/**
 * What a drive letter is mounted to: the SMB path of a share of the local disk server. The drive
 * mounting workers mount it and report its changes to the DriveListeners.
 */
public interface DriveStatus {
    /** The name of the share, as the local disk server knows it. */
    String getName();
    /** The network path that is mounted on the letter. */
    String getPath();
}
