/*
 * Paints a viewport's background with the background of a RoundedBorderPanel, so the scrolled area
 * continues that panel's painting. update moves the Graphics by the on-screen offset between the
 * two components, paints, and then undoes the move and the clip.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicViewportUI;

public class ContentViewportUI extends BasicViewportUI {
  public RoundedBorderPanel contentView;

  //--------------------------------------------------------------------------

  public ContentViewportUI(RoundedBorderPanel contentView) {
    super();
    this.contentView = contentView;
  }

  //--------------------------------------------------------------------------

  public void update(Graphics g, JComponent c) {
    Shape saved = g.getClip();
    // Both getLocationOnScreen calls need the component to be showing. With the viewport at screen
    // (110, 240) and the panel at (100, 200), delta is (10, 40).
    Point delta = new Point(c.getLocationOnScreen().x - contentView.getLocationOnScreen().x,
                            c.getLocationOnScreen().y - contentView.getLocationOnScreen().y);

    g.setClip(c.getBounds());
    // Translating by (-10, -40) puts the panel's origin where it lies relative to the viewport.
    // The translate and clip after the paint restore the caller's Graphics state.
    g.translate(-delta.x, -delta.y);
    contentView.paintBackground(g, new Area(contentView.getBounds()));
    g.translate( delta.x,  delta.y);
    g.setClip(saved);
  }
}
