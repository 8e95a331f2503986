package unnamed;

import lorlelin.webTop.client.apps.portable.PortableApp;

/**
 * Opens a share device; NO_DEVICE marks the absence of one. getInstance is the opener of this
 * client: the one set with setInstance, else one that browses shared folders and drives and opens
 * desktops and cameras as the portable client does.
 */
public interface DeviceOpener 
{
	public static final int NO_DEVICE = -1;

	public void openDevice(ShareItem device, boolean ignoreOnline);

	public default void open(ShareItem device)
	{
		openDevice(device, false);
	}

	public static DeviceOpener getInstance()
	{
		return Holder.instance;
	}

	public static void setInstance(DeviceOpener opener)
	{
		Holder.instance = opener;
	}

	static class Holder implements DeviceOpener
	{
		static DeviceOpener instance = new Holder();

		public void openDevice(final ShareItem device, boolean ignoreOnline)
		{
			// folders (11) and drives (14) open in the file browser; desktops (10) and cameras (12)
			// as the portable client opens them, on the timer thread, as their device answers
			if (device.getType() == DeviceTable.TYPE_FOLDER || device.getType() == DeviceTable.TYPE_DRIVE)
				FileBrowserFrame.findFrame(device);
			else
				TimerManager.getInstance().schedule(new Runnable()
				{
					public void run()
					{
						boolean opened = device.getType() == 10 ? PortableApp.openDesktopDevice(device.getId(), "")
								: device.getType() == 12 && PortableApp.openVideoDevice(-1, device.getId(), "", -1);
						if (!opened)
							Dialogs.showKeyedMessage(null, UiStrings.deviceConstructionManagerCantOpenBusy,
									UiStrings.deviceConstructionManagerCantOpen, 0);
					}
				});
		}
	}
}
