package unnamed;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders {@link MessageTreeNode}s, {@link ReportTreeNode}s and
 * {@link ResultNode}s with a label and a tool tip.
 */
public class MessageTreeRenderer
	extends JPanel
	implements TreeCellRenderer
{
	// -------------------------------> INSTANCE <------------------------------

	/** The label filled for each rendered node */
	private AntialiasedLabel label;

	/**
	 * This border is never applied to the panel.
	 */
	private Border border = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	// ------------------------------> CONSTRUCTOR <-----------------------------
	/**
	 * Creates a new {@link MessageTreeRenderer} for the tree.
	 */
	public MessageTreeRenderer()
	{
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));

		// Transparent
		super.setOpaque(false);

		// Set the label
		this.label = new AntialiasedLabel(UiTheme.fontSlot16);

		// Add the label to our panel
		this.add(this.label);

		return;
	} // MessageTreeRenderer

	// ------------------------> TREE CELL RENDERING <-----------------------
	/**
	 * Returns a renderer for a single tree node in the {@link JTree}, based on which type it is.
	 * 
	 * @return {@link Component}, or {@code null} for unknown node types
	 */
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object nodeObject,
			boolean isSelected,
			boolean isExpanded,
			boolean isLeaf,
			int row,
			boolean hasFocus)
	{
		// The panel is reused for every node, so each branch sets color, icon and text again.
		this.setVisible(true);

		// Message Node
		if (nodeObject instanceof MessageTreeNode)
		{
			// Set the default color
			this.label.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot28));

			// Get the node
			MessageTreeNode n = (MessageTreeNode) nodeObject;

			// Reset the preferred size
			this.label.setPreferredSize(null);

			// A node with no message keeps the text, icon and tooltip of the node drawn before it.
			if (n.getMessage() != null)
			{
				// Set the appropriate category icon
				this.label.setIcon(Icons.getIcon(Icons.getDeviceIcon(n.getMessage().getType())));

				// Set the name
				this.label.setText(n.getMessage().getName());
				this.label.setFontSize(UiTheme.fontSlot16);

				// Make a tool tip about where it is located
				String tipMsg;
				ShareItem msg = n.getMessage();

				// Short tool tip for types 10 and 12
				if (msg.getType() == 10 || msg.getType() == 12)
				{
					String locatedOnS = UiStrings.getString(UiStrings.locatedOn).toString();
					// msg.getParent() must not be null for either tooltip.
					String groupIdS = msg.getParent().getGroupId();
					tipMsg =
							"<BODY>&nbsp;&nbsp; " + locatedOnS + " <B>" + groupIdS + "</B>&nbsp;" + "</BODY>";
					// Pad it
					if (row % 2 == 0) tipMsg += " ";
				}

				// Normal tool tip
				else
				{
					String locatedOnS = UiStrings.getString(UiStrings.locatedOn).toString();
					String groupIdS = msg.getParent().getGroupId();
					String atS = UiStrings.getString(UiStrings.securityMonitorTreeCellRendererAt).toString();
					String pathS = msg.getFilePath();
					tipMsg =
							"<BODY>&nbsp;&nbsp; " + locatedOnS + " <B>" + groupIdS + "</B><BR>&nbsp; " + atS + " <B>" + pathS + "</B></BODY>&nbsp;";
					// Pad it
					if (row % 2 == 0) tipMsg += " ";
				}

				// Internationalize HTML Text
				tipMsg = UiTheme.internationalizeText2(tipMsg, true, false);
				this.setToolTipText(tipMsg);
			}

			return this;
		}

		// Report Node
		else if (nodeObject instanceof ReportTreeNode)
		{
			// Set the default color
			this.label.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot28));

			// Get the node
			ReportTreeNode n = (ReportTreeNode) nodeObject;

			if (n.getItem() != null)
			{
				// No icon
				this.label.setIcon(null);

				// Set the file path
				this.label.setText(n.getItem().getFilePath());
				this.label.setFontSize(UiTheme.fontSlot16);

				// Tool tip with the file path
				String tipMsg = n.getItem().getFilePath();

				// Internationalize HTML Text
				tipMsg = UiTheme.internationalizeText2(tipMsg, true, false);
				this.setToolTipText(tipMsg);
			}

			return this;
		}

		// Result Node
		else if (nodeObject instanceof ResultNode)
		{
			// Set the default color
			this.label.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot29));

			// Get the node
			ResultNode n = (ResultNode) nodeObject;

			if (n.getItem() != null)
			{
				// HEADER Result
				if (n.getKind() == ResultNode.KIND_HEADER)
				{
					// Set the appropriate category icon
					this.label.setIcon(Icons.getIcon(Icons.getDeviceIcon(n.getItem().getCategory().getType())));

					// Category
					this.label.setText(n.getItem().getCategory().getName());
					this.label.setFontSize(UiTheme.fontSlot17);

					// Tool tip describing the rights
					String permS = UiStrings.getString(UiStrings.permissions).toString();
					String tipMsg =
							"<BODY>&nbsp; " + permS + "<B>"
							+ SharePermissions.describeRights(n.getItem()) + "</B>&nbsp;</BODY>";

					// Pad it
					if (row % 2 == 0) tipMsg += " ";

					// Internationalize HTML Text
					tipMsg = UiTheme.internationalizeText2(tipMsg, true, false);
					this.setToolTipText(tipMsg);
				}

				// BODY Result
				else if (n.getKind() == ResultNode.KIND_BODY)
				{
					// No icon
					this.label.setIcon(null);

					// Set the filepath name, no prefix
					this.label.setText(n.getItem().getOwner().getFilePath());
					this.label.setFontSize(UiTheme.fontSlot17);

					// Tool tip describing the rights
					String permS = UiStrings.getString(UiStrings.permissions).toString();
					String tipMsg =
							"<BODY>&nbsp; " + permS + " <B>"
							+ SharePermissions.describeRights(n.getItem()) + "</B>&nbsp;</BODY>";

					// Pad it
					if (row % 2 == 0) tipMsg += " ";

					// Internationalize HTML Text
					tipMsg = UiTheme.internationalizeText2(tipMsg, true, false);
					this.setToolTipText(tipMsg);
				}
			}

			return this;
		}

		// Unknown node type
		else
			return null;
	} // getTreeCellRendererComponent

} // MessageTreeRenderer
