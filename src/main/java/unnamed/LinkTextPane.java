/*
 * Text pane that replaces the cursors Swing sets on it with two custom images, and paints its
 * content with anti-aliasing. Both cursors are built once from icon images and cached in fields.
 * getCursor maps the cursor currently set on the component onto the matching custom one: a hand
 * stays a hand, and anything else becomes the arrow.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;

/**
 * A text pane with custom hand and arrow cursors and anti-aliased painting.
 */
public class LinkTextPane extends JTextPane implements PropertyChangeListener {
        private Cursor handCursor;
        private Cursor arrowCursor;

        /**
         * Both cursors are built here, so every later getCursor call returns a cached instance.
         */
        public LinkTextPane() {
                handCursor = cursorFor(Icons.HAND_CURSOR_ICON);
                arrowCursor = cursorFor(Icons.ARROW_CURSOR_ICON);
                addPropertyChangeListener(this);
        }

        public void paintComponent(Graphics graphics) {
                // Turn on anti-aliasing before painting
                Graphics2D g = (Graphics2D)graphics;
                // The previous hint is put back after painting, so the shared Graphics is left as
                // it was found.
                Object o = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                super.paintComponent(graphics);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,o);
        }

        /**
         * On first use, builds the custom cursor for the given icon with its hot spot at (16,1)
         * and caches it. Any other icon id falls back to the cursor currently set on the
         * component.
         */
        private Cursor cursorFor(int icon) {
                ImageIcon cursor = Icons.getIcon(icon);
                Cursor c = super.getCursor();
                boolean xpAllowed = !c.getName().equals("Default Cursor");
                if(icon == Icons.HAND_CURSOR_ICON) {
                        if( handCursor == null )
                                handCursor=Toolkit.getDefaultToolkit().createCustomCursor(cursor.getImage(), new Point(16,1), "client_hand");
                        c = handCursor;
                } else if(icon == Icons.ARROW_CURSOR_ICON) {
                        if( arrowCursor == null )
                                arrowCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursor.getImage(), new Point(16,1), "client_left_pointer");
                        c = arrowCursor;
                }
                return c;
        }

        /**
         * Only the hand type is kept as a hand. Every other type, including text and wait cursors,
         * shows the custom arrow.
         */
        public Cursor getCursor() {
                Cursor c=null;

                // What kind of cursor are we have?
                if( super.getCursor().getType() == Cursor.HAND_CURSOR ) {
                        // We have a hand cursor, shift to text hand
                        c=cursorFor(Icons.HAND_CURSOR_ICON);
                } else {
                        c=cursorFor(Icons.ARROW_CURSOR_ICON);
                }

                return c;
        }

        public void propertyChange(PropertyChangeEvent event) {
                String event_name = event.getPropertyName();
                if(event_name.equals("page")) {
                }
        }
}
