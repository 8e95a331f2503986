/*
 * Panel that paints its background color and one image beneath its child components. The image is
 * pinned top-left inside the insets or to the bottom-right corner.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ImagePanel extends JPanel
{

    public static final int ALIGN_TOP_LEFT      = 0;
    public static final int ALIGN_BOTTOM_RIGHT  = 1;

    private int align;
    private ImageIcon image;

    public ImagePanel(LayoutManager layout, int imageResource, int align)
    {
        super(layout);
        this.align = align;
        this.image = Icons.getImageIcon(imageResource);
        setOpaque(false);
    }

    public void paint(Graphics g)
    {
        g.setColor(this.getBackground());
        // Filled here because the panel is non-opaque, so Swing skips its own background fill.
        g.fillRect(getInsets().left, getInsets().top, getWidth(), getHeight());

        // An align value other than the two constants draws no image.
        switch (this.align)
        {
            case ALIGN_TOP_LEFT:
                g.drawImage(image.getImage(), getInsets().left, getInsets().top, null);
                break;
            case ALIGN_BOTTOM_RIGHT:
                g.drawImage(image.getImage(), getWidth() - image.getIconWidth(), getHeight() - image.getIconHeight(), null);
                break;
        }

        // Called last so children and borders paint over the image.
        super.paint(g);
    }
}
