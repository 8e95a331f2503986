/*
 * A panel that implements Scrollable so that, inside a JScrollPane, it is always as wide as the
 * viewport but may grow taller than it. Scroll steps come from the enclosing pane's vertical
 * scrollbar, with fixed fallbacks when the panel is not directly inside a viewport.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

public class ScrollablePanel
extends JPanel
implements Scrollable
{
	public ScrollablePanel (LayoutManager layout)
	{
		super(layout);
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	/**
	 * Returning true forces the panel's width to the viewport width, so no horizontal scrolling is
	 * ever needed.
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return null;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// Outside a viewport there is no enclosing pane to ask, so a fixed step of 10 is used.
		if (getParent() == null || !(getParent() instanceof JViewport))
			return 10;

		JScrollPane scrollPane = (JScrollPane)((JViewport)getParent()).getParent();
		// Pages by one visible height minus one unit, keeping a sliver of overlap: with 100
		// visible and a unit of 1, a page is 99. The vertical bar is read for either orientation.
		return scrollPane.getVerticalScrollBar().getVisibleAmount()-scrollPane.getVerticalScrollBar().getUnitIncrement();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// Outside a viewport the unit step falls back to 1 pixel.
		if (getParent() == null || !(getParent() instanceof JViewport))
			return 1;

		JScrollPane scrollPane = (JScrollPane)((JViewport)getParent()).getParent();
		return scrollPane.getVerticalScrollBar().getUnitIncrement();
	}
}
