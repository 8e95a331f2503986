/*
 * Paints a translucent black layer over its area and, while shown, swallows mouse presses with a
 * notice instead of letting them through. Its darkness lives in v, an alpha from 0 to 100 that
 * paint uses. showOverlay and hideOverlay jump straight to full darkness or to none, while fadeIn
 * and fadeOut start a 100 ms Swing timer whose ticks, routed through actionPerformed, step v by 4.
 * Both timers share this object as listener and are told apart by identity, and the active flag
 * tracks whether the overlay is blocking input. The label must already sit in a container, since
 * showing and hiding repaint its parent.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Creates a dark-overlay that fades in and out.
 */
public class FadeOverlayLabel extends JLabel implements MouseListener, ActionListener {
        /**
         * Null whenever no fade-in is running. It is set back to null as soon as it stops, so a
         * stale tick matches neither branch in actionPerformed.
         */
        private Timer hideTimer;        // Bring in the overlay
        private Timer fadeOutTimer; // Gradually fade out the overlay
        /**
         * Alpha of the overlay fill, kept between 0 and 100 out of 255, so even the darkest state
         * stays see-through.
         */
        private int v;
        private boolean active;

        /**
         * Starts hidden and fully transparent. It is non-opaque, so the parent paints underneath
         * before the translucent fill.
         */
        public FadeOverlayLabel() {
                setVisible(false);
                setBackground(new Color(0,0,0,0));
                setOpaque(false);
                hideTimer = null;
                fadeOutTimer = null;
                active = false;
        }

        /**
         * Stops any fade and removes every mouse listener, including this one, so clicks pass
         * through again. Then hides at once.
         */
        public void hideOverlay() {
                if(hideTimer!=null) {
                        hideTimer.stop();
                        hideTimer=null;
                }

                if(fadeOutTimer!=null) {
                        fadeOutTimer.stop();
                        fadeOutTimer = null;
                }

                active = false;

                // Ensure all listeners are removed
                EventListener[] listens = getListeners(MouseListener.class);
                for(int i=0; i<listens.length; i++)
                        removeMouseListener((MouseListener)listens[i]);

                setBackground(new Color(0,0,0,0));
                // The label is non-opaque, so the parent must repaint to clear the pixels the fill
                // left behind.
                getParent().repaint();
                setVisible(false);
        }

        /**
         * Cancels any running fade and shows the overlay straight at full darkness, alpha 100.
         */
        public void showOverlay() {
                if(hideTimer!=null) {
                        hideTimer.stop();
                        hideTimer=null;
                }

                if(fadeOutTimer!=null) {
                        fadeOutTimer.stop();
                        fadeOutTimer = null;
                }

                active = true;

                // Restore listeners
                removeMouseListener(this);
                addMouseListener(this);

                v = 100;
                setVisible(true);
                setBackground(new Color(0,0,0,100));
                getParent().repaint();
        }

        public void fadeIn() {
		// Runs only when no fade-in is under way and the overlay is not already active, which also
		// keeps this listener from being added twice.
		if( hideTimer == null && !active ) {
	                setVisible(true);
        	        active = true;

                	// Restore listeners
	                addMouseListener(this);

        	        v = 0;

	                if(fadeOutTimer!=null) {
        	                fadeOutTimer.stop();
                	        fadeOutTimer = null;
	                }

        	        // Create a new hide timer
	                hideTimer=new Timer(100,this);
        	        hideTimer.start();
		}
        }

        /**
         * Starts from full darkness even if a fade-in had only reached part way. A fade-out
         * already in progress is left alone.
         */
        public void fadeOut() {
		// Ignore if we're already fading out
		if( fadeOutTimer != null ) return;

		// Initiate a fading
		v = 100;

		if( hideTimer != null ) {
			hideTimer.stop();
			hideTimer = null;
		}

		fadeOutTimer = new Timer(100,this);
		fadeOutTimer.start();
        }

        /**
         * Presses on the overlay show the notice and are consumed instead of acting on what lies
         * beneath.
         */
        public void mousePressed(MouseEvent e) {
                Dialogs.showMessage(this, UiStrings.offlineShadeNotice);
                // Do not allow event to pass
                e.consume();
        }

        public void mouseClicked(MouseEvent e){ }
        public void mouseEntered(MouseEvent e){ }
        public void mouseExited(MouseEvent e){ }
        public void mouseReleased(MouseEvent e){ }

        public void actionPerformed(ActionEvent e) {
                if(e.getSource()==hideTimer) {
                        // Gradually darken the overlay
                        v+=4;

                        if(v>100) {
                                v=100;
                                hideTimer.stop();
                                hideTimer = null;
                        }
                        repaint();
                } else if(e.getSource()==fadeOutTimer) {
                        // Initiate a slow lightening
                        v-=4;
                        // From v = 100, the 25th tick reaches 0 and ends the fade: the timer
                        // stops, listeners are removed and the label hides.
                        if(v<1) {
                                v=0;
                                fadeOutTimer.stop();
                                fadeOutTimer = null;
                                active = false;

                                // Ensure all listeners are removed
                                EventListener[] listens = getListeners(MouseListener.class);
                                for(int i=0; i<listens.length; i++)
                                        removeMouseListener((MouseListener)listens[i]);

                                setVisible(false);
                        }
                        repaint();
                }
        }

        /**
         * Does not call super, so the label's own text or icon is never drawn. Only the black fill
         * at alpha v covers the full bounds.
         */
        public void paint(Graphics graphics) {
                // Fill with overlay color
                Graphics2D g = (Graphics2D)graphics;
                g.setColor(new Color(0,0,0,v));
                if(graphics.getClip()!=null)
                        g.fillRect(0,0,getWidth(),getHeight());
        }

}
