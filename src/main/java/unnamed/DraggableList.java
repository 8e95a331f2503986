/*
 * A single-selection Swing list over a DefaultListModel that lays items out in one of three modes
 * and forwards drag, drop, click and popup-menu events to a DragDropHandler given through
 * setListener. Drags start from the selected item with a Transferable the handler builds, while
 * the inner DropHandler takes incoming drops and asks the handler through canDrop before calling
 * drop. The dragging flag is shared between the two sides: it is set when a drag starts here and
 * cleared when that drag ends. Right clicks build a popup from the handler's items and keep the
 * clicked value, index and items in public fields until an item is chosen or the menu is
 * cancelled.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DraggableList extends JList implements MouseListener,DragSourceListener,
        DragGestureListener,PopupMenuListener,ActionListener{

   /**
    * Receives every callback; while it is null, drag gestures and mouse clicks are ignored.
    */
   private DragDropHandler listener=null;
   private DefaultListModel model;
   private DropTarget dropTarget=new DropTarget(this,DnDConstants.ACTION_COPY,
                new DropHandler(),true);
   private DragSource dragSource=DragSource.getDefaultDragSource();
   private boolean dragging=false;
   /**
    * One of the MODE_ constants; the constructor overwrites this start value through setMode.
    */
   private int mode=1;

   public static final int MODE_LARGE=0;
   public static final int MODE_SMALL=1;
   public static final int MODE_THUMBNAIL=2;
   public static final short THUMB_WIDTH=96;
   public static final short THUMB_HEIGHT=96;
   public static final short LARGE_WIDTH=98;
   public static final short LARGE_HEIGHT=98;
   public static final short SMALL_WIDTH=32;
   public static final short SMALL_HEIGHT=32;
   public static final short TINY_WIDTH=16;
   public static final short TINY_HEIGHT=16;

   public JMenuItem[] menuItems;
   public JPopupMenu popupMenu;
   public Object clickedValue;
   public int clickedIndex;

    public DraggableList(){
      this(MODE_SMALL);
    } 

    public DraggableList(int mode){
       super(new DefaultListModel());
       setMode(mode);
       model=(DefaultListModel)getModel();
       setCellRenderer(new IconCellRenderer(this));
       setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
       // Makes dragGestureRecognized run when the user drags with the mouse over this list.
       dragSource.createDefaultDragGestureRecognizer(this,DnDConstants.ACTION_COPY,this);
       setDropTarget(dropTarget);
       addMouseListener(this);
    } 

    /**
     * Steps small to large, large to thumbnail, thumbnail back to small; an unknown mode is left
     * as it is.
     */
    public void cycleMode(){
       switch(mode){
         case MODE_LARGE: setMode(MODE_THUMBNAIL);break;
         case MODE_SMALL: setMode(MODE_LARGE);break;
         case MODE_THUMBNAIL: setMode(MODE_SMALL);break;
       } 
    } 

    public void setMode(int mode){
      this.mode=mode;
      switch(mode){
        case MODE_LARGE:
        case MODE_THUMBNAIL:
           // A visible row count of 0 with HORIZONTAL_WRAP lets cells flow across the width in as
           // many rows as needed.
           setVisibleRowCount(0);
           // Switching to VERTICAL first makes the next call a real change of orientation even
           // when the list already wraps horizontally.
           setLayoutOrientation(JList.VERTICAL);
           setLayoutOrientation(JList.HORIZONTAL_WRAP);
           break;
        default:
           // Small mode and any unknown mode show one vertical column sized for 16 rows.
           setVisibleRowCount(16);
           setLayoutOrientation(JList.HORIZONTAL_WRAP);
           setLayoutOrientation(JList.VERTICAL);
      }
    } 

    public int getMode(){
      return mode;
    } 

    /**
     * Large mode uses the SMALL size (32), small mode the TINY size (16) and thumbnail mode the
     * LARGE size (98); an unknown mode gives -1.
     */
    public int getCellWidth(){
       switch(mode){
         case MODE_LARGE: return SMALL_WIDTH;
         case MODE_SMALL: return TINY_WIDTH;
         case MODE_THUMBNAIL: return LARGE_WIDTH;
       } 
       return -1;
    } 


    public int getCellHeight(){
       switch(mode){
         case MODE_LARGE: return SMALL_HEIGHT;
         case MODE_SMALL: return TINY_HEIGHT;
         case MODE_THUMBNAIL: return LARGE_HEIGHT;
       } 
       return -1;
    } 

    public DefaultListModel getListModel(){
       return (DefaultListModel)getModel();
    } 

    /**
     * True makes the list as wide as its viewport, so horizontal wrapping breaks rows at the
     * visible edge instead of scrolling sideways.
     */
    public boolean getScrollableTracksViewportWidth(){
       return true;
    } 

    public void dragDropEnd(DragSourceDropEvent e){
       dragging=false;
    } 

    public void dragEnter(DragSourceDragEvent e){}

    public void dragExit(DragSourceEvent e){}

    public void dragOver(DragSourceDragEvent e){}

    public void dropActionChanged(DragSourceDragEvent e){}

    /**
     * Starts a copy drag only when a handler is set and an item is selected; the wait cursor
     * covers the time getTransferable takes, and dragging stays true until dragDropEnd.
     */
    public void dragGestureRecognized(DragGestureEvent e){
       if(listener==null){ return;}
       if(getSelectedIndex()==-1){return;}
       Object value=getSelectedValue();
       int index=getSelectedIndex();
       if(value==null){ return;}
       setCursor(new Cursor(Cursor.WAIT_CURSOR));
       Transferable t=listener.getTransferable(value,index);
       e.startDrag(DragSource.DefaultCopyDrop,t,this);
       dragging=true;
       setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    } 

    /**
     * Drop side of the list, created in the field initializer; dragEnter rejects anything not
     * offered as a Java file list.
     */
    class DropHandler implements DropTargetListener {
       private final DraggableList owner;

       public DropHandler(){ owner=DraggableList.this; }

       public void dragEnter(DropTargetDragEvent e){
          if(!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
             e.rejectDrag();
             return;
          } 
          e.acceptDrag(DnDConstants.ACTION_COPY);
       }

       public void dragOver(DropTargetDragEvent e){}
       
       public void dragExit(DropTargetEvent e){}

       public void dropActionChanged(DropTargetDragEvent e){}

       public synchronized void drop(DropTargetDropEvent e){
             // locationToIndex gives the nearest cell, or -1 when the list is empty, in which case
             // value is null; both go to canDrop and drop unchanged.
             int index=owner.locationToIndex(e.getLocation());
             Object value=index==-1?null:modelOf(owner).elementAt(index);
             Transferable t=e.getTransferable();
             // drops that originate from this list itself are refused
             boolean doTransfer=!isDraggingOf(owner) &&
                    listenerOf(owner).canDrop(t,value,index);
             if(!doTransfer){
               e.rejectDrop();
               return;
             } 
             e.acceptDrop(DnDConstants.ACTION_COPY);
             listenerOf(owner).drop(t,value,index);
             // Tells the drag source the copy finished successfully.
             e.getDropTargetContext().dropComplete(true);
       } 
    } 

    public void setListener(DragDropHandler listener){
       this.listener=listener;
    } 

    /**
     * A double click reports onDragEnd and a single click onDragStart with the value under the
     * pointer and the button; clicks are reported even when nothing is selected.
     */
    public void mouseClicked(MouseEvent e){
      int clicks=e.getClickCount();
      int index=locationToIndex(e.getPoint());
      if(listener==null){ return;}
      Object value=index==-1?null:model.elementAt(index);
      if(clicks==2){
        listener.onDragEnd(value,index,e.getButton());
      } else if(clicks==1){
        listener.onDragStart(value,index,e.getButton());
      } 
      if(e.getButton()!=MouseEvent.BUTTON3){ return;}
      // A new popup is built for each right click, and the three fields below hold the context
      // that actionPerformed later reports.
      popupMenu=new JPopupMenu();
      clickedValue=value;
      clickedIndex=index;
      menuItems=listener.getMenuItems(value,index);
      // A null item array shows no menu; the popup created above is then left unused.
      if(menuItems==null){ return;}
      for(int i=0;i<menuItems.length;i++){
         JMenuItem item=menuItems[i];
         popupMenu.add(item);
         // The list listens to each item so actionPerformed can tell which position was chosen.
         item.addActionListener(this);
      } 
      popupMenu.addPopupMenuListener(this);
      popupMenu.show(this,e.getX(),e.getY());
    } 

    /**
     * Matches the event source against menuItems by identity to pass the item's position to
     * onMenuAction, then clears the stored menu state.
     */
    public void actionPerformed(ActionEvent e){
      if(menuItems==null){ return;} 
      for(int i=0;i<menuItems.length;i++){
        JMenuItem item=menuItems[i];
        if(e.getSource()==item){
           if(listener!=null){
              listener.onMenuAction(item,i,clickedValue,clickedIndex);
           } 
           clearMenu();
           return;
        }
      }
    }

    /**
     * Detaches this list from the popup and its items and resets the context to null and -1, so
     * old items cannot fire into a later menu.
     */
    private void clearMenu(){
      popupMenu.removePopupMenuListener(this);
      for(int i=0;i<menuItems.length;i++){
        menuItems[i].removeActionListener(this);
      }
      popupMenu=null;
      clickedValue=null;
      clickedIndex=-1;
      menuItems=null;
    } 

    /**
     * Cancelling discards the context; a chosen item clears it in actionPerformed instead.
     */
    public void popupMenuCanceled(PopupMenuEvent e){
       clearMenu();
    } 

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e){} 
    public void popupMenuWillBecomeVisible(PopupMenuEvent e){}

    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){} 
    public void mousePressed(MouseEvent e){} 
    public void mouseReleased(MouseEvent e){} 

    /**
     * These static accessors let the inner DropHandler read the owner's private model, dragging
     * flag and handler.
     */
    public static DefaultListModel modelOf(DraggableList list){
       return list.model;
    } 

    public static boolean isDraggingOf(DraggableList list){
       return list.dragging;
    } 

    public static DragDropHandler listenerOf(DraggableList list){
       return list.listener;
    } 

}
