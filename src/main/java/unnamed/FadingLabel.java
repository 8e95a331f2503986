/*
 * Shades whatever lies beneath it with translucent black and, while shown, intercepts mouse
 * presses to show an offline notice instead of passing them on. fadeIn and fadeOut step the
 * shade's alpha through two Swing timers whose ticks both arrive at actionPerformed, told apart by
 * event source. showImmediately and hideImmediately stop any running timer and jump straight to
 * the end state. The label needs a parent, since each path repaints it.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Translucent label that fades in and out and blocks mouse presses while
 * active.
 */
public class FadingLabel
	extends JLabel
	implements MouseListener, ActionListener
{
	public Timer fadeInTimer;

	public Timer fadeOutTimer;

	/**
	 * Passed straight to Color as alpha out of 255, so full strength (100) is about 39% opacity.
	 */
	public int alpha; // 0 - 100

	/**
	 * Set from the start of fadeIn or showImmediately until hideImmediately or a finished
	 * fade-out; fadeIn refuses to start while it is true.
	 */
	public boolean active;

	public FadingLabel()
	{
		this.setVisible(false);
		this.setBackground(new Color(0, 0, 0, 0)); // invisible
		// Opaque is required for Swing to paint the translucent background at all.
		this.setOpaque(true);
		this.fadeInTimer = null;
		this.fadeOutTimer = null;
		this.active = false;
		return;
	} // FadingLabel

	// mutators
	public void hideImmediately()
	{
		if (this.fadeInTimer != null)
		{
			this.fadeInTimer.stop();
			this.fadeInTimer = null;
		}

		if (this.fadeOutTimer != null)
		{
			this.fadeOutTimer.stop();
			this.fadeOutTimer = null;
		}

		this.active = false;

		// remove any mouse (blocking) listeners
		EventListener[] listeners = this.getListeners(MouseListener.class);
		// Removes every MouseListener on the label, not only this one.
		for (int i=0;i<listeners.length;i++) this.removeMouseListener((MouseListener)listeners[i]);

		// make invisible
		this.setBackground(new Color(0, 0, 0, 0));
		this.getParent().repaint();
		this.setVisible(false);

		return;
	} // hideImmediately

	public void showImmediately()
	{
		if (this.fadeInTimer != null)
		{
			this.fadeInTimer.stop();
			this.fadeInTimer = null;
		}

		if (this.fadeOutTimer != null)
		{
			this.fadeOutTimer.stop();
			this.fadeOutTimer = null;
		}

		// make active
		this.active = true;

		// block mouse
		this.removeMouseListener(this);
		// Removing first keeps this listener registered just once if it was already blocking.
		this.addMouseListener(this);

		// make visible
		this.setVisible(true);
		this.setBackground(new Color(0, 0, 0, 100));
		this.getParent().repaint();

		return;
	} // showImmediately

	public void fadeIn()
	{
		if (this.fadeInTimer != null || this.active) return;

		// make visible
		this.setVisible(true);

		// make active
		this.active = true;

		// block mouse
		this.addMouseListener(this);

		// fade in
		this.alpha = 0;
		if (this.fadeOutTimer != null)
		{
			this.fadeOutTimer.stop();
			this.fadeOutTimer = null;
		}
		// Ticks every 100 ms; at +4 per tick alpha reaches 100 on tick 25, and tick 26 (104)
		// clamps it and stops the timer, about 2.6 seconds.
		this.fadeInTimer = new Timer(1000 / 10, this);
		this.fadeInTimer.start();

		return;
	} // fadeIn

	public void fadeOut()
	{
		if (this.fadeOutTimer != null) return;

		// fade out
		this.alpha = 100;
		// Always restarts from full strength, so a fade-out cutting off a partial fade-in first
		// jumps to 100.
		if (this.fadeInTimer != null)
		{
			this.fadeInTimer.stop();
			this.fadeInTimer = null;
		}
		this.fadeOutTimer = new Timer(1000 / 10, this);
		this.fadeOutTimer.start();

		return;
	} // fadeOut

	// events
	public void mousePressed(MouseEvent event)
	{
		// show notice
		Dialogs.showMessage(this, UiStrings.offlineShadeNotice);

		// block event
		event.consume();
		return;
	} // mousePressed

	public void mouseReleased(MouseEvent event)
	{}

	public void mouseClicked(MouseEvent event)
	{}

	public void mouseEntered(MouseEvent event)
	{}

	public void mouseExited(MouseEvent event)
	{}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == this.fadeInTimer)
		{
			// increase alpha by 4 per tick (ticks every 1000/10 ms)
			this.alpha += 4;
			if (this.alpha > 100)
			{
				this.alpha = 100;
				this.fadeInTimer.stop();
				this.fadeInTimer = null;
			}
			this.getParent().repaint();
			this.setBackground(new Color(0, 0, 0, this.alpha));
		}
		else if (event.getSource() == this.fadeOutTimer)
		{
			// decrease alpha
			this.alpha -= 4;
			// From 100, the 25th tick reaches 0 and ends the fade.
			if (this.alpha < 1)
			{
				this.alpha = 0;
				this.fadeOutTimer.stop();
				this.fadeOutTimer = null;

				// make inactive
				this.active = false;

				// remove any mouse (blocking listeners)
				EventListener[] listeners = this.getListeners(MouseListener.class);
				for (int i=0;i<listeners.length;i++) this.removeMouseListener((MouseListener)listeners[i]);

				// make invisible
				this.setVisible(false);
			}
			this.getParent().repaint();
			this.setBackground(new Color(0, 0, 0, this.alpha));
		}

		return;
	} // actionPerformed

} // FadingLabel
