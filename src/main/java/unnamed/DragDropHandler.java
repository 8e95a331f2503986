/*
 * Contract for a tree component's drag-and-drop and context menu: it reacts to drag start and end,
 * builds and handles menu items per item type, and creates, checks and accepts transferables at
 * indices.
 */
package unnamed;

import java.awt.datatransfer.Transferable;

import javax.swing.JMenuItem;

public interface DragDropHandler {

	public void onDragStart(Object tree, int x, int y);
	public void onDragEnd(Object tree, int x, int y);
	
	public void onMenuAction(JMenuItem source, int focusIndex, Object tree, int itemType);

	public JMenuItem[] getMenuItems(Object tree, int itemType);

	public Transferable getTransferable(Object tree, int focusIndex);

	public boolean canDrop( Transferable transferable, Object tree, int dropIndex);

	public void drop(Transferable transferable, Object tree, int dropIndex);
}
