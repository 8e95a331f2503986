/*
 * A Swing scroll bar that always draws with its own SVScrollBarUI instance and keeps a fixed
 * 17-pixel thickness. Once the bar sits directly in a JScrollPane, its page step follows the
 * pane's visible height. The bar listens to its own ancestor events and uses them to register
 * itself as a component listener on that parent pane. After that, each resize, move, show or hide
 * of the pane recomputes the block increment.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ScrollBarUI;

import lorlelin.webTop.client.gui3.lorlelinUIPrimitives.SVScrollBarUI;

public class AutoScrollBar extends JScrollBar implements ComponentListener, AncestorListener {

    // The only UI this scroll bar uses; setUI always installs it.
    public SVScrollBarUI ui = new SVScrollBarUI();
    
    public AutoScrollBar(int orientation) {
        super(orientation);
        initialize();
    }

    public AutoScrollBar(int orientation, int value, int visibleAmount, int minimum, int maximum) {
        super(orientation, value, visibleAmount, minimum, maximum);
        initialize();
    }

    public AutoScrollBar() {
        initialize();
    }
    private void initialize(){
        this.setUI(ui);
        this.addAncestorListener(this);
        // Vertical bars start with 18-pixel unit steps and a block step of 180 (18 * 10), until a
        // parent JScrollPane replaces the block step with its visible height.
        if (getOrientation() == JScrollBar.VERTICAL) {
           setUnitIncrement(18);
           setBlockIncrement(getUnitIncrement() * 10);
        }
    }

    public void setUI(ScrollBarUI ui) {
        super.setUI(this.ui);
    }

    /**
     * The body is empty because JScrollBar's constructor calls updateUI before this class's fields
     * are initialized, when ui is still null. It also means later look-and-feel refreshes leave
     * the custom UI in place.
     */
    public void updateUI() {
    }

    public int getHeight() {
        if (orientation == HORIZONTAL) return 17;
        else return super.getHeight();
    }

    public int getWidth() {
        if (orientation == VERTICAL) return 17;
        else return super.getWidth();
    }

    private void updateBlockIncrement() {
        if (getParent() instanceof JScrollPane) {
            JScrollPane sc = (JScrollPane)getParent();
            setBlockIncrement(sc.getVisibleRect().height);
        }
    }

    public void componentResized(ComponentEvent e) {
        updateBlockIncrement();
    }

    public void componentMoved(ComponentEvent e) {
        updateBlockIncrement();
    }

    public void componentShown(ComponentEvent e) {
        updateBlockIncrement();
    }

    public void componentHidden(ComponentEvent e) {
        updateBlockIncrement();
    }

    public void ancestorAdded(AncestorEvent event) {
        if (getParent() instanceof JScrollPane) {
            ((JScrollPane)getParent()).addComponentListener(this);
            updateBlockIncrement();
        }
    }

    /**
     * Removes the listener added in ancestorAdded, so the bar stops recomputing its block step
     * from that pane.
     */
    public void ancestorRemoved(AncestorEvent event) {
        if (getParent() instanceof JScrollPane) {
            ((JScrollPane)getParent()).removeComponentListener(this);
        }
    }

    public void ancestorMoved(AncestorEvent event) {}
}
