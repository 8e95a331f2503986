/*
 * A list that follows the viewport's width, so it never scrolls sideways, but keeps its own
 * height, so it scrolls vertically. A page moves by the scroll bar's visible amount less one unit,
 * keeping one unit of overlap between pages; a single step moves 4 pixels.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.Scrollable;

/**
 * List that pages by the visible amount of its enclosing scroll pane.
 */
public class UserList2 extends JList implements Scrollable
{
    public UserList2(ListModel model) {
        super(model);
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }
    
    public Dimension getPreferredScrollableViewportSize() {
        return null;
    }
    
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Assumes the viewport sits in a JScrollPane; with a visible amount of 200 and a unit
        // increment of 10, a page moves 190.
        if ((getParent() != null) && (getParent() instanceof JViewport)) {
            JScrollPane scrollPane = (JScrollPane) ((JViewport) getParent()).getParent();
            return scrollPane.getVerticalScrollBar().getVisibleAmount() - scrollPane.getVerticalScrollBar().getUnitIncrement();
        }
        return 10;              // fallback when not inside a viewport
    }        

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 4;
    }

}
