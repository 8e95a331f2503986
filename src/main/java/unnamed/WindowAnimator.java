package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class WindowAnimator {
	
	private static JFrame createSnapshotFrame(Window source) {
		JFrame snapshotFrame = new JFrame();

		Rectangle bounds = source.getBounds();
		// Snapshot of the window contents taken before the window is hidden.
		Image image = source.createImage(bounds.width, bounds.height);
		source.paint(image.getGraphics());
		
		snapshotFrame.setUndecorated(true);
		JComponent container;
		ImageIcon imageIcon = new ImageIcon(image);
		container = new JLabel(imageIcon);
		container.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), 
				BorderFactory.createLoweredBevelBorder()));
		snapshotFrame.getContentPane().setLayout(new BorderLayout());
		snapshotFrame.getContentPane().add(container, BorderLayout.NORTH);
		snapshotFrame.setBounds(source.getBounds());
		return snapshotFrame;
	}
	
	/**
	 * shows a window collapsing to a certain point
	 * @param source   window that will collapse
	 * @param target   target location where the window collapses to
	 * @param numSteps number of steps the animation traverses
	 * @param stepSize size of a single step - in milliseconds
	 **************************************************************************/
	public static void animate(Window source, Point target, int numSteps, int stepSize) {
		Frame snapshotFrame = createSnapshotFrame(source);
		snapshotFrame.show();
		source.hide();
		Rectangle startBounds = snapshotFrame.getBounds();
		// Divisor is numSteps minus one, so numSteps must be at least 2 to avoid division by zero.
		int totalNumSteps = numSteps - 1;
		
		for (int i = 0; i < numSteps; i++) {
			// Step weights run from full start at i 0 to full target at the last step.
			int reverseStep = numSteps - 1 - i;
			if (i != 0) {
				ThreadUtil.sleep(stepSize);
			}
			// Example with 20 steps at step 19: position equals target, width and height are 0.
			snapshotFrame.setBounds(
				((startBounds.x * reverseStep) + (target.x * i)) / totalNumSteps,
				((startBounds.y * reverseStep) + (target.y * i)) / totalNumSteps,
				(startBounds.width * reverseStep) / totalNumSteps,
				(startBounds.height * reverseStep) / totalNumSteps);
			// Painted directly so each step appears without waiting for the event queue.
			snapshotFrame.paint(snapshotFrame.getGraphics());
		}
		snapshotFrame.dispose();
	}
	
	/**
	 * collapses a window to a specified location with default
	 * numSteps = 20 and stepSize = 10
	 * @param source   window that will collapse
	 * @param target   target location where the window collapses to
	 **************************************************************************/
	public static void animateTo(Window source, Point target) {
		int numSteps = 20;
		int stepSize = 10;
		animate(source, target, numSteps, stepSize);
	}
	
	/**
	 * collapses a window to the bottom right corner of the screen
	 * @param source   window that will collapse
	 **************************************************************************/
	public static void animateToCorner(Window source) {
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// Target sits 30 pixels left of and 20 pixels above the bottom right corner.
		int x = size.width - 30;
		int y = size.height - 20;
		animateTo(source, new Point(x, y));
	}
}
