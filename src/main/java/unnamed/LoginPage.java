package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lorlelin.webTop.client.apps.main.MainUserApp;

public class LoginPage extends BasePanel
{
	/**
	 * These labels and fields are created before the constructor runs, so they are ready when it
	 * adds them to gridPanel.
	 */
	private AntialiasedLabel titleLabel = new AntialiasedLabel(UiStrings.wizardPanelUserLoginBlurb, UiTheme.fontTitle, SwingConstants.LEFT, UiTheme.colorText);
	private AntialiasedLabel userNameLabel = new AntialiasedLabel(UiStrings.wizardPanelUserLoginUsername, UiTheme.fontText, SwingConstants.LEFT, UiTheme.colorText);
	private AntialiasedLabel passwordLabel = new AntialiasedLabel(UiStrings.wizardPanelUserLoginPassword, UiTheme.fontText, SwingConstants.LEFT, UiTheme.colorText);
	/**
	 * Both fields are 20 columns wide. What the user may type is limited by the input filters set
	 * in the constructor.
	 */
	private LimitedTextField userNameField = new LimitedTextField(UiTheme.fontText, 20);
	private PasswordField passwordField = new PasswordField(UiTheme.fontText, 20);
	private LinkLabel forgotPasswordLink;
	

	public LoginPage(AppContext aModel, MainUserApp aMainApp)
	{
		super(aModel);
		userNameField.setInputFilter(ErrorSnippets.userNameFilter());
		passwordField.setInputFilter(ErrorSnippets.passwordFilter());

		JPanel spaceDummyPanel = new JPanel();
		spaceDummyPanel.setOpaque(false);
		
		//prefill the cached user name
		String userName = aMainApp.getUserProperties().getUserName("");
		// The cached user name is shown in lower case. An empty cache leaves the field blank, and
		// onRefresh then focuses the user name field.
		userNameField.setText(userName.toLowerCase());
		
		//construct properly formatted URL
		String substValue = URLManager.substituteInUrl(
				"URL_FORGOT_PASSWORD",
				"%%allianceID%%",
				UiTheme.getAlliance());
		
		// The link opens the forgot-password URL with the alliance ID filled in.
		forgotPasswordLink = new LinkLabel(
				new ResolvedName( UiStrings.authenticationGuiForgot ),
				new ResolvedName( substValue ),
				null);
		forgotPasswordLink.setBackground( getBackground() );
		forgotPasswordLink.setNormalColor(UiTheme.paletteColor(UiTheme.colorLink));

		//add all the components
		gridPanel.add(titleLabel);
		gridPanel.add(userNameLabel);
		gridPanel.add(passwordLabel);
		gridPanel.add(userNameField);
		gridPanel.add(passwordField);
		gridPanel.add(forgotPasswordLink);
		gridPanel.add(spaceDummyPanel);
		
		//set the constraints
		gridLayout.setConstraints(titleLabel, new GridConstraints(0, 0, 2, 1, 100, 0, new Insets(5,20,20,0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		gridLayout.setConstraints(userNameLabel, new GridConstraints(0, 1, 1, 1, 0, 0, new Insets(5,20,0,0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		gridLayout.setConstraints(userNameField, new GridConstraints(1, 1, 1, 1, 100, 0, new Insets(5,20,0,10), GridBagConstraints.WEST, GridBagConstraints.NONE));
		gridLayout.setConstraints(passwordLabel, new GridConstraints(0, 2, 1, 1, 0, 0, new Insets(5,20,0,0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		gridLayout.setConstraints(passwordField, new GridConstraints(1, 2, 1, 1, 100, 0, new Insets(5,20,0,10), GridBagConstraints.WEST, GridBagConstraints.NONE));
		gridLayout.setConstraints(forgotPasswordLink, new GridConstraints(0, 3, 2, 1, 100, 0, new Insets(25,18,0,0), GridBagConstraints.WEST, GridBagConstraints.NONE));
		gridLayout.setConstraints(spaceDummyPanel, new GridConstraints(0, 4, 2, 1, 100, 100, new Insets(25,30,0,0), GridBagConstraints.WEST, GridBagConstraints.BOTH));
	}


	//focus the first field that still needs input
	public void onRefresh()
	{
		//focus on the password field when the user name is known
		if (userNameField.getText().length() > 0)
			passwordField.requestFocus();
		else
			userNameField.requestFocus();
	}


	//update the button states and the heading string
	public void onLeave()
	{
		super.model.setNextEnabled(true);			//btnNext enabled
		super.model.setFinishEnabled(true);			//btnFinish enabled
		super.model.setCancelEnabled(false);	//btnCancel disabled
		setHeading(UiStrings.wizardPanelUserLoginLogin);
	}
	
	
	/**
	 * Returns true only if the server accepts the credentials. On failure, the wizard stays on
	 * this page and the password field is cleared for a new try.
	 */
	public boolean isApplicable()
	{
		//read the entered credentials
		String strUserName = userNameField.getText();
		// getPassword returns a char array, which is copied into a String here.
		String strPassword = new String( passwordField.getPassword() );
		
		//authenticate
		boolean bFound = checkCredentials( strUserName, strPassword, AppContext.getSecurityServerUrl() );
		
		//deal with failures
		if ( bFound == false )
		{
			//show fail message
			Dialogs.showKeyedMessage( this, UiStrings.wizardPanelUserLoginWrong, UiStrings.wizardPanelUserLoginFailed, 0 );
			
			//clear and focus password box
			passwordField.setText("");
			passwordField.setCaretPosition(0);
		}
		
		//don't need the successful message!
		super.model.setShowSuccessMessage(false);		//no successful message

		//clean up: don't cache password in UI after any use
		passwordField.setText("");

		
		//if valid, store in appcontext
		if (bFound)
			AppContext.setCredentials(strUserName, strPassword);
		
		//return false if the credentials were invalid
		return bFound;
	}
	
	
	/**
	 * Points Authentication at the given server before authenticating. A progress message is shown
	 * during the attempt and is closed afterwards.
	 */
	public static boolean checkCredentials( String aUserName, String aPassword, String aServerAddress )
	{
		//authenticate against the given server
		Authentication.setServerUrl( aServerAddress );
		
		//message as we try
		OperationLogger progMsg = new OperationLogger(
				UiStrings.getString(UiStrings.registrationAuthenticationConnecting).toString(), //title
				UiStrings.getString(UiStrings.registrationAuthenticationVerifyingEllipsis).toString());  //body
		
		boolean bFound = Authentication.authenticate( aUserName, aPassword );
		
		//success - store for later
		if ( bFound == true )
		{
			// Only a successful login saves the credentials, together with the user ID the server
			// returned.
			Authentication.saveCredentials(aUserName, aPassword, Authentication.getUserId(), false);
		}
		
		//remove "connecting" message
		progMsg.close();
		
		return bFound;
	}
}
