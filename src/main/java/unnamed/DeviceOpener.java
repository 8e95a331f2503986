package unnamed;

/**
 * Opens a share device; NO_DEVICE marks the absence of one.
 */
public interface DeviceOpener 
{
	public static final int NO_DEVICE = -1;

	public void openDevice(ShareItem device, boolean ignoreOnline);
}
