package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 A page with two radio button choices.

*/
public class RadioChoicePage extends BasePanel
{
	private AntialiasedLabel	headingLabel;
	private ButtonGroup			choiceGroup;
	private StyledRadioButton	firstOption;
	private StyledRadioButton	secondOption;


	public RadioChoicePage(AppContext aModel)
	{
		super(aModel);
		headingLabel = new AntialiasedLabel(UiStrings.wizardPanelInstallChoiceHaveInstalled, UiTheme.fontTitle, SwingConstants.LEFT, UiTheme.colorText);
		choiceGroup = new ButtonGroup();
		// The first option starts selected. The ButtonGroup keeps the two options mutually
		// exclusive.
		firstOption = new StyledRadioButton(choiceGroup, UiStrings.wizardPanelInstallChoiceYesInstalled, UiTheme.fontRadioButton, UiTheme.colorText, true);
		secondOption = new StyledRadioButton(choiceGroup, UiStrings.wizardPanelInstallChoiceNoInstalled, UiTheme.fontRadioButton, UiTheme.colorText, false);
		secondOption.setVerticalAlignment(SwingConstants.TOP);
		
		//add all the components
		gridPanel.add(headingLabel);
		gridPanel.add(firstOption);
		gridPanel.add(secondOption);
		
		//set the constraints
		gridLayout.setConstraints(headingLabel, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(12,30,0,0), GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
		gridLayout.setConstraints(firstOption, new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(0,40,0,0), GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		gridLayout.setConstraints(secondOption, new GridConstraints(0, 2, 1, 1, 100, 100, new Insets(0,40,0,0), GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		
		//bind the arrow keys
		bindUpArrowKey();
		bindDownArrowKey();
	}

	//call to make pressing the "Up" arrow work
	public void bindUpArrowKey()
	{
		// The action key must match between the InputMap and the ActionMap entries, or the key
		// press does nothing.
		String action = "UP_ARROW_ACTION_KEY";
		
		// This binds the key press, not the release. It only fires while one of the two buttons
		// has focus.
		KeyStroke upKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false);
		
		//add the "Up" arrow to listen for both buttons
		firstOption.getInputMap(JComponent.WHEN_FOCUSED).put( upKey, action);
		secondOption.getInputMap(JComponent.WHEN_FOCUSED).put( upKey, action);
		
		//create action
		AbstractAction upArrowHit = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// With only two options, Up moves focus and selection to the other button. If
				// neither button has focus, nothing happens.
				if (secondOption.isFocusOwner()) {
					//move to the first button, select this option
					firstOption.requestFocus();
					firstOption.setSelected( true );
				} else if (firstOption.isFocusOwner()) {
					//move to the second button, select this option
					secondOption.requestFocus();
					secondOption.setSelected( true );
				}
			}
		};
		
		//bind to both buttons
		firstOption.getActionMap().put(action, upArrowHit );
		secondOption.getActionMap().put(action, upArrowHit );
	}
	
	
	//call to make pressing the "Down" arrow work
	public void bindDownArrowKey()
	{
		String action = "DOWN_ARROW_ACTION_KEY";
		
		KeyStroke downKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false);
		
		//add the "Down" arrow to listen for both buttons
		firstOption.getInputMap(JComponent.WHEN_FOCUSED).put( downKey, action);
		secondOption.getInputMap(JComponent.WHEN_FOCUSED).put( downKey, action);
		
		//create action
		AbstractAction downArrowHit = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Down behaves exactly like Up: it swaps to the other option. Both keys therefore
				// wrap around between the two buttons.
				if (secondOption.isFocusOwner()) {
					//move to the first button, select this option
					firstOption.requestFocus();
					firstOption.setSelected( true );
				} else if (firstOption.isFocusOwner()) {
					//move to the second button, select this option
					secondOption.requestFocus();
					secondOption.setSelected( true );
				}
			}
		};
		
		//bind to both buttons
		firstOption.getActionMap().put(action, downArrowHit );
		secondOption.getActionMap().put(action, downArrowHit );
	}
	

	//Return the choice
	public int getOrder()
	{
		//the first option was chosen
		if (firstOption.isSelected())
			return 1;
		
		//the second option was chosen
		return 0;
	}
	
	
	//preselect an option depending on whether a current node is found
	public void onRefresh()
	{
		// findCurrentIndex returns -1 when the computer list has no current node.
		int selectedIndex = AppContext.findServerIndex( super.model.getAvailableServers() );
		
		//yes or no depending on if there is a current node
		boolean hasSelection = selectedIndex != -1;
		// Both buttons are set explicitly, so the preselection matches the current node each time
		// the page is refreshed.
		if (hasSelection) {
			firstOption.requestFocus();
			firstOption.setSelected( true );
			secondOption.setSelected( false );
		} else {
			secondOption.requestFocus();
			secondOption.setSelected( true );
			firstOption.setSelected( false );
		}
	}
	
	
	//update the button states and the heading string
	public void onLeave()
	{
		// Next is disabled on this page and only Finish is offered. There is no page to go back
		// to (the wizard gives this page none), so Back is disabled as on the first page.
		super.model.setBackEnabled( false );
		super.model.setNextEnabled( false );
		super.model.setFinishEnabled( true );
		super.model.setCancelEnabled( false );
		setHeading(UiStrings.wizardPanelInstallChoiceIdentify);
	}

}
