/*
 * Tabbed pane look that draws tabs with rounded tops and square bottoms, spaced apart, and a
 * rounded content border that opens under the selected tab. Every tab painter shifts its rectangle
 * right by PAD_X pixels per tab index, plus another PAD_X for a selected first tab. The text,
 * icon, focus, border and background painters all apply the same offset, so their pieces stay
 * aligned. Border, background and content painting swap in their own clip shapes and rendering
 * hints, and restore the originals before returning. The setters only store values, which take
 * effect on the next repaint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * The style values 0 to 3 chosen with setStyle pick the background fill in paintTabBackground; the
 * TAB_ constants double as those codes.
 */
public class RoundTabbedPaneUI extends BasicTabbedPaneUI {
        public static final int TAB_TOP=0;
        public static final int TAB_LEFT=1;
        public static final int TAB_BOTTOM=2;
        public static final int TAB_RIGHT=3;

        /**
         * Extra horizontal gap added per tab index. Tab 3, for example, moves 6 pixels right, less
         * the 1 pixel every painter subtracts.
         */
        private static final int PAD_X=2;
        private static final int PAD_Y=2;
        private static final int NO_SELECTION=-1;
        private static final int INDEX_FIRST = 0;
        /**
         * Also the default corner arc of the content border, and half the side of the square drawn
         * at the pane's origin.
         */
        private static final int TAB_HEIGHT=40;
        private static final Color TAB_FILL=new Color(227,233,255);
        private static final Color SELECTED_BORDER=new Color(93,129,243);
        private static final Color DEFAULT_BORDER=Color.gray;

        private JTabbedPane tabbedPane;
        private int style,arc;
        private Color borderColor;
        private Color selectedColor,unselectedColor;


        public RoundTabbedPaneUI(JTabbedPane pane){
                tabbedPane=pane;
                initDefaults();
        }

        /**
         * Selected tabs are filled with the pale TAB_FILL and unselected ones with the
         * SELECTED_BORDER blue; borders default to gray.
         */
        private void initDefaults(){
                setStyle(TAB_TOP);
                setSelectedColor(TAB_FILL);
                setUnselectedColor(SELECTED_BORDER);
                setArc(TAB_HEIGHT);
                setBorderColor(DEFAULT_BORDER);
        }

        //Simple Accessor Block
        public void setStyle(int s){
                style=s;
        }

        public void setSelectedColor(Color t){
                selectedColor=t;
        }

        public void setUnselectedColor(Color b){
                unselectedColor=b;
        }

        public void setArc(int a){
                arc=a;
        }

        public void setBorderColor(Color b){
                borderColor=b;
        }


        public void paintText(Graphics g,int tabPlacement, Font f, FontMetrics m, int index, String title, Rectangle titleRect, boolean isSelected) {
                Graphics2D g2 = (Graphics2D)g;
                Object o = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
                Rectangle r = titleRect;
                // Uses the same per-index offset as the tab shape, so the title of index 2 moves 3
                // pixels right.
                r.translate(-1+(index*PAD_X),0);
                if(isSelected && index==INDEX_FIRST) r.translate(PAD_X,0);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                super.paintText(g,tabPlacement,f,m,index,title,r,isSelected);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,o);
        }

        public void paintIcon(Graphics g,int tabPlacement,int index,Icon icon,Rectangle iconRect,boolean isSelected){
                // Cloned so the layout's icon rectangle is not moved; only the copy gets the
                // offset.
                Rectangle r = (Rectangle)iconRect.clone();
                r.translate(index*PAD_X,0);
                super.paintIcon(g,tabPlacement,index,icon,r,isSelected);
        }

        public void paintFocusIndicator(Graphics g,int tabPlacement,Rectangle[] rects,int index,Rectangle iconRect,Rectangle textRect,boolean isSelected){
                //Very simple hack to remove focus
                Rectangle tRect = (Rectangle)iconRect.clone();
                Rectangle iRect = (Rectangle)iconRect.clone();
                // rects belongs to the layout and is reused on every paint. The offsets added here
                // are subtracted again afterwards; leaving them in would push the tabs further
                // right on each repaint.
                for(int i=0;i<rects.length;i++){
                        rects[i].translate(i*PAD_X,0);
                        if(i==INDEX_FIRST) rects[i].translate(PAD_X,0);
                }
                super.paintFocusIndicator(g,tabPlacement,rects,index,iRect,tRect,isSelected);
                for(int i=0;i<rects.length;i++){
                        rects[i].translate(i*-PAD_X,0);
                        if(i==INDEX_FIRST) rects[i].translate(-PAD_X,0);
                }
        }

        public void paintTabBorder(Graphics g,int tabPlacement,int index,int x,int y,int w,int h,boolean isSelected){
                Graphics2D g2 = (Graphics2D)g;
                Object obj =g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                // Same offset as the background: index 0 starts at x-1 and index 4 at x+7, and a
                // selected first tab gets another PAD_X.
                x +=-1+(index*PAD_X);
                int hx =h;
                if(isSelected){
                        if(index==0){
                                x+=PAD_X;
                        }
                }else{
                        // Unselected tabs are drawn 2 pixels taller than selected ones.
                        hx+=PAD_Y;
                }

                Area clip = new Area(g.getClip());
                Area bClip = new Area(clip);

                // Covers the inside of the tab from just above mid-height downwards. Cutting it
                // out of the clip removes the bottom edge and the inner lines, leaving a rounded
                // top and straight sides.
                Area select = new Area(new Rectangle(x+1,y+(hx/2)-PAD_Y,w-1,hx));
                bClip.subtract(select);
                g.setClip(bClip);

                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(borderColor);
                // The rounded rectangle gives the curved top, and the plain rectangle starting
                // near mid-height squares off the sides below it.
                g.drawRoundRect(x,y,w,hx,10,10);
                g.drawRect(x,y+(hx/2)-PAD_Y,w,hx);

                g.setClip(clip);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,obj);
        }

        public void paintTabBackground(Graphics g,int tabPlacement,int index,int x,int y,int w,int h,boolean isSelected){
                x+=(-1+(index*PAD_X));
                if(isSelected){
                        if(index==0){
                                x+=PAD_X;
                        }
                }
                // Height is always padded here, unlike in the border painter, so the fill reaches
                // below the tab's bottom edge.
                int hx = h+PAD_Y;
                Area clip = new Area(g.getClip());
                Area area1 = new Area();

                // Union of a rounded rectangle and a rectangle from mid-height down, giving
                // rounded top corners and square bottom corners.
                Area buffer = new Area(new RoundRectangle2D.Double(x,y,w,hx,10,10));
                Area square = new Area(new Rectangle2D.Double(x,y+(h/2 )-1,w,hx));
                area1.add(buffer);
                area1.add(square);


                // The clip is replaced, not intersected with the old one, and the old clip is
                // restored at the end.
                g.setClip(area1);
                Color c;
                if(isSelected){
                        c = selectedColor;
                }else{
                        c = unselectedColor;
                }

                int tmp = style;

                switch(style){
                        // Style 1 is a diagonal gradient from the brighter colour at the top-left
                        // (anchor 8) to the base colour at the bottom-right (anchor 4). For w 80
                        // and hx 42 it runs from (x,y) to (x+80,y+42).
                        case 1:
                                paintGradient(g,1.0,8,4,c.brighter(),c,x,y,w,hx);
                                break;
                        // At scale 0.40 the gradient spans only the top 40 percent: darker at the
                        // top edge, brighter at that depth and flat below it.
                        case 2:
                                paintGradient(g,0.40,5,1,c.brighter(),c.darker(),x,y,w,hx);
                                break;
                        // The upper half is bright at its bottom and dark at the top. The lower
                        // part is bright at mid-height and darkens downwards.
                        case 3:
                                paintGradient(g,1.0,5,1,c.brighter(),c.darker(),x,y,w,hx/2);
                                paintGradient(g,1.0,1,5,c.brighter(),c.darker(),x,y+hx/2,w,hx);
                                break;
                        // Any other value, including 0, gives a flat fill in the base colour.
                        default:
                                g.setColor(c);
                                g.fillRoundRect(x,y,w,h,10,10);
                                g.fillRect(x,y+h/2,w,h+10);
                                break;
                }
                style = tmp;
                g.setClip(clip);
        }

        /**
         * Places both gradient end points on a box scaled from the given width and height, then
         * fills the whole unscaled rectangle. o and e are anchor codes for anchorPoint.
         */
        private void paintGradient(Graphics g,double scale,int o,int e,Color c1,Color c2,int x, int y, int w, int h){
                Point p1 = anchorPoint(o,x,y,(int)(w*scale),(int)(h*scale));
                Point p2 = anchorPoint(e,x,y,(int)(w*scale),(int)(h*scale));
                GradientPaint gp = new GradientPaint(p1,c1,p2,c2);
                ((Graphics2D)g).setPaint(gp);
                g.fillRect(x,y,w,h);
        }

        /**
         * Anchor codes run clockwise from 1 top-centre through 2 top-right, 3 right-middle, 4
         * bottom-right, 5 bottom-centre, 6 bottom-left and 7 left-middle to 8 top-left. 0 and any
         * unknown code mean the centre.
         */
        private Point anchorPoint(int anchor,int x, int y,int w,int h){
                Point p;
                switch(anchor){
                        case 0:
                                p=new Point(x+w/2,y+h/2);
                                break;
                        case 1:
                                p=new Point(x+w/2,y);
                                break;
                        case 2:
                                p = new Point(x+w,y);
                                break;
                        case 3:
                                p=new Point(x+w,y+h/2);
                                break;
                        case 4:
                                p=new Point(x+w,y+h);
                                break;
                        case 5:
                                p=new Point(x+w/2,y+h);
                                break;
                        case 6:
                                p=new Point(x,y+h);
                                break;
                        case 7:
                                p=new Point(x,y+h/2);
                                break;
                        case 8:
                                p=new Point(x,y);
                                break;
                        default:
                                p=new Point(x+w/2,y+h/2);
                                break;
                }
                return p;
        }

        /**
         * Expects the visible tab component to be a JPanel inside the tabbed pane and a tab to be
         * selected, since it casts and asks for the selected tab's bounds.
         */
        public void paintContentBorder(Graphics g,int tabPlacement,int index){
                Area clip = new Area(g.getClip());
                JPanel pan = (JPanel)getVisibleComponent();
                JTabbedPane tp = (JTabbedPane)pan.getParent();
                //Used for line smoothing
                Graphics2D g2=(Graphics2D)g;
                Object o = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                // One pixel up and left, so the border sits just outside the panel.
                int y=(int)pan.getLocation().getY()-1;
                int x=(int)pan.getLocation().getX()-1;
                int w=pan.getWidth()+(0);
                int h=pan.getHeight()+(0);
                //Locate the selected tab
                Rectangle rect = tp.getBoundsAt(tp.getSelectedIndex());
                // Gives the selected tab's bounds the same shift the tab painters use, so the gap
                // lines up with the drawn tab.
                rect.x+=(tp.getSelectedIndex()*PAD_X);
                if(index==0)rect.translate(PAD_X,0);
                Area tab = new Area(rect);
                // A square at the pane's origin, twice the arc on each side (80 pixels by
                // default), joined to the clip so the square outline drawn below can show there.
                Area baseTop = new Area(new Rectangle(0,0,arc*2,arc*2));
                Area contentArea = new Area(new RoundRectangle2D.Double(x-1,y-1,w+2,h+2,arc,arc));
                Area contentBorder = new Area();
                contentBorder.add(contentArea);
                contentBorder.add(baseTop);
                // Removing the selected tab's area opens the border under that tab, so the tab
                // joins the content.
                contentBorder.subtract(tab);
                g.setClip(contentBorder);
                g.setColor(borderColor);
                g.drawRoundRect(x,y,w,h,arc,arc);
                g.drawRect(x,y,arc*2,arc*2);

                g.setClip(clip);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,o);
        }

}
