/*
 * Draws each list entry, cast to WebDiskItem, as a label with a name and an icon fitted to the
 * owning DraggableList's current mode. Alignment and border are reapplied only when the mode has
 * changed since the last call. Names lose their extension while showExtension is true and are
 * shortened outside small mode. The icon is used as is when it matches the cell size, otherwise
 * centred on a white canvas with a grey outline, or replaced by a cached thumbnail outside small
 * mode.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class IconCellRenderer extends AntialiasedLabel implements ListCellRenderer {
   private DraggableList owner;
   private static final int MAX_LABEL_CHARS=12;
   private boolean showExtension=true;
   /**
    * -10 matches no mode, so the first applyMode call always sets a layout.
    */
   private int lastMode=-10;

   /**
    * Cuts from the last dot, so "a.tar.gz" becomes "a.tar"; a name without a dot, or with only a
    * leading one such as ".profile", is kept whole.
    */
   private static String stripExtension(String fileName){
     int index=fileName.lastIndexOf('.');
     if(index==-1){ return fileName;} 
     if(index==0){ return fileName;} 
     return fileName.substring(0,index);
   } 

   /**
    * Outside small mode, labels over 12 characters keep their first 9 and gain "...", so
    * "documentation" becomes "documenta...".
    */
   private String abbreviate(String label){
      if(owner.getMode()==DraggableList.MODE_SMALL){ return label;}
      if(label.length()<=MAX_LABEL_CHARS){ return label;}
      return new StringBuffer().append(label.substring(0,MAX_LABEL_CHARS-3)).
                                append("...").toString();
   } 

   public IconCellRenderer(DraggableList owner){
      super(UiTheme.fontSlot4);
      this.owner=owner;
      setOpaque(true);
      applyMode();
   } 

   /**
    * Large and thumbnail modes put centred text under the icon with a 5-pixel border; other modes
    * put text to the right with a narrower border.
    */
   private void applyMode(){
      int mode=owner.getMode();
      if(mode==lastMode){ return;}
      lastMode=mode;
      if(mode==DraggableList.MODE_LARGE || mode==DraggableList.MODE_THUMBNAIL){
         setHorizontalAlignment(CENTER);
         setVerticalTextPosition(BOTTOM);
         setHorizontalTextPosition(CENTER);
         setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
      } else {
         setHorizontalAlignment(LEFT);
         setVerticalTextPosition(CENTER);
         setHorizontalTextPosition(RIGHT);
         setBorder(BorderFactory.createEmptyBorder(1,2,1,2));
      }
   } 

   public Component getListCellRendererComponent(JList list,Object value,int index,
                 boolean isSelected,boolean cellHasFocus){
      WebDiskItem item=(WebDiskItem)value;
      applyMode();
      String label=item.getName();
      setToolTipText(label);
      if(showExtension){ label=stripExtension(label);}
      setText(abbreviate(label));
      ImageIcon icon=null;
      switch(owner.getMode()){
        case DraggableList.MODE_LARGE: icon=item.getLargeIcon();break;
        case DraggableList.MODE_SMALL: icon=item.getIcon();break;
        case DraggableList.MODE_THUMBNAIL: icon=item.getSmallIcon();break;
      } 
      Image image=icon.getImage();
      Image thumb=item.getCachedThumbnail(DraggableList.THUMB_WIDTH,
                                          DraggableList.THUMB_HEIGHT);
      int width=image.getWidth(null);
      int height=image.getHeight(null);
      int cellWidth=owner.getCellWidth();
      int cellHeight=owner.getCellHeight();
      // A cached thumbnail replaces the icon in every mode but small.
      if(thumb==null || owner.getMode()==DraggableList.MODE_SMALL){ 
         if(width==cellWidth && height==cellHeight){ 
            setIcon(icon);
         } else {
            Image canvas=list.createImage(cellWidth,cellHeight);
            Graphics g=canvas.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0,0,cellWidth,cellHeight);
            // Centres the icon: a 16x16 image in a 32x32 cell is drawn at (8,8); a larger image
            // gets negative offsets and is clipped.
            g.drawImage(image,(cellWidth-width)/2,(cellHeight-height)/2,width,height,null);
            g.setColor(Color.lightGray);
            g.drawRect(0,0,cellWidth-1,cellHeight-1);
            setIcon(new ImageIcon(canvas));
         } 
      } else {
         Image canvas=list.createImage(cellWidth,cellHeight);
         Graphics g=canvas.getGraphics();
         g.setColor(Color.white);
         g.fillRect(0,0,cellWidth,cellHeight);
         // Stretches the thumbnail to leave a 1-pixel margin for the outline drawn next.
         g.drawImage(thumb,1,1,cellWidth-2,cellHeight-2,null);
         g.setColor(Color.lightGray);
         g.drawRect(0,0,cellWidth-1,cellHeight-1);
         setIcon(new ImageIcon(canvas));
      } 
      setBackground(isSelected?list.getSelectionBackground():list.getBackground());
      setForeground(isSelected?list.getSelectionForeground():list.getForeground());
      // One label serves every cell, so text, icon and colours are set again on each call.
      return this;
   } 

}
