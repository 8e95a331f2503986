/*
 * Shows the available servers in a list, lets the user pick one and registers that node before the
 * wizard moves on. onLeave fills the list from the model, records the index of the previously
 * registered server and preselects the current one. valueChanged enables Finish once a row is
 * selected. isApplicable reads the selection, asks before replacing an earlier computer, then
 * registers the node and stores its name. Clicking the white area around the rows clears the
 * selection.
 */
package unnamed;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ComputerListPage extends BasePanel implements ListSelectionListener, MouseListener
{
	private AntialiasedLabel	titleLabel;
	private Vector 				listItems;
	private JList			    nameList;
	private JPanel				listPanel;
	/**
	 * Index found by AppContext.findServerByName in the current list; while it is -1, isApplicable
	 * skips the replace confirmation.
	 */
	public int 				originalIndex = -1;
	
	public void onRefresh()
	{
		nameList.requestFocus();
	}
	
	
	//update the button states and the heading string
	public void onLeave()
	{
		super.model.setNextEnabled(true);			//btnNext enabled
		super.model.setFinishEnabled(false);	//btnFinish disabled
		super.model.setCancelEnabled(false);	//btnCancel disabled
		
		// The list, originalIndex and selection are all rebuilt from this one Vector, so indices
		// used later in isApplicable point into the same items.
		listItems = super.model.getAvailableServers();
		nameList.setListData( listItems );
		this.originalIndex = AppContext.findServerByName(listItems);
		
		//find out which one is currently selected
		int index = AppContext.findServerIndex( listItems );
		
		//select it in the list
		nameList.setSelectedIndex( index );

		setHeading(UiStrings.wizardPanelInstallOldIdentify);

		NasRegistrationFlow.isUserConfirmed(super.model);
	}
	
	
	public ComputerListPage(AppContext aModel)
	{
		super(aModel);
		titleLabel = new AntialiasedLabel(UiStrings.wizardPanelInstallOldSelect, UiTheme.fontTitle, SwingConstants.LEFT, UiTheme.colorText);

		//snap list items to the top-left
		nameList = new JList();
		nameList.setBorder( BorderFactory.createLoweredBevelBorder() );
		nameList.setFont( UiTheme.getFont( UiTheme.fontText ) );
		nameList.addListSelectionListener( this );

		// The list itself has no border; the lowered bevel is drawn by the scroll pane instead.
		nameList.setBorder(null);
		GridBagLayout listbox = new GridBagLayout();
		listPanel = new JPanel( listbox );
		// Clicks that miss the list rows land on this panel and are handled by mouseClicked.
		listPanel.addMouseListener(this);
		listPanel.add(nameList);
		// NORTHWEST anchor with horizontal fill keeps the rows packed at the top at full width
		// while the white panel fills the rest.
		listbox.setConstraints(nameList, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(0,0,0,0), GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL) );
		listPanel.setBackground(Color.WHITE);
		
		//give the list a preferred size
		JScrollPane listScrollBar = new JScrollPane(listPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		listScrollBar.setPreferredSize( new Dimension(200,200) );

		//turn off scrollbar focus
		listScrollBar.getVerticalScrollBar().setFocusable( false );

		//use the custom scroll bars
		listScrollBar.setVerticalScrollBar( new AutoScrollBar(Adjustable.VERTICAL) );
		listScrollBar.setHorizontalScrollBar( new AutoScrollBar(Adjustable.HORIZONTAL) );

		//has the right border
		listScrollBar.setBorder( BorderFactory.createLoweredBevelBorder() );
		
		//let the white panel show through
		nameList.setOpaque ( false );
		listScrollBar.setOpaque ( false );

		//add all the components
		gridPanel.add(titleLabel);
		gridPanel.add(listScrollBar);
		
		//default constraints
		gridLayout.setConstraints(titleLabel, new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(12,30,0,0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		gridLayout.setConstraints(listScrollBar, new GridConstraints(0, 2, 1, 1, 100, 100, new Insets(20,40,20,40), GridBagConstraints.WEST, GridBagConstraints.BOTH));
	}


	/**
	 * Returns false with no selection, on a declined confirmation or on failed registration. For
	 * example, with originalIndex 2 and row 0 selected, the dialog names both computers before
	 * anything is registered.
	 */
	public boolean isApplicable()
	{
		//did they pick one?
		int index = nameList.getSelectedIndex();
		if (index < 0)
			return false;

		ServeNode node = (ServeNode) listItems.elementAt(index);
		String computerName = node.getName();
		
		//confirm replacing the previously registered computer
		if (originalIndex != -1 && index != originalIndex)
		{
			//get the original one name 
			ServeNode originalNode = (ServeNode) listItems.elementAt(originalIndex);
			String originalComputerName = originalNode.getName();
			
  		    String message = UiStrings.getFormattedString( UiStrings.wizardPanelInstallOldPreviouslyRegisteredBody, 
	  	           "PREVIOUS_COMPUTER_NAME", originalComputerName,
					"NEW_COMPUTER_NAME", computerName);
  		  
			int yesOrNo = Dialogs.showTitledYesNo(
					this,
					new ResolvedName(message),
					UiStrings.wizardPanelInstallOldPreviouslyRegisteredTitle,
					0);
			
			// Any answer other than 0 is treated as a refusal, and the page stays open.
			if (yesOrNo != 0)
				return false;
		}
			
		//register the selected items
		int serverID = node.getNodeId();
		
		OperationLogger progMsg = new OperationLogger(
		UiStrings.getString(UiStrings.registrationAuthenticationConnecting).toString(), //title
		UiStrings.getString(UiStrings.registrationAuthenticationVerifyingEllipsis).toString());
		
		NodeRegistration nodeRegistration = new NodeRegistration( AppContext.getSecurityServerUrl() );
		// The progress dialog is closed on both the success and the failure path.
		if (nodeRegistration.registerWithDefaults(serverID))
		{
			nodeRegistration.isValid();
			
			//store the computer name in the registry for the next installation
			ComputerNamePage.storeComputerName(computerName);
			
			progMsg.close();
			return true;
		}
		
		//close DIALOG
		progMsg.close();
		Dialogs.showKeyedMessage(this, UiStrings.wizardPanelInstallOldUnableToRegisterBody, UiStrings.wizardPanelInstallOldUnableToRegisterTitle, 0);
		return false;
	}

	
	//event listener used to enable the button when needed
	public void valueChanged(ListSelectionEvent e)
	{
		// Nothing in this listener disables Finish again, so clearing the selection leaves it
		// enabled.
		if (nameList.getSelectedIndices().length > 0)
		{
			super.model.setFinishEnabled( true );
		}
	}

	public void mouseClicked(MouseEvent e){
		// Only clicks on the panel itself count; clicks on list rows have the list as their
		// source.
		if (e.getSource() == listPanel)
			nameList.clearSelection();
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
}
