package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lorlelin.nativeCode.WindowsRegistryNative;
import lorlelin.nativeCode.WindowsUtil;

public class ComputerNamePage	extends BasePanel
{
	private JLabel	titleLabel;
	private AntialiasedLabel 	hintLabel;
	private AntialiasedLabel	defaultNameLabel;
	private HtmlCheckBox		computerNameHeading;
	private AntialiasedLabel 	defaultNameValue;
	private AntialiasedLabel	currentNameLabel;
	public	LimitedTextField	computerNameField;
	public	LimitedTextField	currentNameField;

	private int					resultCode;
	/**
	 * This value decides whether Next is enabled when the page is left.
	 */
	public boolean usePreviousName = true;
	
	
	public int getResultCode()
	{
		return resultCode;
	}
	
	private static final String computerName = "computerName";
	
	public void onRefresh()
	{
		computerNameField.requestFocus();
	}
	
	private UnregisteredNasConnection nameRegistration = null;
	
	/**
	 * The default name is resolved in order: first the localized string, then the native computer
	 * name, capitalized, then any name stored in the registry from an earlier install.
	 */
	public void onLeave()
	{
		//start with the localized default computer name
		String defaultComputerName = UiStrings.getString(UiStrings.defaultComputerName).toString();
		
		try
		{
			// If any native or registry call throws, the name reached before the failure is kept.
			defaultComputerName = WindowsUtil.getComputerName();
			defaultComputerName = StringUtil.capitalize(defaultComputerName);
			defaultComputerName = loadComputerName(defaultComputerName);
		}
		catch (Throwable e)
		{
			//the native lookup may fail: just go with the default computer name
		}

		computerNameField.setText(defaultComputerName);
		
		//use the previous name by default
		super.model.setNextEnabled(usePreviousName);
		super.model.setFinishEnabled(true);
		super.model.setCancelEnabled(false);
		setHeading(UiStrings.wizardPanelInstallNewIdentify);

		//only ask the user when nothing is selected
		boolean hasUnregisteredServers = countSelected() > 0;

		// The loop runs while the feature is enabled. It retries when a connected NAS needs an
		// update, or when the user confirms a new search. Every other path reaches the break.
		while (FeatureGate.isEnabled())
		{
			nameRegistration = UnregisteredNasConnection.connect();
			if (nameRegistration != null)
			{
				nameRegistration.refreshStatus();
				
				//the NAS has to be updated before it can be registered
				if (nameRegistration.requiresUpdate())
				{
					// A NAS that needs an update is closed and dropped before the message is
					// shown, so no locked connection stays open between retries.
					nameRegistration.close();
					nameRegistration = null;
					
					//show dialog box
					Dialogs.showKeyedMessage(
							super.model,
							UiStrings.wizardPanelInstallNewUpdateMessage,
							UiStrings.wizardPanelInstallNewUpdateTitle,
							0);
					
					//try again
					continue;
				}
			}
			else if (!hasUnregisteredServers)
			{
				//ask the user; search again if confirmed
				if (NasRegistrationFlow.isUserConfirmed(super.model))
					continue;
			}

			break;
		}
		
		updateView(false);
	}

			           
	public ComputerNamePage(AppContext aModel)
	{
		super(aModel);
		titleLabel = new AntialiasedLabel(UiStrings.wizardPanelInstallNewAppearsBelow, UiTheme.fontTitle, SwingConstants.LEFT, UiTheme.colorText);
		hintLabel = new AntialiasedLabel(UiStrings.wizardPanelInstallNewComputerName, UiTheme.fontText, SwingConstants.LEFT, UiTheme.colorText);
		computerNameField = new LimitedTextField(UiTheme.fontText, 20);
		computerNameHeading = new HtmlCheckBox(UiStrings.wizardPanelInstallNewNoStandbyCheckbox, UiTheme.fontCheckBox, true);
		
		// The divider label and the default name value are only shown when the feature is enabled.
		// updateView hides them otherwise.
		defaultNameLabel = new AntialiasedLabel(Icons.divider, UiStrings.empty, UiTheme.fontText, SwingConstants.LEFT);
		defaultNameValue = new AntialiasedLabel(new ResolvedName(buildDefaultName()), UiTheme.fontText, SwingConstants.LEFT, UiTheme.colorText);
		currentNameLabel = new AntialiasedLabel(UiStrings.wizardPanelInstallNewNasLabel, UiTheme.fontText, SwingConstants.LEFT, UiTheme.colorText);
		currentNameField = new LimitedTextField(UiTheme.fontText, 20);
		
		//panel used to fill the remaining space
		JPanel spaceDummyPanel = new JPanel();
		spaceDummyPanel.setOpaque(false);
		
		//configure the components
		hintLabel.setVerticalAlignment(SwingConstants.TOP);

		computerNameField.setInputFilter(ErrorSnippets.computerNameFilter());

		computerNameHeading.setForeground( UiTheme.paletteColor(UiTheme.colorText) );
		computerNameHeading.setHorizontalAlignment( SwingConstants.LEFT );
		computerNameHeading.setVerticalTextPosition( SwingConstants.TOP );
		
		//add all the components
		gridPanel.add(titleLabel);
		gridPanel.add(hintLabel);
		gridPanel.add(computerNameField);
		gridPanel.add(defaultNameLabel);
		gridPanel.add(defaultNameValue);
		gridPanel.add(currentNameLabel);
		gridPanel.add(currentNameField);
		gridPanel.add(spaceDummyPanel);
		
		//set the constraints
		gridLayout.setConstraints(titleLabel, new GridConstraints(0, 1, 2, 1, 100, 0, new Insets(12,30,0,0), GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
		gridLayout.setConstraints(hintLabel, new GridConstraints(0, 2, 1, 1, 0, 0, new Insets(20,40,0,0), GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
		gridLayout.setConstraints(computerNameField, new GridConstraints(1, 2, 1, 1, 100, 0, new Insets(20,20,0,10), GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		gridLayout.setConstraints(defaultNameLabel, new GridConstraints(0, 4, 2, 1, 100, 0, new Insets(20,0,0,0), GridBagConstraints.CENTER, GridBagConstraints.NONE));
		gridLayout.setConstraints(defaultNameValue, new GridConstraints(0, 5, 2, 1, 0, 0, new Insets(20,40,0,0), GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
		gridLayout.setConstraints(currentNameLabel, new GridConstraints(0, 6, 1, 1, 0, 0, new Insets(20,40,0,0), GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
		gridLayout.setConstraints(currentNameField, new GridConstraints(1, 6, 1, 1, 100, 0, new Insets(20,20,0,10), GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		gridLayout.setConstraints(spaceDummyPanel, new GridConstraints(0, 7, 2, 1, 100, 100, new Insets(0,0,0,0), GridBagConstraints.SOUTH, GridBagConstraints.BOTH));
	}

	private void updateView( boolean refreshModel )
	{
		//refresh the model first if requested
		if ( refreshModel )
			super.model.loadServerList();

		// With the feature disabled, all NAS-related components are hidden and the rest of this
		// method is skipped.
		if(!FeatureGate.isEnabled())
		{
			defaultNameLabel.setVisible(false);
			defaultNameValue.setVisible(false);
			currentNameLabel.setVisible(false);
			currentNameField.setVisible(false);
			return;
		}
		
		//no locked NAS: show the default name
		if (nameRegistration == null)
		{
			defaultNameValue.setText(buildDefaultName());
			defaultNameValue.setVisible(true);
			currentNameLabel.setVisible(false);
			currentNameField.setVisible(false);
		}
		else //a locked NAS: show its name field
		{
			// For a locked NAS, the name field is always filled with the fixed default name from
			// getDefaultName.
			final String currentName = getDefaultName();
			currentNameField.setText(currentName);
			defaultNameValue.setVisible(false);
			currentNameLabel.setVisible(true);
			currentNameField.setVisible(true);
		}
	}
	
	
	public static String getDefaultName()
	{
		return "MyBookWorld";
	}
	
	
	//this is the default name shown in the default name box:
	//either "none" or " " when names are selected
	private String buildDefaultName()
	{
		// An empty list or null gives the "none" text. Otherwise a single space keeps the label
		// present but blank.
		String serverList = joinSelectedNames();
		
		//"none" when no names are selected
		if (serverList == null || serverList.length() == 0)
			return UiStrings.getString(UiStrings.wizardPanelInstallNewNasMessageNone).toString();
		
		//blank otherwise
		return " ";
	}
	
	
	//join the names of the locked nodes
	private String joinSelectedNames()
	{
		//join these names together
		String groupNames = "";
		// A null node list counts as empty, so the result is an empty string.
		Vector listItems = super.model.getServerList();
		if (listItems == null) listItems = new Vector(0);

		//build a ',' delimited string
		for ( int i = 0; i < listItems.size(); i++ )
		{
			//skip nodes that are not locked
			ServeNode aNode = (ServeNode) listItems.elementAt( i );
			if ( aNode.isLocked() == false ) continue;

			//adds the ', ' to the previous names
			if (groupNames.length() > 0)
				groupNames += ", ";

			//add this name
			groupNames += aNode.getName();
		}
		return groupNames;
	}
	
	
	//release the locked connection
	public void onEnter()
	{
		//we NEVER keep the connection locked on this panel
		if(nameRegistration != null)
			nameRegistration.close();
		
		nameRegistration = null;
	}
	
	
	/**
	 * This runs in two phases. A locked NAS, if present, is registered under the current name
	 * field first. After that, the new device is added using the computer name field. Any failure
	 * returns false.
	 */
	public boolean isApplicable()
	{
		String computerName;
		int errorFlags;

		boolean oldNameWillChange = false;
		
		//register the locked NAS under the entered name first
		if (nameRegistration != null)
		{
			computerName = currentNameField.getText().trim();
			// For the AWDNAS alliance, only the device name check is used. The general validation,
			// the empty check, the duplicate check and the registration below are skipped.
			if (UiTheme.getAlliance().equals("AWDNAS") && !ErrorSnippets.isValidDeviceName(computerName))
			{
				String message = "";
				message += UiStrings.getString(UiStrings.oxfordNasStringsDevicenameNoStartNumber).toString();
				message += UiStrings.getString(UiStrings.oxfordNasStringsDevicenameInvalidCharacters).toString();
				message = UiStrings.getFormattedString(UiStrings.wizardPanelInstallNewErrorBodyPleaseCorrect, "ALL_ERRORS", message);
				Dialogs.showTitledMessage( this, new ResolvedName(message), UiStrings.wizardPanelInstallNewErrorTitle, 2);
				return false;
			}
			else
			{
				errorFlags = ErrorFlags.validateName(computerName);
				if (errorFlags != 0)
				{
					showValidationError(errorFlags);
					return false;
				}
				
				if (computerName.length() == 0)
				{
					Dialogs.showKeyedMessage(this, UiStrings.wizardPanelInstallNewEmptyErrorBody, UiStrings.wizardPanelInstallNewEmptyErrorTitle, 0);
					return false;
				}
				
				if (isNameInUse(computerName))
				{
					Dialogs.showKeyedMessage(
							this,
							UiStrings.wizardPanelInstallNewCannotUseAgainBody,
							UiStrings.wizardPanelInstallNewCannotUseAgainTitle,
							0);
					return false;
				}
			
				OperationLogger progMsg = new OperationLogger(
					UiStrings.getString(UiStrings.registrationAuthenticationConnecting).toString(), //title
					UiStrings.getString(UiStrings.registrationAuthenticationVerifyingEllipsis).toString());
				
				//try to register the server
				int statusCode = nameRegistration.registerWithServer(computerName);
				
				//NAS has been unlocked, so remove our reference to it.
				nameRegistration.close();
				nameRegistration = null;
				
				//disconnect regardless
				progMsg.close();
				
				if (statusCode <= 0)
				{
					Dialogs.showKeyedMessage(this, UiStrings.wizardPanelInstallNewUnableToRegisterBody, UiStrings.wizardPanelInstallNewUnableToRegisterTitle, 0);
					return false;
				}
				
				//we know we need to refresh our screen if we got here
				oldNameWillChange = true;
				
				//finally store it for use elsewhere in the installer
				super.model.setComputerName(computerName);
			}
		}
		
		//get the computer name for the new device
		computerName = computerNameField.getText().trim();
		errorFlags = ErrorFlags.validateName(computerName);
		if (errorFlags != 0)
		{
			showNameError(errorFlags);
			// Even if the second phase fails, the display is refreshed when the first phase
			// already changed the NAS name.
			refreshDisplay(oldNameWillChange);
			return false;
		}
		
		if (computerName.length() == 0)
		{
			Dialogs.showKeyedMessage(this, UiStrings.wizardPanelInstallNewEmptyErrorBody, UiStrings.wizardPanelInstallNewEmptyErrorTitle, 0);
			refreshDisplay(oldNameWillChange);
			return false;
		}
		
		if (isNameInUse(computerName))
		{
			Dialogs.showKeyedMessage(this, UiStrings.wizardPanelInstallNewCannotUseAgainBody, UiStrings.wizardPanelInstallNewCannotUseAgainTitle, 0);
			refreshDisplay(oldNameWillChange);
			return false;
		}
		
		OperationLogger progMsg = new OperationLogger(
			UiStrings.getString(UiStrings.registrationAuthenticationConnecting).toString(), //title 
			UiStrings.getString(UiStrings.registrationAuthenticationVerifyingEllipsis).toString()); //body
		
		//add the new node
		resultCode = AddNodeRequest.addNodeWithDefaults( computerName, AppContext.getSecurityServerUrl() );
		
		// A result code of 0 or less means adding the node failed. Any positive code is the ID
		// used for registration.
		if (resultCode <= 0)
		{
			//disconnect from the WAIT dialog first
			progMsg.close();
			Dialogs.showKeyedMessage(this, UiStrings.wizardPanelInstallNewUnableToRegisterBody, UiStrings.wizardPanelInstallNewUnableToRegisterTitle, 0);
			refreshDisplay(oldNameWillChange);
			return false;
		}
		
		//register our new device
		NodeRegistration nodeRegistration = new NodeRegistration( AppContext.getSecurityServerUrl() );
		if (nodeRegistration.registerWithDefaults(resultCode) == false)
		{
			//disconnect from the WAIT dialog first
			progMsg.close();
			Dialogs.showKeyedMessage(this, UiStrings.wizardPanelInstallNewUnableToRegisterBody, UiStrings.wizardPanelInstallNewUnableToRegisterTitle, 0);
			refreshDisplay(oldNameWillChange);
			return false;
		}

		nodeRegistration.isValid();
		
		//store the computer name in the registry for the next installation
		storeComputerName(computerName);
		
		//disconnect from the WAIT dialog
		progMsg.close();
		return true;
	}
	
	private boolean isNameInUse(String computerName)
	{
		//get the list of nodes
		Vector listItems = super.model.getServerList();
		if (listItems == null)
			return false;
		
		//can't use the same name for both 'old' and 'new' names
		for ( int i = 0; i < listItems.size(); i++)
		{
			ServeNode node = (ServeNode) listItems.elementAt(i);
			// Name comparison ignores case, so "Office" and "office" count as the same name.
			if (node.getName().equalsIgnoreCase( computerName ))
				return true;
		}
		
		return false;
	}


	private void refreshDisplay(boolean oldNameWillChange)
	{
		//only refresh the display if the old name changed
		if (!oldNameWillChange)
			return;
		
		//refresh the whole UI screen
		updateView( true );
		repaint();
	}
	
	
	private void showValidationError(int aCode)
	{
		String errorMessage =  "";
		String errorDetails = String.valueOf(ErrorSnippets.listCharacters(ErrorSnippets.invalidNameCharacters));

		//alliance specific override
		if (UiTheme.getAlliance().equals("AWDNAS"))
		{
			// For AWDNAS only, this adds a note that non-ASCII characters are also not allowed.
			errorDetails = errorDetails + ", Non-ASCII";
		}
		
		//collect a message for every error flag
		if ((aCode & 0x1000000) == 0x1000000)
			errorMessage += UiStrings.getFormattedString(UiStrings.wizardPanelInstallNewErrorBodyNameTooLong, "MAX_LENGTH", String.valueOf(32));
		
		if ((aCode & 0x800000) == 0x800000)
			errorMessage += UiStrings.getString(UiStrings.wizardPanelInstallNewErrorBodyNameIsEmpty);
		
		if ((aCode & 0x2000000) == 0x2000000)
			errorMessage += UiStrings.getFormattedString(UiStrings.wizardPanelInstallNewErrorBodyNameInvalidCharacters, "INVALID_CHARACTERS", errorDetails);

		errorMessage = UiStrings.getFormattedString(UiStrings.wizardPanelInstallNewErrorBodyPleaseCorrect, "ALL_ERRORS", errorMessage);
		
		Dialogs.showTitledMessage( this, new ResolvedName(errorMessage), UiStrings.wizardPanelInstallNewErrorTitle, 2);
	}
	
	
	private void showNameError(int aCode)
	{
		String errorMessage =  "";
		String errorDetails = String.valueOf(ErrorSnippets.listCharacters(ErrorSnippets.invalidNameCharacters));

		//collect a message for every error flag
		if ((aCode & 0x1000000) == 0x1000000)
			errorMessage += UiStrings.getFormattedString(UiStrings.wizardPanelInstallNewErrorBodyNameTooLong, "MAX_LENGTH", String.valueOf(32));
		
		if ((aCode & 0x800000) == 0x800000)
			errorMessage += UiStrings.getString(UiStrings.wizardPanelInstallNewErrorBodyNameIsEmpty);
		
		if ((aCode & 0x2000000) == 0x2000000)
			errorMessage += UiStrings.getFormattedString(UiStrings.wizardPanelInstallNewErrorBodyNameInvalidCharacters, "INVALID_CHARACTERS", errorDetails);
		
		errorMessage = UiStrings.getFormattedString(UiStrings.wizardPanelInstallNewErrorBodyPleaseCorrect, "ALL_ERRORS", errorMessage);
		
		Dialogs.showTitledMessage( this, new ResolvedName(errorMessage), UiStrings.wizardPanelInstallNewErrorTitle, 2);
	}

	
	public static void storeComputerName(String computerName)
	{
		WindowsRegistryNative.setRegistryString("software\\senvid\\", "computerName", computerName);
	}
	
	public static String loadComputerName(String defaultName)
	{
		// The sentinel tells "no stored value" apart from a stored value when the default is null.
		// In that case, null is returned.
		String DefaultDefault = "NULL_DEFAULT";
		String result =  WindowsRegistryNative.getRegistryString("software\\senvid\\", computerName, (defaultName == null) ? DefaultDefault : defaultName);
		
		//fall back to the given default if nothing is stored
		if (result.equals(DefaultDefault))
			result = defaultName;

		return result;
	}
}
