package unnamed;

import javax.swing.ImageIcon;

/**
 * Labelled item with an icon and a rollover icon.
 */

public class IconItem
{

public String label;
public String text;
public ImageIcon rolloverIcon;
public ImageIcon icon;

/**
 * Make an item with the same text label and icon for mouse roll-overs.
 * The label and text for this class are the same.
 *
 * @param  label - text to use for this label
 * @param  icon      - icon to display
 */

public IconItem (String label, ImageIcon icon)
  {
   this.label = label;
   this.text = label;
   this.icon = icon;
   this.rolloverIcon = icon;
  }

/**
 * Make an item with the same text label but different icons for mouse roll-overs.
 * The label and text for this class are the same.
 *
 * @param  label - text to use for this label
 * @param  icon      - icon to display
 * @param  rolloverIcon - icon for when the mouse hovers over the object
 */

public IconItem (String label, ImageIcon icon, ImageIcon rolloverIcon)
  {
   this.label = label;
   this.text = label;
   this.icon = icon;
   this.rolloverIcon = rolloverIcon;
  }

} // IconItem
