package unnamed;

import java.awt.Frame;

/**
 * Closes the windows a signed-in user opened (file browsers, slide shows, device windows) when
 * the home window goes away; the home window itself is left to its caller.
 */
public class WindowManager
{
	public static void disposeAll()
	{
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
		{
			if (frames[i] instanceof HomeFrame || !frames[i].isDisplayable())
				continue;
			frames[i].dispose();
		}
	}
}
