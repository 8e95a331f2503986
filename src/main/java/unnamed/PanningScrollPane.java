package unnamed;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * The PanningScrollPane class is a JScrollPane that automatically pans around
 * when the mouse is moved over it.
 */
public class PanningScrollPane extends JScrollPane implements MouseMotionListener {
	/** Timer interval, in milliseconds */
	public int intervalMs = 50;

	/** Maximum panning speed per step */
	public double maxSpeed = 150.0;
	
	/** Panning acceleration per step */
	public double acceleration = 10.0;
	
	/** Panning deceleration used when approaching the target */
	public double deceleration = 10.0;
	
	/** Size of pan zone */
	public int zoneSize = 80;
	
	/** Margin of the pan zone, in pixels */
	public int zoneMargin = 40;
	
	/**
	 * Constructs a new panning scroll pane
	 * @param view Component to scroll around
	 * @param vsbPolicy Vertical scroll bar policy
	 * @param hsbPolicy Horizontal scroll bar policy
	 */
	public PanningScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		// The view gets this pane as its mouse motion listener, so pointer coordinates arrive in
		// the view's own space, not the viewport's.
		super(view, vsbPolicy, hsbPolicy);
		
		this.component = view;
		component.addMouseMotionListener(this);
		// The timer starts at construction and keeps firing until stopTimer is called, even while
		// there is no target.
		startTimer();
	}
	
	public void setBorderVisible(boolean visible) {
		if (visible)
			setBorder(savedBorder);
		else {
			// Only the first hidden border is saved, so hiding twice in a row cannot overwrite it
			// with null.
			if (savedBorder == null)
				savedBorder = getBorder();
			setBorder(null);
		}
	}
	
	public void mouseDragged(MouseEvent e) {
		// The owner window is looked up lazily because the pane is usually not yet in a window
		// when it is constructed.
		if (owner == null)
			owner = findWindow(this);
		
		// Panning only follows the mouse while the owning window is active; a pane with no window
		// never pans.
		if (owner != null && owner.isActive())
			setTargetPoint(e.getPoint());
	}
	
	public void mouseMoved(MouseEvent e) {
		if (owner == null)
			owner = findWindow(this);
		
		if (owner != null && owner.isActive())
			setTargetPoint(e.getPoint());
	}
	
	/**
	 * Locates the window that this component belongs to.
	 * @param c The component to start at
	 */
	private static Window findWindow(Component c) {
		while (true) {
			if (c instanceof Window)
				return (Window)c;
			
			c = c.getParent();
			if (c == null)
				return null;
		}
	}
	
	/**
	 * Specifies the minimum size.
	 * @return The minimum size for this object
	 */
	public Dimension getMinimumSize() {
		return new Dimension(100, 100);
	}
	
	/**
	 * Sets the panning target from a point in the view's coordinates
	 * @param p Point to scroll to
	 */
	public void setTargetPoint(Point p) {
		JScrollBar hsb = getHorizontalScrollBar();
		JScrollBar vsb = getVerticalScrollBar();
		
		// Subtracting the scroll values turns view coordinates into visible-area coordinates; with
		// the view scrolled to 200, a pointer at view x 250 becomes 50.
		setTarget(p.x - hsb.getValue(), p.y - vsb.getValue());
	}
	
	/**
	 * Sets the panning target from a point (x,y) relative to the visible area
	 * @param x X-coordinate to scroll to
	 * @param y Y-coordinate to scroll to
	 */
	public void setTarget(int x, int y) {
		JScrollBar hsb = getHorizontalScrollBar();
		JScrollBar vsb = getVerticalScrollBar();
		
		// Twice the opposite scroll bar's thickness is taken off the usable extent before the pan
		// zones are sized.
		targetX = computeScrollPosition(x, getSize().width - vsb.getWidth() * 2, hsb);
		targetY = computeScrollPosition(y, getSize().height - hsb.getHeight() * 2, vsb);
	}
	
	/** Component being scrolled */
	private Component component;
	
	/** Timer that drives the panning steps */
	public Timer timer;
	public boolean running = false;
	
	/** Marks the absence of a target */
	public static final int NO_TARGET = -1;
	
	/** Target X and Y scrollbar coordinates to move to.  Set to NO_TARGET for
	 * no target. */
	private int targetX = NO_TARGET, targetY = NO_TARGET;
		
	/** Border, saved in case user turns it on and off */
	private Border savedBorder = null;
	
	/** Window this scrollpane belongs to */
	private Window owner = null;
	
	public int lastHorizontalValue = 0, lastVerticalValue = 0;
	public int lastHorizontalScroll = -1, lastVerticalScroll = -1;
	
	/** Scrolling speed used in the last step */
	public double currentSpeed;
	
	private InputManager scrollListener = null;
	
	/** Ensures the component has only one timer for its lifetime
	 */
	private void startTimer() {
		if (running)
			return;
		
		if (timer == null) {
			timer = new Timer(intervalMs, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tick(PanningScrollPane.this);
				}
			});
		}
		
		running = true;
		timer.start();
	}
	
	/** Called by the timer to move the scroll pane towards its
	 * destination coordinates.
	 */
	private void step() {
		// Don't do anything if no target
		if (targetX == NO_TARGET)
			return;
		
		JScrollBar hsb = getHorizontalScrollBar();
		JScrollBar vsb = getVerticalScrollBar();
		int hv = hsb.getValue();
		int vv = vsb.getValue();
		
		// Check if scrolling position has changed, which means something
		// else is scrolling the window.  Cancel panning in this case.
		if (lastHorizontalScroll != -1 && lastHorizontalScroll != hv) {
			lastHorizontalScroll = hv;
			targetX = NO_TARGET;
			return;
		}
		if (lastVerticalScroll != -1 && lastVerticalScroll != vv) {
			lastVerticalScroll = vv;
			// Only targetX is cleared, which is enough because step checks targetX alone for
			// NO_TARGET.
			targetX = NO_TARGET;
			return;
		}
		
		// If target reached, stop scrolling
		if (hv == targetX && vv == targetY)
			return;
		
		// Otherwise, scroll
		int dx = targetX - hv;
		int dy = targetY - vv;
		
		// Accelerate the current speed up to max speed, using the
		// current speed (not the scrolling distance) to calculate
		// acceleration
		double speed = currentSpeed + acceleration;
		if (speed > maxSpeed)
			speed = maxSpeed;
		
		// Calculate the speed that won't overshoot the target
		// and figure out which one is smaller
		double dist = Math.sqrt(dx * dx + dy * dy);
		// vf^2 = vi^2 + 2ad
		// vi = 0, vf = sqrt(2ad)
		double decelSpeed = Math.sqrt(2.0 * dist * deceleration);
		
		if (speed > decelSpeed)
			speed = decelSpeed;
		
		// Linearly interpolate between target and current scroll
		// position, constraining the distance moved to the speed
		if (dist > speed) {
			// The step is scaled along the direction to the target; the int cast truncates toward
			// zero, so a step can undershoot by a pixel.
			dx = (int)(speed * dx / dist);
			dy = (int)(speed * dy / dist);
			currentSpeed = speed;
		} else {
			// Within reach the whole remaining distance is covered, and that distance becomes the
			// speed of the next step.
			currentSpeed = dist;
		}
		
		// Actually scroll the scrollbars
		hv += dx;
		vv += dy;
		hsb.setValue(hv);
		vsb.setValue(vv);
		
		// Save current scroll bar values so we can detect when scrolling has
		// happened externally
		lastHorizontalScroll = hv;
		lastVerticalScroll = vv;
		
		// The listener receives the same delta the scroll bars moved, so the pointer can be
		// shifted along with the content.
		if (scrollListener != null)
			scrollListener.moveMouse(dx, dy);
	}
	
	public void setScrollListener(InputManager listener) {
		scrollListener = listener;
	}
	
	/**
	 * Stops the timer
	 */
	public void stopTimer() {
		if (!running)
			return;
		
		running = false;
		timer.stop();
	}
	
	private int computeScrollPosition(int mx, int size, Adjustable adj) {
		int zoneMargin = this.zoneMargin;
		int zoneSize = this.zoneSize;

		// Shrink the pan zones when the pane is too small to hold them
		if (size < 4 * zoneMargin) {
			zoneMargin = 0;
			zoneSize = size / 2;

		} else if (size < 2 * zoneMargin + 2 * zoneSize) {
			zoneSize = (size - 2 * zoneMargin) / 2;
		}
		
		// When all content fits in the visible amount there is nothing to scroll, so the current
		// value is kept.
		if(adj.getMaximum()-adj.getMinimum()<=adj.getVisibleAmount()) return adj.getValue();

		// Current offset from the minimum
		int pastLeftMargin = adj.getValue() - adj.getMinimum();
		
		int range = adj.getMaximum() - adj.getMinimum() - adj.getVisibleAmount();
		
		if (pastLeftMargin > 0) {
			// In the leading zone the allowed offset grows linearly from 0 at the margin to the
			// full range at zoneSize; if zoneSize equals zoneMargin this divides by zero.
			int clampedLeft = range * (mx - zoneMargin) / (zoneSize - zoneMargin);
			if (clampedLeft < 0)
				clampedLeft = 0;
			
			// The view is only pulled back when it lies further along than the zone allows, so
			// moving inward never scrolls forward.
			if (pastLeftMargin > clampedLeft)
				return adj.getMinimum() + clampedLeft;
		}
		
		int pastRightMargin = range - pastLeftMargin;
		if (pastRightMargin > 0) {
			
			// This mirrors the leading case, measuring from the trailing edge less its margin.
			int clampedRight = range * ((size - zoneMargin) - mx) / (zoneSize - zoneMargin);
			if (clampedRight < 0)
				clampedRight = 0;
			
			if (pastRightMargin > clampedRight)
				return adj.getMaximum() - (clampedRight + adj.getVisibleAmount());
		}
		
		return adj.getValue();
	}
	
	public static JComponent createDemoPanel() {
		JPanel p = new JPanel();
		
		p.setLayout(new BorderLayout(400, 400));
		p.add(new AntialiasedLabel(UiStrings.testing, UiTheme.fontSlot4, 0), BorderLayout.NORTH);
		p.add(new AntialiasedLabel(UiStrings.testing, UiTheme.fontSlot4, 0), BorderLayout.SOUTH);
		p.add(new AntialiasedLabel(UiStrings.testing, UiTheme.fontSlot4, 0), BorderLayout.EAST);
		p.add(new AntialiasedLabel(UiStrings.testing, UiTheme.fontSlot4, 0), BorderLayout.WEST);
		p.add(new AntialiasedLabel(UiStrings.testing, UiTheme.fontSlot4, 0), BorderLayout.CENTER);
		return p;
	}
	
	public static void main(String[] args) {
		JFrame f = new JFrame();
		JComponent b = createDemoPanel();
		Component s = new PanningScrollPane(b,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		Container c = f.getContentPane();
		
		f.setSize(400, 400);
		
		c.add(s);
		
		s.setSize(400, 400);
		f.show();
	}
	
	/**
	 * Static entry point for the timer's listener, which calls the private step.
	 */
	public static void tick(PanningScrollPane p) {
		p.step();
	}
}
