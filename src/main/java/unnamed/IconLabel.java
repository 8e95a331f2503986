/*
 * Label showing one icon whose hit test counts only the icon's non-transparent pixels, so points
 * over transparent areas are not inside; without an icon it uses the normal rectangular test.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class IconLabel extends JLabel
{
    private ImageIcon icon;

    public IconLabel()
    {
        this.icon = null;
    }

    public IconLabel(int icon_id)
    {
        this.icon = Icons.getImageIcon(icon_id);
        setIcon(this.icon);
    }

    public IconLabel(ImageIcon icon)
    {
        this.icon = icon;
        setIcon(this.icon);
    }

    public boolean contains(int x, int y)
    {
        if (this.icon != null)
        {
            boolean retval = false;
            Image img = this.icon.getImage();

            // Points must lie strictly inside: x from 1 to width-1, y from 1 to height-1. The icon
            // is redrawn into a fresh ARGB image on every call just to read one pixel's alpha.
            if (x > 0 && y > 0 && x < this.icon.getIconWidth() && y < this.icon.getIconHeight())
            {
                BufferedImage im = new BufferedImage(this.icon.getIconWidth(), this.icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                im.getGraphics().drawImage(img, 0, 0, this);
                int pixel = im.getRGB(x, y);
                if (im.getColorModel().getAlpha(pixel) != 0)
                {
                    retval = true;
                }
            }
            return retval;
        }
        else
            return super.contains(x, y);
    }
}
