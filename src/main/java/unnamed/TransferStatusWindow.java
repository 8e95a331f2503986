/*
 * Singleton frame that lists the entries of TransferQueue as progress rows and keeps them current
 * with a 500 ms Swing timer while shown. display refreshes the rows, shows the frame and starts
 * the timer, and each tick calls refreshRows through actionPerformed. hideWindow, the OK button
 * and closing the window stop the timer and dispose the frame. rowItems and rowComponents are
 * parallel vectors whose order matches the children of rowsPanel, and every add, remove and
 * reorder updates all three together; with no rows, the scroll pane shows emptyLabel instead.
 */
package unnamed;

import java.awt.Adjustable;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class TransferStatusWindow extends PersistentFrame
	implements WindowListener, ActionListener
{
    public JScrollPane scrollPane;
    public CustomButton cancelButton;
	public JPanel rowsPanel;	
	public AntialiasedLabel emptyLabel;    
   
	private static TransferStatusWindow instance = null;
	
	private JPanel wrapperPanel;
	private GridBagLayout gridLayout;
	private RoundedBorderPanel mainPanel;
	
	/**
	 * Fires actionPerformed with this timer as the source every 500 ms; started by display,
	 * stopped by hideWindow and closeInstance.
	 */
	private Timer refreshTimer = new Timer(500, this);
	/**
	 * True between display and hideWindow; keeps display from showing the frame or starting the
	 * timer a second time.
	 */
	private boolean shown = false;
	
	/**
	 * Element i of rowComponents is the row panel for element i of rowItems.
	 */
	public Vector rowComponents = new Vector(10);
	public Vector rowItems = new Vector(10, 10);
	
	public synchronized static void closeInstance()
	{
		if(instance != null)
		{
			// The timer is stopped first so no tick refreshes a disposed window; clearing instance
			// makes the next getInstance build a new frame.
			instance.refreshTimer.stop();
			if(instance.isDisplayable())
			{
				instance.dispose();
			}
			instance = null;
		}
	}
	
	public static void showWindow(JFrame parent)
	{
		TransferStatusWindow detailsWindow = getInstance(parent);
		detailsWindow.display();
	}	   
	
	public synchronized static TransferStatusWindow getInstance(JFrame parent)
	{ 
		if(instance != null)
		{
			return instance;
		}
		instance = new TransferStatusWindow(parent);	
		return instance;
	}	
	
	public synchronized void display()
	{
		if(shown)
		{
			// if it's minimized lets get the old
			// state back, then focus on it.
			if(((getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED))
			{
				setExtendedState(JFrame.NORMAL);
			}
			
			requestFocus();
			return;
		}
		// Rows are built before show so the first paint already lists the current queue.
		refreshRows();
		show();
		shown = true;
		
		// start the refresh timer
		this.refreshTimer.start();
	}
	
	public synchronized void hideWindow()
	{
		if(!shown)
		{
			return;
		}
		this.refreshTimer.stop();
		dispose();
		shown = false;
	}
	
	private boolean isEmpty()
	{
		return this.rowComponents.size() == 0;
	}
	
	private void refreshRows()
	{
		boolean changed = false;
		TransferItem[] items 
			= TransferQueue.getInstance().getItems();
		boolean allowsLocal = 
			DeviceManager.getCurrentUser().allowsLocalItems();
		
		// Walks backward so removing element i does not shift entries not yet visited. Rows whose
		// item has left the queue are dropped; the rest get fresh progress values.
		for(int i = rowItems.size() - 1; i >= 0; i--)
		{
			TransferItem oldItem = 
				(TransferItem)rowItems.elementAt(i);
			TransferProgressPanel oldRow =
				(TransferProgressPanel)rowComponents.elementAt(i);
			
			if(indexOfArray(oldItem, items) == -1)
			{
				rowsPanel.remove(oldRow);
				rowComponents.removeElementAt(i);
				rowItems.removeElementAt(i);
				changed = true;
				if(isEmpty()) 
				{
					scrollPane.setViewportView(emptyLabel);
				}
			}
			else
			{
				updateRow(oldRow, oldItem);
				oldRow.repaint();
			}			
		}
		
		for(int i = 0; i < items.length; i++)
		{
			TransferItem item = items[i];
			// Only remote-side items are listed unless the current user allows local items.
			if(item.isRemoteSide() || allowsLocal)
			{
				if(indexOfVector(item, rowItems) == -1)
				{   
                    // add this object
                    try
					{
                        // If creating the row throws, nothing is added to the vectors, so the item
                        // is tried again on the next timer tick.
                        TransferProgressPanel row = createRow(item);
						if(this.isEmpty())
						{
							scrollPane.setViewportView(rowsPanel);
						}
						rowsPanel.add(row);
						rowComponents.addElement(row);
						rowItems.addElement(item);
						changed = true;
                    }
					catch(Exception e)
					{
                        System.out.println(
							"TransferStatusDetails: "
							+ "Unable to create component: "
							+ item.getRemotePath());
					}
				}		
			}
		}
		
		// Sorting runs on every refresh, not only when rows were added or removed.
		sortRows();
		
		if(changed)
		{
			rowsPanel.revalidate();
			rowsPanel.repaint();
		}	
	}
	
	/**
	 * Ordering for sortRows, where a result of zero or more lets one stay before two. Items with
	 * an active time come before those without; within each group the older time comes first,
	 * comparing last active times when both have one and start times otherwise.
	 */
	private static int compareStatus(TransferItem one,
		TransferItem two)
	{
		if(one.hasActiveTime() && !two.hasActiveTime())
		{
			return 1;
		}
		if(two.hasActiveTime() && !one.hasActiveTime())
		{
			return -1;
		}
		
		long timeOne;
		long timeTwo;
		if(one.hasActiveTime())
		{
			timeOne = one.getLastActiveTime();
			timeTwo = two.getLastActiveTime();
		}
		else
		{
			timeOne = one.getStartTime();
			timeTwo = two.getStartTime();
		}
		
		if(timeOne < timeTwo)
		{
			return 1;
		}
		else if(timeOne > timeTwo)
		{
			return -1;
		}
		return 0;
	}
	
	/**
	 * Insertion sort over rowItems by compareStatus, moving the row panel and both vector entries
	 * together. Example with times 100, 300, 200: at index 2 the pair (300, 200) is out of order,
	 * findInsertIndex returns 1, and the result is 100, 200, 300.
	 */
	private void sortRows()
	{
		for(int index = 1; index < this.rowItems.size(); index++)
		{
			TransferItem prior = 
				(TransferItem)this.rowItems.elementAt(index - 1);
			TransferItem current = 
				(TransferItem)this.rowItems.elementAt(index);
			
			if(compareStatus(prior, current) < 0)
			{
				int insertIndex = findInsertIndex(0, index, current);
				// Relies on the rowsPanel children being in the same order as rowItems.
				TransferProgressPanel currentRow =
					(TransferProgressPanel)this.rowsPanel.getComponent(index);
				
				this.rowsPanel.remove(currentRow);
				this.rowComponents.removeElementAt(index);
				this.rowItems.removeElementAt(index);
				this.rowsPanel.add(currentRow, insertIndex);
				this.rowComponents.insertElementAt(currentRow, insertIndex);
				this.rowItems.insertElementAt(current, insertIndex);
			}	
		}	
	}
	
	/**
	 * Returns the first index in [start, end) whose item should come after toInsert, or end if
	 * none; the prefix it scans is already sorted by earlier passes.
	 */
	private int findInsertIndex(int start, int end, TransferItem toInsert)
	{
		for(int index = start; index < end; index++)
		{
			TransferItem item = (TransferItem)rowItems.elementAt(index);
			if(compareStatus(item, toInsert) < 0)
			{
				return index;
			}
		}
		return end;
	}
	
	private void updateRow(TransferProgressPanel row, TransferItem item)
	{
		// Type 1 items show percent done: 250 of 1000 bytes gives 25.0; a total of zero or less
		// shows 0 so nothing is divided by zero.
		if(item.getType() == 1)
		{
    		long bytesTotal = item.getBytesTotal();
    		double percent;
    		if(bytesTotal <= 0)
			{
				percent = 0.0;
			}
			else
			{
				percent = item.getBytesDone() * 100.0 / bytesTotal; 
			}
    		row.updateProgress(System.currentTimeMillis() - item.getStartTime(), percent); 
    	}
		
		// Types 2 and 3 show only the time elapsed since the item started.
		if((item.getType() == 2) 
			|| (item.getType() == 3))
		{
			row.setProgressValue(System.currentTimeMillis() - item.getStartTime());   
		}
	}
	
	private TransferProgressPanel createRow(TransferItem item) throws Exception
	{		
		String status = "";
		
		int vertical = item.isSymmetric() ? 0 : 1;
		
		if((item.getType() == 2)
			|| (item.getType() == 3))
		{
			status = "";
		}
		else
		{
			status = item.getLabel();
		}
		
		TransferProgressPanel row = new TransferProgressPanel(
			item.isRemoteSide(), 
			item.getType(),
			item.getDisplayName(), 
			item.getDisplayOwner(),
			vertical, 
			status);
		updateRow(row, item);
		
		return row;
	}
	
	private int indexOfArray(TransferItem item, TransferItem[] items)
	{
		for(int i = 0; i < items.length; i++)
		{
			if(items[i].equals(item))
			{
				return i;
			}	
		}
		return -1;
	}
	
	private int indexOfVector(TransferItem item, Vector items)
	{
		for(int i = 0; i < items.size(); i++)
		{
			TransferItem element = (TransferItem) items.elementAt(i);
			if(element.equals(item))
			{
				return i;
			}	
		}
		return -1;
	}
	
	private TransferStatusWindow(JFrame parent)
	{
		super(UiStrings.getString(UiStrings.empty).toString(),
			new Dimension(400, 300),
            UserPreferences.DEVICE_PICKER_DIALOG);
		
		setIconImage(UiTheme.getAppIcon()); 
		setTitle(UiStrings.getString(
			UiStrings.transferStatusDetailsTitle).toString());
		
		this.gridLayout = new GridBagLayout();
		this.mainPanel = new RoundedBorderPanel(this.gridLayout, 20);
		
		setContentPane(this.mainPanel);
		
		// The RoundedBorderPanel is nested inside wrapperPanel with a 5-pixel inset on each side,
		// and wrapperPanel becomes the real content pane; the components below go into the rounded
		// panel, whose layout is replaced with a fresh GridBagLayout.
		Container contentPane = getContentPane();
		// border around a GridBagLayout panel on the window pane
		GridBagLayout wrapperLayout = new GridBagLayout();

		this.wrapperPanel = new JPanel(wrapperLayout);
		wrapperPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
		wrapperPanel.add(contentPane);
		wrapperLayout.setConstraints(contentPane, new GridConstraints(0,0,1,1,
			100,100,
			new Insets(5, 5, 5, 5), GridBagConstraints.CENTER,
            GridBagConstraints.BOTH));
        
		setContentPane(wrapperPanel);
		contentPane.setLayout(new GridBagLayout());		
		
		GridBagConstraints gc = GridBagUtils.createDefaultConstraints();
		
		// First, create empty message label to put in scroll pane:
		this.emptyLabel = new AntialiasedLabel(UiStrings.transferStatusDetailsNoTransfersInProgress,
			UiTheme.fontSlot30);
  
		this.emptyLabel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot43));
		this.emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);	
		
		// Create main panel and scrollpane for file transfer rows, with emptyLabel in scroll pane to start:
        rowsPanel = new ScrollablePanel(new FlowLayout());
        rowsPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot43));
		rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
		scrollPane = new JScrollPane(rowsPanel,
			javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getVerticalScrollBar().setUnitIncrement(5);
        
        // Replace the default scrollbars.
		scrollPane.setVerticalScrollBar(
			new AutoScrollBar(Adjustable.VERTICAL));
		scrollPane.setHorizontalScrollBar(
			new AutoScrollBar(Adjustable.HORIZONTAL));
        
        // Recreate border.
		scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		
		this.cancelButton = new CustomButton(
			UiStrings.ok, 
			UiTheme.fontSlot4,
			Icons.okIcon);
		// The scroll pane starts on emptyLabel; refreshRows swaps in rowsPanel once the first row
		// exists.
		scrollPane.setViewportView(emptyLabel);
		
		GridBagUtils.addComponent(scrollPane, contentPane, gc,     0, 0, 2, 1);
		GridBagUtils.addComponent(cancelButton, contentPane, gc,   1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL);
		
		GridBagUtils.setColumnWeight(contentPane, 0, 1.0);
		GridBagUtils.setRowWeight(contentPane, 0, 1.0);
		
		GridBagUtils.setColumnWidth(contentPane, 0, 200);
		GridBagUtils.setRowHeight(contentPane, 0, 200);
		
		this.cancelButton.addActionListener(this);
		addWindowListener(this);
		
		pack();
		setSize(400, 300);
		UiStyles.centerWindow(this);
	}
	
	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == this.refreshTimer)
		{
			refreshRows();
		}
		// The button labelled OK only hides the window; the singleton stays for the next display.
		if(event.getSource() == this.cancelButton)
		{
			hideWindow();
		}
	}
	
	public void windowActivated(WindowEvent e)
	{
	}	
	public void windowClosed(WindowEvent e)
	{
	}	
	public void windowClosing(WindowEvent e)
	{
		// Routed through hideWindow so the refresh timer stops when the user closes the window.
		hideWindow();
	}
	public void windowDeactivated(WindowEvent e)
	{			
	}	
	public void windowDeiconified(WindowEvent e)
	{			
	}	
	public void windowIconified(WindowEvent e)
	{			
	}	
	public void windowOpened(WindowEvent e)
	{			
	}	
}
