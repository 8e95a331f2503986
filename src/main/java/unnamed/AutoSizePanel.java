/*
 * Keeps a FlowLayout panel's preferred and minimum sizes in step with its children. Each resize
 * event measures the children's current bounds, stores the result as the new sizes and
 * revalidates, so the enclosing layout lays the panel out again.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

/**
 * A flow panel that sizes itself to fit its components when resized.
 */
public class AutoSizePanel extends JPanel implements ComponentListener {

  public AutoSizePanel(int align, int hgap, int vgap) {
    super(new FlowLayout(align, hgap, vgap));
    addComponentListener(this);
  }

  public void componentResized(ComponentEvent ce) {
    int h = 0, w = 0;
    int n = getComponentCount();
    for(int i = 0; i < n; i++) {
      Component c = getComponent(i);
      if(c.getHeight() > h) {
        h = c.getHeight();
      }
      if(c.getWidth() > w) {
        w = c.getWidth();
      }
      // Height becomes the greater of the tallest child and the lowest bottom edge, so a child 20
      // high at y=40 gives h=60. Width is only the widest single child.
      if(c.getLocation().getY() + c.getHeight() > h) {
        h = (int)(c.getLocation().getY() + c.getHeight());
      }
    }
    if(getWidth() < w) {
      setPreferredSize(new Dimension(w, h));
    } else {
      setPreferredSize(new Dimension(getWidth(), h));
    }
    setMinimumSize(new Dimension(w, h));
    revalidate();
  }

  public void componentHidden(ComponentEvent ce) {}

  public void componentMoved(ComponentEvent ce) {}

  public void componentShown(ComponentEvent ce) {}

}

/* end of source file */
