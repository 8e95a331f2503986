/*
 * Shows a one-item popup menu for a person. Choosing the item passes the person to
 * SharingTab.confirmRemovePerson, and the session's journal is marked dirty only when that returns
 * true.
 */
package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

public class ContextMenuHandler implements ActionListener {
	
	private Person person = null;
  private ThemedMenuItem menuItem = null;
	
	public ContextMenuHandler(Person person, Component parent, Point location) {
		JPopupMenu contextMenu = null;
		this.person = person;

    contextMenu = new JPopupMenu();
    menuItem = new ThemedMenuItem(UiStrings.removeAllShares, UiTheme.fontSlot4, this, contextMenu);
    contextMenu.show(parent, location.x, location.y);
	}

	public void actionPerformed(ActionEvent event) {
	  // Compares by identity with the item built in the constructor, so events from any other
	  // source are ignored.
	  if (event.getSource() == menuItem) {
			DeviceManager manager = DeviceManager.getUserSession();
			if (SharingTab.confirmRemovePerson(person, manager)) {
				manager.getJournal().setDirty(true);
			}
		}
	}
}
