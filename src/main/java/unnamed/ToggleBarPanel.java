/*
 * Builds a one-row toolbar from buttons, combo boxes, background panels and spacers. Each entry's
 * component, grid-bag constraints, label and kind are kept in four parallel vectors that share one
 * index. Every add method clamps the requested position into range, inserts into all four vectors
 * there and calls relayout, which renumbers gridx from vector order so later entries shift right.
 * Right-clicking the panel or a background panel opens a menu with one check item per labelled
 * CustomButton. Choosing one shows or hides that button, saves the choice in user preferences
 * under its label and asks the owning frame to refresh its toolbars.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Lays out a set of toolbar items in a single grid-bag row. Right-clicking shows a
 * menu that toggles the visibility of the labelled items.
 */
public class ToggleBarPanel extends JPanel implements MouseListener, ActionListener {
        /**
         * Kind codes stored per entry; relayout only treats KIND_FILL differently.
         */
        public final static int KIND_ITEM=0;
        public final static int KIND_FILL=1;
        public final static int KIND_GAP=2;
        public final static int KIND_COMBO=3;
        public final static int KIND_BUTTON=4;
        /**
         * Label given to spacers and background panels. CustomButtons carrying it stay out of the
         * toggle menu.
         */
        public final static RawName EMPTY_TEXT=new RawName("");

        private GridBagLayout layout;
        /**
         * Parallel lists: element i of each describes the same entry, so every insert must touch
         * all four at the same index.
         */
        private Vector items,constraints,labels,kinds;
        private HomeFrameControl owner;


        public ToggleBarPanel(HomeFrameControl c) {
                super(new GridBagLayout());
                owner=c;

                layout=(GridBagLayout)getLayout();
                this.addMouseListener(this);
                setOpaque(false);

                items=new Vector(0,1);
                constraints=new Vector(0,1);
                labels=new Vector(0,1);
                kinds=new Vector(0,1);
        }




        /**
         * Adds a background panel that takes the toolbar's current preferred size and stretches
         * horizontally by weight. A null text gives no tooltip, and the panel's mouse listener
         * lets right-clicks on it open the menu too.
         */
        public JPanel addPanel(int key,RawName text,int weight,int index) {
                RoundedBorderPanel p=new RoundedBorderPanel(new FlowLayout());
                p.setBorder(null);
                p.setOpaque(false);
                p.setBackgroundImage(key,0);

                // Index out-of-range?
                if(index>items.size()) index=items.size();
                else if(index<0) index=0;

                p.setPreferredSize(new Dimension((int)getPreferredSize().getWidth(), (int)getPreferredSize().getHeight()));
                p.setMinimumSize(new Dimension((int)getPreferredSize().getWidth(), (int)getPreferredSize().getHeight()));

                if(text==null)
                        p.setToolTipText(null);
                else
                        p.setToolTipText(UiStrings.getString(text).toString());

                p.addMouseListener(this);
                // Container order does not decide position; gridx does, and relayout sets it from
                // the vectors.
                add(p);

                // Add the information into our list of components
                items.insertElementAt(p,index);
                // gridx is set to index here, but entries after it keep their old numbers until
                // relayout renumbers them. Inserting at 1 among A, B leaves B at 1 until then.
                constraints.insertElementAt(new GridBagConstraints(index,0,1,1,weight,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0), index);
                labels.insertElementAt(EMPTY_TEXT,index);
                kinds.insertElementAt(new Integer(KIND_FILL),index);
                relayout();
                return p;
        }

        /**
         * The width x is used both as the spacer's preferred width and as its horizontal weight,
         * so wider spacers also take more of any spare space.
         */
        public JPanel addSpacer(int x,int index) {
                // Creates and adds a spacer to the toolbar.
                JPanel p=new JPanel();
                p.setOpaque(false);
                p.setPreferredSize(new Dimension(x,(int)getPreferredSize().getHeight() ));

                // Index out-of-range?
                if(index>items.size()) index=items.size();
                else if(index<0) index=0;

                add(p);
                // Add the information into our list of components
                items.insertElementAt(p,index);
                constraints.insertElementAt(new GridBagConstraints(index,0,1,1,x,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0), index);
                labels.insertElementAt(EMPTY_TEXT,index);
                kinds.insertElementAt(new Integer(KIND_GAP),index);
                relayout();
                return p;
        }

        /**
         * Adds a plain Swing button stored with the given label. It is not a CustomButton, so it
         * never shows in the toggle menu.
         */
        public JButton addButton(int type,RawName text,RawName tip,int icon,RawName label,ActionListener listen,int index) {
                JButton button = new JButton("BLAH!");
                button.setRolloverIcon(Icons.getIcon(Icons.ROLLOVER_ICON));

                // Index out-of-range?
                if(index>items.size()) index=items.size();
                else if(index<0) index=0;

                // Add the button to the panel
                add(button);

                // Add the information into our list of components
                items.insertElementAt(button,index);
                constraints.insertElementAt(new GridBagConstraints(index,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0), index);
                labels.insertElementAt(label,index);
                kinds.insertElementAt(new Integer(KIND_BUTTON),index);
                relayout();

                // invalidate then validate runs a layout pass at once, so the new constraints
                // apply before returning.
                invalidate();
                validate();

                return button;
        }

        /**
         * Adds a combo box with two fixed language choices. Like the plain button, it is skipped
         * by the toggle menu.
         */
        public JComboBox addComboBox(RawName tip,int layout,RawName label,ActionListener listen,int index) {
                String[] strings;

                strings = new String[2];
                strings[0] = "English";
                strings[1] = "Chinese (simplified)";

                JComboBox box = new JComboBox(strings);

                // Index out-of-range?
                if(index>items.size()) index=items.size();
                else if(index<0) index=0;

                // Add the combo box to the panel
                add(box);

                // Add the information into our list of components
                items.insertElementAt(box,index);
                constraints.insertElementAt(new GridBagConstraints(index,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0), index);
                labels.insertElementAt(label,index);
                kinds.insertElementAt(new Integer(KIND_COMBO),index);
                relayout();

                invalidate();
                validate();

                return box;
        }




        /**
         * Adds a CustomButton, the only kind listed in the toggle menu, and only when its label is
         * not EMPTY_TEXT.
         */
        public CustomButton addItem(int type,RawName text,RawName tip,int icon,RawName label,ActionListener listen,int index) {
                CustomButton button=new CustomButton(text,tip,icon,type,listen,this);

                button.setStyle(1);

                // Index out-of-range?
                if(index>items.size()) index=items.size();
                else if(index<0) index=0;

                // Add the button to the panel
                add(button);

                // Add the information into our list of components
                items.insertElementAt(button,index);
                constraints.insertElementAt(new GridBagConstraints(index,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0), index);
                labels.insertElementAt(label,index);
                kinds.insertElementAt(new Integer(KIND_ITEM),index);
                relayout();

                invalidate();
                validate();

                return button;
        }

        /**
         * Renumbers gridx to match vector order and pushes each entry's constraints into the
         * layout. When the panel is narrower than its minimum width, fill panels are also resized
         * to the full panel width and 1 pixel high.
         */
        private void relayout() {
                JComponent item;
                boolean need2rows = getWidth()<getMinimumSize().getWidth();

                // Layout the various components of the toolbar
                // correctly
                for(int i=0;i<items.size();i++) {
                        item=(JComponent)items.elementAt(i);
                        ((GridBagConstraints)constraints.elementAt(i)).gridx=i;

                        if(!need2rows) {
                                // We dont need a two-row presentation.  We can calculate
                                // our fill dynamically

                                layout.setConstraints(item,(GridBagConstraints)constraints.elementAt(i));
                        } else {
                                if( ((Integer)kinds.elementAt(i)).equals(new Integer(KIND_FILL)) ) {
                                        layout.setConstraints(item,(GridBagConstraints)constraints.elementAt(i));

                                        item.setSize(getWidth(),1);
                                } else {
                                        layout.setConstraints(item,(GridBagConstraints)constraints.elementAt(i));
                                }
                        }

                }
        }

        /**
         * The constraints set by relayout here are used by the next layout pass, not by the one
         * super just ran.
         */
        public void doLayout() {
                super.doLayout();
                relayout();
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        /**
         * BUTTON3 is the right button. The menu opens at the click point, in the coordinates of
         * whichever component was clicked: this panel or a background panel.
         */
        public void mouseClicked(MouseEvent e) {
                if(e.getButton()==MouseEvent.BUTTON3)
                        showMenu(e.getComponent(), e.getPoint());
        }

        /**
         * Identity search over the entries; returns -1 when the button is not one of them.
         */
        private int indexOf(CustomButton button) {
                int index=-1;
                for(int i=0;i<items.size();i++)
                        if(items.elementAt(i)==button) {
                                index=i;
                                break;
                        }
                return index;
        }

        /**
         * Counts CustomButton children of the container rather than entries in the vectors.
         */
        private int countItems() {
                int count=0;
                for(int i=0;i<getComponentCount();i++)
                        if(getComponent(i) instanceof CustomButton)
                                count++;
                return count;
        }

        /**
         * A fresh menu is built on every right-click, so it reflects the current buttons and their
         * visibility.
         */
        private void showMenu(Component c,Point p) {
                JPopupMenu menu=new JPopupMenu();

                int comps=items.size();
                LocalizedCheckBoxMenuItem item;
                for(int i=0;i<comps;i++) {
                        if(items.elementAt(i) instanceof CustomButton) {
                                CustomButton b=(CustomButton)items.elementAt(i);
                                // Only labelled items can be toggled
                                if(!labels.elementAt(i).equals(EMPTY_TEXT)) {
                                        item=new LocalizedCheckBoxMenuItem(b.getTextKey(),b.getFontSize(),b.getIconId(),this,menu);
                                        item.setFont(UiTheme.getFont(UiTheme.fontSlot3));
                                        // The owner link is how actionPerformed finds which button
                                        // a check item controls.
                                        item.setOwner(b);
                                        if(b.isVisible()) item.setState(true);
                                }
                        }
                }

                menu.show(c,p.x,p.y);
        }

        public void actionPerformed(ActionEvent e) {
                if(e.getSource() instanceof LocalizedCheckBoxMenuItem) {
                        LocalizedCheckBoxMenuItem item=(LocalizedCheckBoxMenuItem)e.getSource();
                        CustomButton button=(CustomButton)item.getOwner();

                        if(button!=null) {
                                button.setVisible(item.isSelected());
                                // The preference key is the button's label text, so buttons
                                // sharing a label share one saved setting.
                                UserPreferences.getInstance().setBoolean(((RawName)labels.elementAt(indexOf(button))).toString(),item.isSelected(),true);
                                owner.refreshToolbars();
                        }
                }
        }

        /**
         * Standalone demo: a frame holding one button that opens a small popup on right-click.
         */
        public static void showDemo(String args[]) {
                JFrame f = new JFrame();
                JPanel p = new JPanel();
                f.setContentPane(p);

                p.add(new JButton("TEST") {
                                public int cnt = 0;
                                public String getText() {
                                        cnt++;
                                        // Enabling mouse events makes processMouseEvent receive
                                        // them without any mouse listener. cnt limits this to the
                                        // first getText call.
                                        if(cnt == 1) enableEvents(AWTEvent.MOUSE_EVENT_MASK);
                                        return super.getText();
                                }

                                public void processMouseEvent(MouseEvent e) {
                                        // The popup is shown before the event is passed on, so the
                                        // button still handles the press normally.
                                        if(e.getButton() == MouseEvent.BUTTON3) {
                                                JPopupMenu popup = new JPopupMenu();
                                                popup.add(new JMenuItem("BLAH"));
                                                popup.show(this, 50, 20);
                                        }
                                        super.processMouseEvent(e);
                                }
                        });
                f.pack();
                f.show();
        }
}
