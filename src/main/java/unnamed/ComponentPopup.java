/*
 * Shows a one-item popup menu just below a component as soon as the object is constructed.
 * Choosing that item opens a titled message dialog on the same component, showing the stored text
 * after the theme has internationalized it.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

public class ComponentPopup implements ActionListener
{
  private Component anchor = null;
  private String text = null;
  private JPopupMenu popupMenu = null;
  private ThemedMenuItem menuItem = null;

  public ComponentPopup(Component anchor, String text)
  {
    this.anchor = anchor;
    this.text = text;

    popupMenu = new JPopupMenu();

    menuItem = new ThemedMenuItem (UiStrings.whyDisabledWhyMenuItem, UiTheme.fontSlot4);
    menuItem.addActionListener (this);
    popupMenu.add (menuItem);

    // An x of 10 and a y equal to the anchor's height put the popup just under the anchor's bottom
    // edge. JPopupMenu.show needs the anchor to be showing on screen when this runs.
    popupMenu.show (this.anchor, 10, this.anchor.getHeight());

  } // ComponentPopup

  public void actionPerformed (ActionEvent ave)
  {
    if (ave.getSource() == menuItem)
    {
      Dialogs.showTitledMessage (anchor, 
                                    new ResolvedName (UiTheme.internationalizeText2 (text, true, false)), 
                                    UiStrings.whyDisabledMessageTitle, 
                                    1);
    }
  } // actionPerformed

} // class ComponentPopup
