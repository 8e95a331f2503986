/*
 * A frame that remembers its bounds in UserPreferences under a key and enforces its own minimum
 * size. Saved location and size are applied on construction, and the frame is centered when the
 * location is (-1, -1). While persistBounds is set, every move, resize and close writes the bounds
 * back. Resizes below the stored minimum are pushed back up to it.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class PersistentFrame extends JFrame
  implements ComponentListener, WindowListener
{
  private Point savedLocation;
  private Dimension savedSize;
  private Dimension minimumSize;
  private boolean persistBounds;
  private RawName windowKey;
  /**
   * Set by the first pack; later packs no longer restore the saved size.
   */
  public boolean packed = false; 

  /**
   * The built-in dimension becomes the minimum size; location and size come from the rectangle
   * saved under the key.
   */
  public PersistentFrame(String title, Dimension builtIn, RawName key)
  {
    super(title);
    windowKey = key;
    Rectangle userWindowBounds = UserPreferences.getInstance().getRectangle(this.windowKey);
    applyBounds(userWindowBounds.getLocation(), userWindowBounds.getSize(), builtIn);
  }

  public PersistentFrame(String title, Dimension minSize, Point location, Dimension size)
  {
    super(title);
    windowKey = null;
    applyBounds(location, size, minSize);

  }

  private void applyBounds(Point location, Dimension size, Dimension minSize)
  {
    savedLocation = location;
    savedSize = size;
    minimumSize = minSize;
    persistBounds = true;
    setSize(savedSize);
    // (-1, -1) means no saved position, so the frame is centered: for example, an 800x400 frame on
    // a 1920x1080 screen goes to (560, 340).
    if ((savedLocation.x == -1) && (savedLocation.y == -1))
    {
      Point center = new Point(getToolkit().getScreenSize().width / 2, getToolkit().getScreenSize().height / 2);
      savedLocation.x = (center.x - savedSize.width / 2);
      savedLocation.y = (center.y - savedSize.height / 2);
    }
    setLocation(savedLocation);
    addComponentListener(this);
    addWindowListener(this);
  }

  public void updateMinimumSize(Dimension newMinSize)
  {
    minimumSize = newMinSize;
  }
  
  /**
   * Returns the stored minimum instead of one computed from the contents; componentResized
   * enforces it.
   */
  public Dimension getMinimumSize()
  {
    return minimumSize;
  }
  @Override
  public void pack()
  {
    super.pack();
    if (!packed)
    {
      packed=true;
      setSize(savedSize);
    }
  }

  public void setPersistBounds(boolean value)
  {
    persistBounds = value;
  }

  /**
   * Raises either dimension that falls below the minimum; for example, 600x300 with a minimum of
   * 805x400 is reset to 805x400.
   */
  public void componentResized(ComponentEvent e)
  {
    Rectangle r = getBounds();
    Rectangle newBounds = new Rectangle(r);
    boolean applyNewSize = false;

    if (r.width < minimumSize.width)
    {
      newBounds.width = minimumSize.width;
      applyNewSize = true;
    }

    if (r.height < minimumSize.height)
    {
      newBounds.height = minimumSize.height;
      applyNewSize = true;
    }

    if (persistBounds)
    {
      UserPreferences.getInstance().setRectangle(windowKey, getBounds(), true);
    }

    if (applyNewSize)
    {
      setBounds(newBounds);
    }
  }

  public void componentMoved(ComponentEvent e)
  {
    if (persistBounds)
    {
      UserPreferences.getInstance().setRectangle(windowKey, getBounds(), true);
    }

  }

  public void componentShown(ComponentEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e)
  {
    if (persistBounds)
    {
      UserPreferences.getInstance().setRectangle(windowKey, getBounds(), true);
    }
  }

  public void windowClosing(WindowEvent e)
  {
    if (persistBounds)
    {
      UserPreferences.getInstance().setRectangle(windowKey, getBounds(), true);
    }
  }
}
