package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders share, account and item nodes of a tree as an icon with labels.
 */
public class TreeNodeRenderer extends JPanel implements TreeCellRenderer {
  /**
   * padding for the layout
   */
  public final static int ROW_PADDING = 35;

  /**
   * location key for device information
   */
  private final static String LOCATION_KEY = "LOCATION";

  /**
   * the icon of the type of device
   */
  private JLabel iconLabel;

  /**
   * the type of the device
   */
  private AntialiasedLabel primaryLabel;

  /**
   * the current status of the device
   */
  private AntialiasedLabel secondaryLabel;

  private final static String SEPARATOR = " - ";

  private Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

  private static Color ERROR_COLOR = new Color(128, 0, 0);

  private static Color DEFAULT_COLOR = new Color(0, 0, 0);

  private static Color OK_COLOR = new Color(0, 128, 0);

  /**
   * Constructor for the TreeNodeRenderer object
   */
  public TreeNodeRenderer() {
    // Left-aligned flow with 2 pixels horizontal gap and no vertical gap between icon and labels.
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    setOpaque(false);
    iconLabel = new JLabel();
    primaryLabel = new AntialiasedLabel(UiTheme.fontSlot14);
    secondaryLabel = new AntialiasedLabel(UiTheme.fontSlot14);

    iconLabel.setOpaque(false);

    add(iconLabel);
    add(primaryLabel);
    add(secondaryLabel);
  }

  /**
   * Method called for each cell to be renderered.
   *
   * @param tree the tree containing the nodes
   * @param value the value contained by the node
   * @param selected true if currently selected
   * @param expanded true if children nodes are being displayed
   * @param leaf true if shown in the tree as a leaf node
   * @param row the current row index -- unused
   * @param hasFocus true if this cell has focus -- unused
   * @return this TreeNodeRenderer object.
   */
  public synchronized Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    // One component is reused for every cell, so visibility and colours are reset first; the empty
    // message branch hides it.
    setVisible(true);
    primaryLabel.setForeground(Color.black);
    secondaryLabel.setForeground(Color.black);

    // nothing is rendered without a current user
    if (DeviceManager.getCurrentUser() == null) {
      // With no current user an empty, hidden component is returned for every node.
      return emptyComponent();
    }

    if (value instanceof FlaggedMessageNode) {
      FlaggedMessageNode flaggedMessageNode = (FlaggedMessageNode)value;
      if (flaggedMessageNode.getMessage() != null) {
        iconLabel.setIcon(Icons.getIcon(Icons.getDeviceIcon(flaggedMessageNode.getMessage().getType())));

        ShareItem attribute = flaggedMessageNode.getMessage();
        // Label reads "<computer> - <name>" plus a status suffix such as " (Offline)".
        String primaryText = attribute.getParent().getName() + SEPARATOR + attribute.getName();
        String secondaryText = suffixFor(flaggedMessageNode.getFlags());
        primaryLabel.setText(primaryText + secondaryText);
        // Every row gets the width of the widest row so labels are not clipped.
        primaryLabel.setPreferredSize(new Dimension(calculateMaxWidth(tree), primaryLabel.getPreferredSize().height));

        secondaryLabel.setText("");

        primaryLabel.setFontSize(UiTheme.fontSlot14);
        secondaryLabel.setFontSize(UiTheme.fontSlot18);

        if (selected) {
          setBorder(emptyBorder);
          setOpaque(true);
          primaryLabel.setForeground(Color.white);
          secondaryLabel.setForeground(Color.white);
          // Flag value 16 selects the alternate palette colour for both selected background and
          // unselected text.
          if (flaggedMessageNode.getFlags() == 16) {
          	setBackground(UiTheme.paletteColor(UiTheme.paletteSlot25));
          } else {
          	setBackground(UiTheme.paletteColor(UiTheme.paletteSlot23));
          }
        } else {
          if (flaggedMessageNode.getFlags() == 16) {
          	primaryLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot25));
          	secondaryLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot25));
          } else {
          	primaryLabel.setForeground(Color.black);
          	secondaryLabel.setForeground(Color.black);
          }
          setBorder(emptyBorder);
          setOpaque(false);
        }

        // The icon is shown enabled only when no flags are set.
        if ((flaggedMessageNode.getFlags() == 0)) {
          iconLabel.setEnabled(true);
        } else {
          iconLabel.setEnabled(false);
        }
        
	      // Tooltip names only the device when there is no location, otherwise the computer and
	      // the file path.
	      if (attribute.getLocation() == null) {
	      	setToolTipText(UiTheme.internationalizeText2(UiStrings.getFormattedString(
	      			UiStrings.sharingTabTreeCellRendererDevice, 
	      			"DEVICE", attribute.getName()).toString(), true, false ));
	    	} else {
	      	setToolTipText(UiTheme.internationalizeText2(UiStrings.getFormattedString(
	      			UiStrings.sharingTabTreeCellRendererLocatedOn, 
	      			"COMPUTER", attribute.getParent().getName(),
	      			"LOCATION", attribute.getFilePath()).toString(), true, false ));
	    	}

      } else {
        setBorder(emptyBorder);
        setOpaque(false);
		    setVisible(false);
        iconLabel.setIcon(null);
        primaryLabel.setIcon(null);
        primaryLabel.setText("");
        secondaryLabel.setText("");
      }
      return this;
    } else if (value instanceof AccountNode) {
      AccountNode accountNode = (AccountNode)value;
      // Person icon is always used for account rows.
      iconLabel.setIcon(Icons.getIcon(Icons.personIcon));     

      Person accountMember = accountNode.getAccount();
      // A null account shows a "- not shared -" placeholder text.
      String primaryText = (accountMember != null) ? accountMember.getDisplayName() :
      	"- " + UiStrings.getString(UiStrings.sharingTabTreeCellRendererNotShared).toString() + " -";

      primaryLabel.setText(primaryText);
      primaryLabel.setPreferredSize(new Dimension(calculateMaxWidth(tree), primaryLabel.getPreferredSize().height));

      secondaryLabel.setText("");

      primaryLabel.setFontSize(UiTheme.fontSlot14);
      secondaryLabel.setFontSize(UiTheme.fontSlot18);

      if (selected) {
        setBorder(emptyBorder);
        setOpaque(true);
        primaryLabel.setForeground(Color.white);
        secondaryLabel.setForeground(Color.white);
        if (accountNode.getFlags() == 16) {
        	setBackground(UiTheme.paletteColor(UiTheme.paletteSlot25));
        } else {
        	setBackground(UiTheme.paletteColor(UiTheme.paletteSlot23));
        }
      } else {
        if (accountNode.getFlags() == 16) {
        	primaryLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot25));
        	secondaryLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot25));
        } else {
        	primaryLabel.setForeground(Color.black);
        	secondaryLabel.setForeground(Color.black);
        }
        setBorder(emptyBorder);
        setOpaque(false);
      }

      // A null account, as handled by the label above, shows a disabled icon.
      if (accountMember != null && accountMember.getFlagSet().isLocked()){
        iconLabel.setEnabled(true);
      } else {
        iconLabel.setEnabled(false);
      }
      if (accountMember == null) {
      	setToolTipText("");
      } else {
	      setToolTipText(UiTheme.internationalizeText2(
	      		UiStrings.getString(UiStrings.sharingTabTreeCellRendererUsername).toString() + 
	      		" <B>" + accountMember.getType() + "</B>", true, false));
      }
      return this;
    } else if (value instanceof ItemNode) {
      ItemNode itemNode = (ItemNode)value;
      if (itemNode.getItem() != null) {
      	Attribute attribute = itemNode.getItem();
        String secondaryText = SharePermissions.describeRights(attribute);
        // Items not yet unlocked get a "not yet accepted" note after the rights text.
        if (!attribute.isUnlocked()) {
        	secondaryText = secondaryText + "  " +
        	UiStrings.getString(UiStrings.sharingTabTreeCellRendererNotYetAccepted).toString();
        }

        // Width is set before the text, since it is computed over the whole tree rather than this
        // label.
        primaryLabel.setPreferredSize(new Dimension(calculateMaxWidth(tree), primaryLabel.getPreferredSize().height));
        // kind 0 shows the share, kind 1 shows its owner
        if (itemNode.getKind() == ItemNode.KIND_PLAIN) {
          iconLabel.setIcon(Icons.getIcon(Icons.getDeviceIcon(itemNode.getItem().getCategory().getType())));
          primaryLabel.setText(formatLabel(itemNode));
          // This colour is overwritten just below by the selection or flag colour.
          primaryLabel.setForeground(colorFor(attribute.getCategory()));
          secondaryLabel.setText(secondaryText);
        	ShareItem share = itemNode.getItem().getCategory();
	      	if (share.getLocation() == null) {
	      		setToolTipText(UiTheme.internationalizeText2(UiStrings.getFormattedString(
	      			UiStrings.sharingTabTreeCellRendererDevice, 
	      			"DEVICE", share.getName()).toString(), true, false ));
	    		} else {
	      		setToolTipText(UiTheme.internationalizeText2(UiStrings.getFormattedString(
	      			UiStrings.sharingTabTreeCellRendererLocatedOn, 
	      			"COMPUTER", share.getParent().getName(),
	      			"LOCATION", share.getFilePath()).toString(), true, false ));
	    		}
       } else if (itemNode.getKind() == ItemNode.KIND_SPECIAL) {
          iconLabel.setIcon(Icons.getIcon(Icons.personIcon));
          primaryLabel.setText(secondaryText(itemNode));
          secondaryLabel.setText(secondaryText);
	        setToolTipText(UiTheme.internationalizeText2(
	      		UiStrings.getString(UiStrings.sharingTabTreeCellRendererUsername).toString() + 
	      		": <B>" + itemNode.getItem().getOwner().getType() + "</B>", true, false));
        }

        primaryLabel.setFontSize(UiTheme.fontSlot15);
        secondaryLabel.setFontSize(UiTheme.fontSlot18);

        if (selected) {
          setBorder(emptyBorder);
          setOpaque(true);
          primaryLabel.setForeground(Color.white);
          secondaryLabel.setForeground(Color.white);
          if (itemNode.getFlags() == 16) {
          	setBackground(UiTheme.paletteColor(UiTheme.paletteSlot25));
          } else {
          	setBackground(UiTheme.paletteColor(UiTheme.paletteSlot23));
          }        
        } else {
          if (itemNode.getFlags() == 16) {
          	primaryLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot25));
          	secondaryLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot25));
          } else {
          	primaryLabel.setForeground(Color.black);
          	secondaryLabel.setForeground(Color.black);
          }
          setBorder(emptyBorder);
          setOpaque(false);
        }
        if (itemNode.getKind() == ItemNode.KIND_SPECIAL) {
        	// For kind 1 the icon is enabled when the share cannot be moved; other kinds use the
        	// flags.
        	if (!itemNode.getItem().getCategory().canMove()) {
          	iconLabel.setEnabled(true);
        	} else {
          	iconLabel.setEnabled(false);
        	}
        } else if ((itemNode.getFlags() == 0)) {
          iconLabel.setEnabled(true);
        } else {
          iconLabel.setEnabled(false);
        }
      }
      return this;
    }
    // Unknown node types are not rendered.
    return emptyComponent();
  }

  /**
   * Clears and hides this renderer so a node is drawn as nothing.
   *
   * @return this TreeNodeRenderer object.
   */
  private Component emptyComponent() {
    setVisible(false);
    iconLabel.setIcon(null);
    primaryLabel.setText("");
    secondaryLabel.setText("");
    setToolTipText(null);
    return this;
  }

  /**
   * Returns the display label for an item
   *
   * @param itemNode the node that describes the item
   * @return the label to display for the item
   */
  private String formatLabel(ItemNode itemNode) {
    String secondaryText = suffixFor(itemNode.getFlags());
    ShareItem share = itemNode.getItem().getCategory();
    String primaryText = share.getParent().getName() + SEPARATOR + share.getName();
    return primaryText + secondaryText;
  }

  /**
   * calculates the display label for a node
   *
   * @param itemNode the node to calculate text for
   * @return the secondary text for the node
   */
  private String secondaryText(ItemNode itemNode) {
    return itemNode.getItem().getOwner().getDisplayName();
  }

  /**
   * start with the maximum length of the primary label + the icon width, so at
   * least we don't have to worry about that
   *
   * @return the maximum width required to display the tree
   */
  private int calculateMaxWidth(JTree tree) {
    // Walks every node on each render, so cost grows with the tree size per painted cell.
    int maxWidth = 0;

    // get an iteration and iterate through all items
    Enumeration enumeration = ((DefaultMutableTreeNode)tree.getModel().getRoot()).breadthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      String primaryText = "";
      Object leafNode = enumeration.nextElement();
      // The root keeps empty text but still counts icon width and padding.
      if (leafNode != tree.getModel().getRoot()) {
        if (leafNode instanceof ItemNode) {
          ItemNode itemNode = (ItemNode)leafNode;
          if (itemNode.getKind() == ItemNode.KIND_PLAIN) {
            primaryText = formatLabel(itemNode);
          } else if (itemNode.getKind() == ItemNode.KIND_SPECIAL) {
            primaryText = secondaryText(itemNode);
          }
        } else if (leafNode instanceof FlaggedMessageNode) {
          FlaggedMessageNode flaggedMessageNode = (FlaggedMessageNode)leafNode;
          ShareItem attribute = flaggedMessageNode.getMessage();
          if (attribute != null) {
            String tempPrimaryText = attribute.getParent().getName() + SEPARATOR + attribute.getName();
            String secondaryText = suffixFor(flaggedMessageNode.getFlags());
            primaryText = tempPrimaryText + secondaryText;
          }
        } else if (leafNode instanceof AccountNode) {
          AccountNode accountNode = (AccountNode)leafNode;
          Person accountMember = accountNode.getAccount();
          primaryText = (accountMember != null) ? accountMember.getDisplayName() :
          	"- " + UiStrings.getString(UiStrings.sharingTabTreeCellRendererNotShared).toString() + " -";
        }
      }
      // calc the width of text + icon + font slop
      FontMetrics fontMetrics = getFontMetrics(primaryLabel.getFont());
      int itemWidth = fontMetrics.stringWidth(primaryText);
      // Uses whichever icon the renderer last had, not the icon of the node measured.
      if (iconLabel.getIcon() != null) {
        itemWidth += iconLabel.getIcon().getIconWidth();
      }
      // Example: text 120 pixels plus a 16 pixel icon plus 35 padding gives 171.
      itemWidth += ROW_PADDING;
      // set to the max if necessary
      if (itemWidth > maxWidth) {
        maxWidth = itemWidth;
      }
    }

    return maxWidth;
  }

  /**
   * start with the maximum length of the primary label + the icon width, so at
   * least we don't have to worry about that
   *
   * @return the maximum width required to display the tree
   */
  private int calculateMaxWidthFast(JTree tree) {
    int maxWidth = 0;

    // get an iteration and iterate through all items
    Enumeration enumeration = ((DefaultMutableTreeNode)tree.getModel().getRoot()).breadthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      Object leafNode = enumeration.nextElement();
      if (leafNode instanceof ItemNode) {
        String primaryText = "";
        ItemNode itemNode = (ItemNode)leafNode;
        if (itemNode.getKind() == ItemNode.KIND_PLAIN) {
          primaryText = formatLabel(itemNode);
        } else if (itemNode.getKind() == ItemNode.KIND_SPECIAL) {
          primaryText = secondaryText(itemNode);
        }
        // calc the width of text + icon + font slop
        FontMetrics fontMetrics = getFontMetrics(primaryLabel.getFont());
        // Only item nodes are measured, and this assumes an icon is already set.
        int itemWidth = fontMetrics.stringWidth(primaryText) +
            iconLabel.getIcon().getIconWidth() +
            ROW_PADDING;
        // set to the max if necessary
        if (itemWidth > maxWidth) {
          maxWidth = itemWidth;
        }
      }
    }
    return maxWidth;
  }

  /**
   * Returns a color to draw using for an item's node row
   *
   * @param attribute the node that describes the item to get the color for
   * @return the color to draw using for an item's node row
   */
  private static Color colorFor(ShareItem attribute) {
    int priority = attribute.getPriority();
    // Priority 100 gives the error colour, 0 the OK colour, anything else black.
    if (priority == 100) {
      return ERROR_COLOR;
    }
    if (priority == 0) {
      return OK_COLOR;
    }
    return DEFAULT_COLOR;
  }

  /**
   * calculates the suffix for the label
   *
   * @param deviceStatus the status to display
   * @return the status text
   */
  private String suffixFor(int deviceStatus) {
    String result = "";
    // Only single values 0, 1, 2, 4 and 8 map to text; combined or other values give no suffix.
    switch (deviceStatus) {
      case 0:
        result = "";
        break;

      case 1:
        result = " (" + UiStrings.getString(UiStrings.deviceStatusConnecting) + ")";
        break;

      case 2:
        result = " (" + UiStrings.getString(UiStrings.deviceStatusOffline) + ")";
        break;

      case 4:
        result = " (" + UiStrings.getString(UiStrings.deviceStatusPending) + ")";
        break;

      case 8:
        result = " (" + UiStrings.getString(UiStrings.deviceStatusFailedMount) + ")";
        break;
    }
    return result;
  }

}
