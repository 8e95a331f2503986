package unnamed;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the user's browser on a thread of its own, so the caller never waits for it.
 * Mode 1 is the browser; other modes are treated the same.
 */
public class UrlLauncher extends Thread
{
	private final int mode;
	private final String url;

	public UrlLauncher(int mode, String url)
	{
		super("UrlLauncher");
		this.mode = mode;
		this.url = url;
		setDaemon(true);
		start();
	}

	public void run()
	{
		System.out.println("UrlLauncher(" + mode + "): " + url);
		if (url == null || url.length() == 0)
			return;
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		}
		catch (Throwable t)
		{
			System.out.println("UrlLauncher: desktop browse failed: " + t);
		}
		try
		{
			String os = System.getProperty("os.name", "").toLowerCase();
			String[] cmd = os.startsWith("windows")
				? new String[] { "rundll32", "url.dll,FileProtocolHandler", url }
				: new String[] { "xdg-open", url };
			Runtime.getRuntime().exec(cmd);
		}
		catch (Throwable t)
		{
			System.out.println("UrlLauncher: unable to open " + url + ": " + t);
		}
	}
}
