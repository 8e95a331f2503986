/*
 * Swing dialog that restores its bounds from UserPreferences (or from a location and size passed
 * in), clamps user resizes to a minimum size, and writes its bounds back on every move and resize
 * while saving is on. Every constructor ends in initBounds, which sizes and places the dialog and
 * registers it as its own component and window listener. Those listener callbacks then keep the
 * saved bounds current.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
* Dialog that keeps to a minimum size and saves its bounds under its
* preference key whenever it is moved or resized, unless saving has
* been turned off. A location of (-1, -1) centers it on the screen.
*/

public class BaseDialog extends JDialog
	implements ComponentListener, WindowListener
{
	private Point location;
	private Dimension preferredSize;
	private Dimension minimumSize;
	
	/**
	 * Preference key used both to read the starting bounds and to write them back; the
	 * constructors that take an explicit location and size set it to null.
	 */
	private RawName boundsKey;
	private boolean saveBounds;
	
	public BaseDialog(Dialog parent, String title, boolean modal, 
		Dimension minimumSize, RawName boundsKey)
	{
		super(parent, title, modal);
		
		this.boundsKey = boundsKey;
		// The stored rectangle supplies both the starting location and the preferred size, so a
		// saved (-1, -1) location also triggers centering.
		Rectangle bounds = UserPreferences.getInstance().getRectangle(boundsKey);
		initBounds(bounds.getLocation(), bounds.getSize(), minimumSize);
	}
	
	public BaseDialog(Frame parent, String title, boolean modal, 
		Dimension minimumSize, RawName boundsKey)
	{
		super(parent, title, modal);
		
		this.boundsKey = boundsKey;
		Rectangle bounds = UserPreferences.getInstance().getRectangle(boundsKey);
		initBounds(bounds.getLocation(), bounds.getSize(), minimumSize);
	}	
	
	public BaseDialog(JDialog parent, String title, boolean modal,
		Point location, Dimension size, Dimension minimumSize)
	{
		super(parent, title, modal);
		this.boundsKey = null;
		initBounds(location, size, minimumSize);
	}
	
	public BaseDialog(JFrame parent, String title, boolean modal,
		Point location, Dimension size, Dimension minimumSize)
	{
		super(parent, title, modal);
		this.boundsKey = null;
		initBounds(location, size, minimumSize);
	}	
	
	private void initBounds(Point location, Dimension preferredSize,
		Dimension minimumSize)
	{
		this.location = location;
		this.preferredSize = preferredSize;
		this.minimumSize = minimumSize;
		this.saveBounds = true;
		
		setSize(this.preferredSize);
		
		// Centering uses the preferred size, not the current bounds: with a 1920x1080 screen and a
		// 400x300 size the location becomes (760, 390).
		if((this.location.x == -1) && (this.location.y == -1))
		{
			Point absoluteCenter = new Point(
				getToolkit().getScreenSize().width / 2,
				getToolkit().getScreenSize().height / 2);
			this.location.x = absoluteCenter.x - (this.preferredSize.width / 2);
			this.location.y = absoluteCenter.y - (this.preferredSize.height / 2);
		}
		setLocation(this.location);
			
		addComponentListener(this);
		addWindowListener(this);
	}
	
	public void pack()
	{
		// Restores the preferred size after the layout pass so the stored or given size wins over
		// the one the layout computes; packNative keeps the computed size.
		super.pack();
		setSize(this.preferredSize);
	}
	
	public void packNative()
	{
		super.pack();
	}
	
	public void setSaveBounds(boolean b)
	{
		this.saveBounds = b;
	}
	
	public void componentResized(ComponentEvent event)
	{
		Rectangle bounds = getBounds();
		Rectangle newBounds = 
			new Rectangle(bounds);
		
		// Each axis is clamped separately: with a 300x200 minimum, a drag to 250x400 becomes
		// 300x400.
		if(bounds.width < this.minimumSize.width)
		{
			newBounds.width = this.minimumSize.width;
		}
		if(bounds.height < this.minimumSize.height)
		{
			newBounds.height = this.minimumSize.height;
		}	
		setBounds(newBounds);
		
		// we're now ready to save the bounds
		if(this.saveBounds)
		{
			UserPreferences.getInstance().setRectangle(this.boundsKey,
				getBounds(), true);
		}
	}
	
	public void windowActivated(WindowEvent event) { }
	public void windowClosed(WindowEvent event) { }
	public void windowClosing(WindowEvent event) { }
	public void windowDeactivated(WindowEvent event) { }
	public void windowDeiconified(WindowEvent event) { }
	public void windowIconified(WindowEvent event) { }
	public void windowOpened(WindowEvent event) { }
	public void componentHidden(ComponentEvent event) { }
	public void componentShown(ComponentEvent event) { }
	
	public void componentMoved(ComponentEvent event)
	{	if(this.saveBounds)
		{
			UserPreferences.getInstance().setRectangle(this.boundsKey,
				getBounds(), true);
		}	
	}
}
