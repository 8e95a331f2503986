/*
 * Small undecorated dialog, kept as a single static instance, that tells the user how many notes
 * are pending and offers a way back to the main window. scheduleShow defers the first appearance
 * until 10 seconds after class load; showDialog then runs on the event thread, builds the dialog
 * on first use, and refreshes its count, text and position before showing it. Clicking the panel
 * disposes the dialog and brings up the top-level frame and the login dialog, while the OK button
 * or hideDialog only dispose it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;

/**
 * Used for notifying the user that there is a note waiting for them.
 */

public class UiUtils extends JDialog implements MouseListener, ActionListener
{
	private static final String NOTE_COUNT_KEY = "NOTE_COUNT";
	public static final boolean SHOW_TITLE = false;
	public static final boolean AUTO_HIDE = true;
	
	/**
	 * Set in showDialog on first use and cleared in hideDialog, which makes the next showDialog
	 * build a fresh dialog.
	 */
	private static UiUtils instance = null;
	
	private AntialiasedLabel infoLabel;
	private CustomButton okButton;
	private AntialiasedLabel messageLabel;
	
	private JPanel contentPanel;
	private GridBagLayout layout;
	
	private Rectangle bounds;
	/**
	 * Fixed panel size taken from the theme; positionDialog uses it for the dialog's width, height
	 * and corner offset.
	 */
	private Dimension panelSize;
	private int noteCount;

	// the time in milliseconds since the epoch at which this class was loaded.
	private static long startTime = System.currentTimeMillis();
	
	/**
 	* PRECONDITION: The event thread called this method
 	*/
	private void buildContent()
	{
			
		layout = new GridBagLayout();
		contentPanel = new JPanel(layout);
		
		panelSize = UiTheme.getDimension(UiTheme.dimensionSlot1);
		contentPanel.setPreferredSize(
			new Dimension(this.panelSize.width, this.panelSize.height));
		contentPanel.addMouseListener(this);
		
		contentPanel.setOpaque(true);
			
		contentPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot6));
		setBackground(UiTheme.paletteColor(UiTheme.paletteSlot6));
		contentPanel.setBorder(BorderFactory.createLineBorder(Color.black,2));
		setContentPane(contentPanel);
		// setUndecorated must run before pack, because pack makes the dialog displayable and
		// decoration can no longer change after that.
		setUndecorated(true);
		createButtons();
		createMessageLabel();
		pack();
		setDialogCursor();
		setButtonCursor();
		// Positioning comes last so it uses the panel size read above.
		positionDialog();
	}
	
	/**
	* @param noteCount the number of notes to display in this message.
	*/
	private UiUtils(int noteCount)
		throws InvocationTargetException, InterruptedException
	{
		// No owner frame unless running as an applet or portable, where the app's top-level frame
		// becomes the owner.
		super(
			(!(TheApp.isApplet() || TheApp.isPortable())) ? 
				(JFrame) null : 
				TheApp.getTheAppUser().getTopLevelFrame(),
			UiStrings.getString(UiStrings.noteTitle).getValue(),
			false);
		
		this.noteCount = noteCount;
		
		// Building the content is handed to ThreadUtil.runOnEventThread to meet buildContent's
		// event-thread precondition.
		ThreadUtil.runOnEventThread(new Runnable()
		{
			public void run()
			{
				initContent(UiUtils.this);
			}
		});			
		
	}
	
	private void setDialogCursor()
	{
    		ImageIcon cursorIcon = Icons.getIcon(Icons.windowCursor);					   
    			
    		// Hotspot (16, 1) is the point of the cursor image that marks the click position.
    		Cursor res = Toolkit.getDefaultToolkit().createCustomCursor(
    			cursorIcon.getImage(), 
    			new Point(16,1), 
    			"test");
    		setCursor(res);            					   					
	}
	
	private void setButtonCursor()
	{
    		ImageIcon cursorIcon = Icons.getIcon(Icons.buttonCursor);					   
    			
    		Cursor res = Toolkit.getDefaultToolkit().createCustomCursor(
    			cursorIcon.getImage(), 
    			new Point(16,1), 
    			"test");
    		this.okButton.setCursor(res);				   					
	}

	/**
	 * Shows the notification, but not before 10 seconds have passed since this
	 * class was loaded. Until then a thread is scheduled for the remaining time;
	 * it waits while a modal dialog is open, checking every 1000 milliseconds,
	 * and then shows the notification.
	 */
	public static synchronized void scheduleShow()
	{
		int deadOn = 10000;
		// Milliseconds since class load, cast to int; for example, a class loaded 3000 ms ago
		// gives a delay of 7000 ms before the thread runs.
		int now = (int) (System.currentTimeMillis() - startTime);
		if(now < deadOn)
			{
				Thread t = new Thread() 
				{
					public void run() 
					{
						while(TheApp.modalDialogOpen)
						{
							try
							{
								Thread.sleep(1000);
							}
							catch(InterruptedException e)
							{
								// ignore, retry
								e.printStackTrace();
							}
						}
						showNow();
					}
				};
				TimerManager.getInstance().scheduleDelayed(t, deadOn - now, -1L);
			}
		else
			{
				// After the first 10 seconds, the dialog is shown right away without waiting on a
				// modal dialog.
				showDialog();
			}
	}

	private static void showDialog()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() 
			{		
				if(LoginDialog.isOpen())
				{
					// dont bother displaying the message window
					// it doesnt have a parent so it will show up on top
					// of the login dialog.
					return;
				}
				
				int snapshotSize = 
					PendingUpdates.getInstance().getSnapshotSize();
				// Nothing is shown when the pending-update snapshot is empty; an existing dialog
				// is left as it is.
				if(snapshotSize == 0)
				{
					return;
				}
				
				if(getInstance() == null)
				{
					try
					{
						// The snapshot size seeds the count here and is set again below, so a
						// reused dialog also shows the current number.
						setInstance(new UiUtils(snapshotSize));
					if(TheApp.isUserApp())
					{
						try
						{
							// Only for the user app; any Throwable from the native call is printed
							// and the dialog is still shown.
							WindowsUtil.setAlwaysOnTop(
							getInstance(),
							System.getProperty("sun.boot.library.path"),
							true);
						}
						catch(Throwable t)
						{
							t.printStackTrace();
						}
					}
					}
					catch(InvocationTargetException e)
					{
						e.printStackTrace();
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				
				// A reused instance still holds the previous count, so count, text and position
				// are refreshed before every show.
				setNoteCountOf(getInstance(), snapshotSize);
				updateMessageOf(getInstance());
				positionOf(getInstance());
				TheApp.modalDialogOpen = true;
				getInstance().setVisible(true);
				TheApp.modalDialogOpen = false;
			}
		});
	}

	/**
	 * Disposes of the dialog if there is one.
	 */
	public static synchronized void hideDialog()
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if(getInstance() != null)
					{
						if(getInstance().isDisplayable())
						{
							getInstance().dispose();
						}
						setInstance(null);
					}
				}
			});
	}
	
	private void positionDialog()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				
		bounds = new Rectangle(0,0,0,0);
		// Places the dialog in the bottom-right corner, inset by the theme margin: a 1920x1080
		// screen, a 300x100 panel and a 10x40 margin give (1610, 940).
		bounds.x = (int) (screenSize.getWidth() - panelSize.width -
			UiTheme.getDimension(UiTheme.dimensionSlot2).getWidth());
		bounds.y = (int) (screenSize.getHeight() - panelSize.height -
			UiTheme.getDimension(UiTheme.dimensionSlot2).getHeight());
		bounds.width = (int) (this.panelSize.getWidth());
		bounds.height = this.panelSize.height;
	
		// Applet and portable modes center the dialog instead.
		if(TheApp.isApplet() || TheApp.isPortable())
		{
			bounds.x = screenSize.width / 2 - (bounds.width / 2);
			bounds.y = screenSize.height / 2 - (bounds.height / 2);
		}
	
		setBounds(bounds);
	}	
	
	private void createButtons()
	{	
			
		
		infoLabel = new AntialiasedLabel(
			Icons.infoIcon,
			UiStrings.noteTitle,
			UiTheme.fontSlot12,
			SwingConstants.LEFT);
		
		contentPanel.add(infoLabel);
		
		okButton = new CustomButton(
			UiStrings.empty,
			UiTheme.fontSlot4,
			3,
			this,
			contentPanel);
	
		// add to layout
		this.layout.setConstraints(
			this.infoLabel, 
			new GridConstraints(
				0,
				0,
				1,
				1,
				100,
				0,
				new Insets(5, 3, 0, 0),
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL));
				
		this.layout.setConstraints(this.okButton,
			new GridConstraints(
				1,
				0,
				1,
				1,
				0,
				0,
				new Insets(5,0,0,5),
				GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL));	
			
	
	}
	
	private void createMessageLabel()
	{
		
		messageLabel = new AntialiasedLabel(UiTheme.fontSlot21);
		messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
		messageLabel.setVerticalAlignment(SwingConstants.TOP);
		updateMessage();
		contentPanel.add(messageLabel);
		this.layout.setConstraints(this.messageLabel,
			new GridConstraints(
				0,
				1,
				2,
				1,
				100,
				100,
				new Insets(15,5,5,5),
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH));
	}

	private void setNoteCount(int count)
	{
		this.noteCount = count;
	}
	
	private void updateMessage()
	{
		// Exactly one note takes the singular text; zero and larger counts take the plural one.
		if(noteCount == 1)
		{
			messageLabel.setText
				(UiStrings.getFormattedString(UiStrings.noteArrivedSingular,
					NOTE_COUNT_KEY,
					Integer.toString(this.noteCount)));
		}
		else
		{		
			messageLabel.setText
				(UiStrings.getFormattedString(UiStrings.noteArrivedPlural,
					NOTE_COUNT_KEY,
					Integer.toString(this.noteCount)));
		}				
	}	

	public void mouseClicked(MouseEvent e)
	{
		dispose();
		// Disposes the notice, then brings the main frame back, restoring it only when its state
		// is exactly ICONIFIED, and opens the login dialog over it.
		Frame mf = TheApp.getTheAppUser().getTopLevelFrame();	
		mf.setVisible(true);
		if (mf.getExtendedState() == JFrame.ICONIFIED)
			mf.setExtendedState(JFrame.NORMAL);
		LoginDialog ld = LoginDialog.getInstance(mf);
		ld.setVisible(true);
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	public void mousePressed(MouseEvent e)
	{
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		// OK only disposes; the static instance stays set, so showDialog can show it again.
		if (ae.getSource() == this.okButton)
		{
			dispose();
		}
	}
	
	/**
	 * Static entry points used by the event-thread runnables above; each forwards to the matching
	 * private method on the given dialog.
	 */
	static public void initContent(UiUtils uiUtils)
	{
		uiUtils.buildContent();
	}
	
	static public void showNow()
	{
		showDialog();
	}

	static public UiUtils getInstance()
	{
		return UiUtils.instance;
	}

	static public UiUtils setInstance(UiUtils instance)
	{
		UiUtils.instance = instance;
		return UiUtils.instance;
	}

	static public void setNoteCountOf(UiUtils uiUtils, int count)
	{
		uiUtils.setNoteCount(count);
	}
	
	static public void updateMessageOf(UiUtils uiUtils)
	{
		uiUtils.updateMessage();
	}

	static public void positionOf(UiUtils uiUtils)
	{
		uiUtils.positionDialog();
	}

}
