/*
 * Declares the name, three icons and per-size cached thumbnail that callers read from an entry.
 */
package unnamed;

import java.awt.Image;

import javax.swing.ImageIcon;

public interface WebDiskItem {

	public String getName();

	public ImageIcon getIcon();

	public ImageIcon getLargeIcon();

	public ImageIcon getSmallIcon();

	public Image getCachedThumbnail(int width, int height);
}
