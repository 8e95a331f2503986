package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Used by {@link JTable}s which have {@link Cell}s in them to offer a table
 * view that features status icons, a textual message with HTML tags
 * stripped, and a column of date text when the last update occurred.
 */
public class StatusCellRenderer
	extends JPanel
	implements TableCellRenderer
{

	// -------------------------------> INSTANCE <-----------------------------

	/** The table cell flow layout; used to help format its label positions */
	private FlowLayout layout;

	/** The individual label used to display any text or icons */
	private AntialiasedLabel label;

	// ------------------------> CONSTRUCTOR(S) <-----------------------

	/**
	 * Instantiate a {@link StatusCellRenderer}. It can then set its layout,
	 * label, etc.
	 */
	public StatusCellRenderer()
	{
		// No gaps, so the label fills the cell from the edge the layout alignment gives.
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));

		this.layout = (FlowLayout) getLayout();

		// The background color shows only when the panel is opaque, which happens for selected
		// rows below.
		super.setOpaque(false);
		setBackground(UiTheme.paletteColor(UiTheme.paletteSlot23));
		this.label = new AntialiasedLabel(UiTheme.fontSlot4);
		this.label.setOpaque(false);

		this.add(this.label);

		return;
	} // StatusCellRenderer

	// ----------------------> ROW RENDERING <-------------------------

	private String stripTags(String s)
	{
		// Removes anything from '<' to the next '>'; a lone '<' without a closing '>' stays in
		// place.
		s = s.replaceAll("<[^>]*>", "");
		return s;
	}

	/**
	 * Returns a renderer component for each table cell, based on the type of cell.
	 * Returns {@code null} for values that are not {@link Cell}s.
	 */
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
	{
		// This one panel is reused for every cell, so each branch sets icon, text and alignment
		// again.
		if (value instanceof Cell)
		{
			Cell cell = (Cell) value;
			Icon icon;

			// Based on the cell type, get text or an icon, and place them
			switch (cell.getType())
			{
				case Cell.TYPE_ICON:
				{
					icon = cell.getLargeIcon();
					this.label.setIcon(icon);
					// The text is cleared so text left from an earlier cell does not show next to
					// the icon.
					this.label.setText(null);
					this.layout.setAlignment(FlowLayout.CENTER);
					this.label.setHorizontalAlignment(AntialiasedLabel.CENTER);
					break;
				}
				case Cell.TYPE_TEXT:
				{
					this.label.setIcon(null);
					String text = this.stripTags(cell.getText());
					this.label.setText(text);
					this.layout.setAlignment(FlowLayout.LEFT);
					this.label.setHorizontalAlignment(AntialiasedLabel.LEFT);
					break;
				}
				case Cell.TYPE_DATE:
				{
					this.label.setIcon(null);
					// The leading space keeps the date off the cell edge, since the layout has no
					// gap.
					this.label.setText(" " + cell.formatDate());
					this.layout.setAlignment(FlowLayout.LEFT);
					this.label.setHorizontalAlignment(AntialiasedLabel.LEFT);
					break;
				}

			}

			// Set the cell background based on selection
			this.label.setToolTipText(cell.getDisplayText());
			// Selection sets white text on the theme background; otherwise black text shows over
			// the table.
			if (isSelected)
			{
				this.label.setForeground(Color.white);
				super.setOpaque(true);
			}
			else
			{
				this.label.setForeground(Color.black);
				super.setOpaque(false);
			}
			return this;
		}
		else
		{
			// Only Cell values can be drawn; a null renderer for anything else is left to the
			// table.
			return null;
		}
	}
} // StatusCellRenderer
