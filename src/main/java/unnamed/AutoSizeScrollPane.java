/*
 * Wraps one component in a pane that scrolls only vertically and whose width always follows the
 * viewport. The component sits alone in a ScrollablePanel under a GridBagLayout cell that takes
 * all extra space, with the given insets around it. getPreferredSize asks only for the content's
 * height plus 6 and leaves the width to the parent's layout. The first size it computes is kept as
 * the minimum size from then on. setBackground carries one color through the pane, the viewport
 * and the content panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class AutoSizeScrollPane
	extends JScrollPane
{
	/**
	 * Holds the single grid cell around the wrapped component; it is also the viewport's view.
	 */
	private ScrollablePanel contentPanel;
	
	public AutoSizeScrollPane (Component innerComponent, int horizontalInset, int verticalInset )
	{
		// The horizontal bar is never shown because ScrollablePanel tracks the viewport width, so
		// content is laid out to that width and only grows in height.
		super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		contentPanel = new ScrollablePanel(new GridBagLayout());
		
		GridBagConstraints gbc = GridBagUtils.createInsetConstraints(verticalInset, horizontalInset, verticalInset, horizontalInset);
		GridBagUtils.addComponent(innerComponent, contentPanel, gbc, 0, 0, 1, 1);
		// Weights of 1.0 on the only row and column let the inner component absorb every extra
		// pixel the viewport gives.
		GridBagUtils.setColumnWeight(contentPanel, 0, 1.0);
		GridBagUtils.setRowWeight(contentPanel, 0, 1.0);
		         
		getViewport().add(contentPanel);
		// Matching the inner component's color makes the inset margins blend with it instead of
		// showing the pane's own background.
		this.setBackground(innerComponent.getBackground());
		
		int min = getVerticalScrollBar().getMinimum();
		int max = getVerticalScrollBar().getMaximum();
		int blockIncrement = getVerticalScrollBar().getBlockIncrement();
		int unitIncrement = getVerticalScrollBar().getUnitIncrement();
		int visibleAmount = getVerticalScrollBar().getVisibleAmount();
		int value = getVerticalScrollBar().getValue();

		System.out.println("SCROLL: "+min+", "+max+", "+blockIncrement+", "+unitIncrement+", "+visibleAmount+", "+value);
	}
	
	
	public void setBackground(Color color)
	{
		super.setBackground(color);
		
		getViewport().setBackground(color);
		
		// contentPanel is still null while the superclass constructor runs, so a call made then
		// only colors the pane and viewport.
		if (contentPanel != null)
		{
			// A null color makes the panel non-opaque so whatever lies behind shows through,
			// rather than painting with an unset color.
			if (color == null)
				contentPanel.setOpaque(false);
			else
			{
				contentPanel.setOpaque(true);
				contentPanel.setBackground(color);
			}
		}
	}
	
	/**
	 * Filled by the first getPreferredSize call and never reset afterwards, so the minimum keeps
	 * the first height even as the content grows.
	 */
	public Dimension cachedMinimumSize = null;
	
	public Dimension getPreferredSize()
	{
		Dimension innerSize = contentPanel.getPreferredSize();
		// Width 0 leaves the width to the enclosing layout; for example, content 60 pixels high
		// gives a preferred size of 0 by 66.
		Dimension prefSize = new Dimension(0, innerSize.height+6);

		if (cachedMinimumSize == null)
			cachedMinimumSize = prefSize;
			
		return prefSize;
}

	/**
	 * Returns the first preferred size, requesting it first if it has not been computed yet.
	 */
	public Dimension getMinimumSize()
	{
		if (cachedMinimumSize == null)
			getPreferredSize();
		return cachedMinimumSize;
	}

}
