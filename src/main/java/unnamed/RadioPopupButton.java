/*
 * Shows a popup of mutually exclusive check-box items below the button on each mouse press and
 * remembers the picked index. setItems must run first: it creates the items and registers the
 * mouse listener, so no popup can open before items exist. Picking an item stores its index and
 * re-fires it as a "menuSelect" action event, with the index as the event id, to this button's own
 * action listeners.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that pops up a menu of mutually exclusive choices when pressed
 */
public class RadioPopupButton extends CustomButton implements MouseListener, ActionListener 
{
	
	private int selectedIndex = 0;
	
	private JCheckBoxMenuItem items[];

 	public boolean listenerAdded = false;

	public RadioPopupButton(RawName label, int width, int height) 
	{
		super(label, width, height);
	}
	
	public RadioPopupButton(RawName text, RawName tooltip, int width, int height) 
	{
		super(text, tooltip, width, height);
	}

	public void setItems(RawName names[], int selectedIndex)
	{
 		if (!listenerAdded) addMouseListener(this);
 		listenerAdded = true;
		
		// The group keeps only one item checked; selectedIndex must lie in 0..names.length-1 or
		// the selection below throws.
		ButtonGroup bg = new ButtonGroup();
		items = new LocalizedCheckBoxMenuItem[names.length];
		for (int i = 0; i < names.length; i++) {
			items[i] = new LocalizedCheckBoxMenuItem(names[i], UiTheme.fontSlot4, null, null);
			bg.add(items[i]);
		}
		items[selectedIndex].setSelected(true);
		setSelectedIndex(selectedIndex);
	}

 	public void setSelectedIndex(int index) 
 	{	
 		selectedIndex = index;
 	}

 	public int getSelectedIndex() 
 	{ 
 		return selectedIndex; 
 	}

	public void actionPerformed(ActionEvent e) 
	{
		Object src = e.getSource();
		for (int i = 0; i < items.length; i++) {
			if(src == items[i]) {
				setSelectedIndex(i);
				ActionEvent event = new ActionEvent(this, i, "menuSelect");
				ActionListener listeners[] = getActionListeners();
		        for (int j = 0; j < listeners.length; j++) {
		        	listeners[j].actionPerformed(event);
		        }
			}
		}
	}

 	public void mouseClicked (MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mousePressed(MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();

		for (int i = 0; i < items.length; i++) 
		{
			JCheckBoxMenuItem mi = items[i];
			menu.add(mi);			
			// Removing before adding keeps one registration per item, since every popup reuses the
			// same items.
			mi.removeActionListener(this);
			mi.addActionListener(this);
		}
		// setSelectedIndex checks no item, so the stored index is applied here before the menu
		// shows.
		items[selectedIndex].setSelected(true);
		menu.show(this, 0, getHeight());
	}
}
