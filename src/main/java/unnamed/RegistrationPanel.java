/*
 * A wizard page that collects a new account's names, username, password, email and privacy
 * consent, checks them locally and then registers the user with the security server. The
 * constructor places labels and length-limited fields on the inherited grid panel, and every input
 * reports focus here so the view scrolls to it. When the wizard calls isApplicable, the inputs are
 * validated into bit masks and, if any check fails, shown as one combined error dialog. Otherwise
 * the credentials are first tried as an existing login before a new account is posted over HTTP.
 * The outcome is left in newUser, registered and the shared model's new-account flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import lorlelin.nativeCode.WindowsRegistryNative;
import lorlelin.webTop.client.apps.TheApp;

public class RegistrationPanel extends BasePanel implements FocusListener {
	private AntialiasedLabel titleLabel;
	private AntialiasedLabel usernameLabel;
	private AntialiasedLabel passwordLabel;
    private AntialiasedLabel confirmPasswordLabel;
    private AntialiasedLabel emailLabel;
    private AntialiasedLabel confirmEmailLabel;
    private AntialiasedLabel firstNameLabel;
    private AntialiasedLabel lastNameLabel;
    private AntialiasedLabel emailHint;
    private AntialiasedLabel passwordHint;
	
	private LimitedTextField usernameField;
	private PasswordField passwordField;
    private PasswordField confirmPasswordField;
    private LimitedTextField emailField;
    private LimitedTextField confirmEmailField;
    private LimitedTextField firstNameField;
    private LimitedTextField lastNameField;

	private LinkLabel privacyPolicyLink;
	private HtmlCheckBox privacyAgreeBox;
	private JPanel spacerPanel;
	/**
	 * Built from the form before posting and then replaced by the server's decoded reply, so after
	 * a successful creation it holds the server's view of the account.
	 */
	private UserAccountData newUser;
	/**
	 * Becomes true only when the entered credentials already log in, in isApplicable.
	 */
	private boolean registered = false;
	
	/**
	 * Loads the native library on every call before reading the alliance value from the Windows
	 * registry, passing defaultValue through to the lookup.
	 */
	public static String readAllianceSetting(String defaultValue) {
		WindowsRegistryNative.loadLibrary();
		return WindowsRegistryNative.getRegistryString("software\\senvid\\", "alliance", defaultValue);
	}

	/**
	 * Writes the alliance value under the same registry key that readAllianceSetting reads.
	 */
	public static void writeAllianceSetting(String alliance) {
		WindowsRegistryNative.loadLibrary();
		WindowsRegistryNative.setRegistryString("software\\senvid\\", "alliance", alliance);
	}
    
	/**
	 * Restores navigation for the page that follows: back and next enabled, cancel disabled, and
	 * the heading reset.
	 */
	public void onLeave() {
		super.model.setBackEnabled(true);
		super.model.setNextEnabled(true);
		super.model.setCancelEnabled(false);
		setHeading(UiStrings.wizardPanelUserCreateCreate);
	}
	
	public UserAccountData getNewUser() { return newUser; }
	
	public RegistrationPanel(AppContext model) {
		super(model);
		
		setOpaque(false);

		// The title uses its own font slot, the field labels share another and the two hints a
		// third, all with the same palette slot.
		this.titleLabel = new AntialiasedLabel(UiStrings.wizardPanelUserCreateBlurb, UiTheme.fontSlot33, 2, UiTheme.paletteSlot37);
		this.usernameLabel = new AntialiasedLabel(UiStrings.wizardPanelUserCreateUsername, UiTheme.fontSlot34, 2, UiTheme.paletteSlot37);
		this.passwordLabel = new AntialiasedLabel(UiStrings.wizardPanelUserCreatePassword, UiTheme.fontSlot34, 2, UiTheme.paletteSlot37);
        this.confirmPasswordLabel = new AntialiasedLabel(UiStrings.wizardPanelUserCreateConfirmPassword, UiTheme.fontSlot34, 2, UiTheme.paletteSlot37);
        this.emailLabel = new AntialiasedLabel(UiStrings.wizardPanelUserCreateEmail, UiTheme.fontSlot34, 2, UiTheme.paletteSlot37);
        this.confirmEmailLabel = new AntialiasedLabel(UiStrings.wizardPanelUserCreateConfirmEmail, UiTheme.fontSlot34, 2, UiTheme.paletteSlot37);
        this.firstNameLabel = new AntialiasedLabel(UiStrings.wizardPanelUserCreateFirstName, UiTheme.fontSlot34, 2, UiTheme.paletteSlot37);
        this.lastNameLabel = new AntialiasedLabel(UiStrings.wizardPanelUserCreateLastName, UiTheme.fontSlot34, 2, UiTheme.paletteSlot37);
        this.emailHint = new AntialiasedLabel(UiStrings.wizardPanelUserCreateEmailNotice, UiTheme.fontSlot35, 2, UiTheme.paletteSlot37);
        this.passwordHint = new AntialiasedLabel(UiStrings.wizardPanelUserCreatePasswordNotice, UiTheme.fontSlot35, 2, UiTheme.paletteSlot37);
        // The hints are recoloured to dark blue after construction so they stand apart from the
        // labels.
        emailHint.setForeground(new Color(0, 0, 100));
        passwordHint.setForeground(new Color(0, 0, 100));
        super.gridPanel.add(titleLabel);
        super.gridPanel.add(usernameLabel);
        super.gridPanel.add(passwordLabel);
        super.gridPanel.add(confirmPasswordLabel);
        super.gridPanel.add(emailLabel);
        super.gridPanel.add(confirmEmailLabel);
        super.gridPanel.add(firstNameLabel);
        super.gridPanel.add(lastNameLabel);
        super.gridPanel.add(lastNameLabel);
        super.gridPanel.add(emailHint);
        super.gridPanel.add(passwordHint);

        this.usernameField = new LimitedTextField(UiTheme.fontSlot34, 15);
        this.passwordField = new PasswordField(UiTheme.fontSlot34, 12);
        this.confirmPasswordField = new PasswordField(UiTheme.fontSlot34, 12);
        this.emailField = new LimitedTextField(UiTheme.fontSlot34, 20);
        this.confirmEmailField = new LimitedTextField(UiTheme.fontSlot34, 20);
        this.firstNameField = new LimitedTextField(UiTheme.fontSlot34, 12);
        this.lastNameField = new LimitedTextField(UiTheme.fontSlot34, 12);

        this.privacyAgreeBox = new HtmlCheckBox(UiStrings.wizardPanelUserCreate3rdPartyInfo, UiTheme.fontSlot34, false);
        this.privacyPolicyLink = new LinkLabel( 
					new ResolvedName(UiStrings.wizardPanelUserCreatePrivacyPolicyLink),
					new ResolvedName(URLManager.getUrlForCurrentAlliance("URL_PRIVACY_POLICY")),
					super.gridPanel);
        this.spacerPanel = new JPanel();

        // Input lengths are capped by EmailValidator's limits, and each confirmation field gets
        // the same limit as the field it repeats, so it can always hold a full copy.
        usernameField.setMaxLength(EmailValidator.getMaxUsernameLength());
        passwordField.setMaxLength(EmailValidator.getMaxPasswordLength());
        confirmPasswordField.setMaxLength(EmailValidator.getMaxPasswordLength());
        emailField.setMaxLength(EmailValidator.getMaxEmailLength());
        confirmEmailField.setMaxLength(EmailValidator.getMaxEmailLength());
        firstNameField.setMaxLength(EmailValidator.getMaxFirstNameLength());
        lastNameField.setMaxLength(EmailValidator.getMaxLastNameLength());

        // Each input, the link and the box report focus to this panel, whose focusGained scrolls
        // the grid so the focused component is visible.
        usernameField.addFocusListener(this);
        passwordField.addFocusListener(this);
        confirmPasswordField.addFocusListener(this);
        emailField.addFocusListener(this);
        confirmEmailField.addFocusListener(this);
        firstNameField.addFocusListener(this);
        lastNameField.addFocusListener(this);
        privacyPolicyLink.addFocusListener(this);
        privacyAgreeBox.addFocusListener(this);
        
        privacyAgreeBox.setVerticalTextPosition(JCheckBox.CENTER);
        // Leaving the content area unfilled, like setOpaque(false) on the panel and the spacer,
        // lets the background behind the form show through.
        privacyAgreeBox.setContentAreaFilled(false);
        spacerPanel.setOpaque(false);
        
        super.gridPanel.add(usernameField);
        super.gridPanel.add(passwordField);
        super.gridPanel.add(confirmPasswordField);
        super.gridPanel.add(emailField);
        super.gridPanel.add(confirmEmailField);
        super.gridPanel.add(firstNameField);
        super.gridPanel.add(lastNameField);
        super.gridPanel.add(privacyAgreeBox);
        super.gridPanel.add(spacerPanel);

        // The first value is 0 for every label and 1 for every field. The second runs from 0 to 10
        // in reading order: title, first name, last name, username, password, confirm password,
        // email, confirm email, agreement box, policy link, spacer.
        super.gridLayout.setConstraints(titleLabel, new GridConstraints(0, 0, 2, 1, 100, 0, new Insets(5, 30, 20, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(firstNameLabel, new GridConstraints(0, 1, 1, 1, 0, 0, new Insets(5, 30, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(firstNameField, new GridConstraints(1, 1, 1, 1, 100, 0, new Insets(5, 20, 0, 10), GridBagConstraints.WEST, GridBagConstraints.NONE));
        super.gridLayout.setConstraints(lastNameLabel, new GridConstraints(0, 2, 1, 1, 0, 0, new Insets(5, 30, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(lastNameField, new GridConstraints(1, 2, 1, 1, 100, 0, new Insets(5, 20, 0, 10), GridBagConstraints.WEST, GridBagConstraints.NONE));
        super.gridLayout.setConstraints(usernameLabel, new GridConstraints(0, 3, 1, 1, 0, 0, new Insets(5, 30, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(usernameField, new GridConstraints(1, 3, 1, 1, 100, 0, new Insets(5, 20, 0, 10), GridBagConstraints.WEST, GridBagConstraints.NONE));
        // The password label and its hint share the same first two values and differ only in
        // insets and anchor: a top inset of -8 lifts the label, while the hint is anchored
        // south-west with a top inset of 21, so both stack in one cell. The email row does the
        // same.
        super.gridLayout.setConstraints(passwordLabel, new GridConstraints(0, 4, 1, 1, 0, 0, new Insets(-8, 30, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(passwordHint, new GridConstraints(0, 4, 1, 1, 0, 0, new Insets(21, 31, 0, 0), GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(passwordField, new GridConstraints(1, 4, 1, 1, 100, 0, new Insets(5, 20, 0, 10), GridBagConstraints.WEST, GridBagConstraints.NONE));
        super.gridLayout.setConstraints(confirmPasswordLabel, new GridConstraints(0, 5, 1, 1, 0, 0, new Insets(5, 30, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(confirmPasswordField, new GridConstraints(1, 5, 1, 1, 100, 0, new Insets(5, 20, 0, 10), GridBagConstraints.WEST, GridBagConstraints.NONE));
        super.gridLayout.setConstraints(emailLabel, new GridConstraints(0, 6, 1, 1, 0, 0, new Insets(-8, 30, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(emailHint, new GridConstraints(0, 6, 1, 1, 0, 0, new Insets(21, 31, 0, 0), GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(emailField, new GridConstraints(1, 6, 1, 1, 100, 0, new Insets(5, 20, 0, 10), GridBagConstraints.WEST, GridBagConstraints.NONE));
        super.gridLayout.setConstraints(confirmEmailLabel, new GridConstraints(0, 7, 1, 1, 0, 0, new Insets(5, 30, 0, 0), GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
        super.gridLayout.setConstraints(confirmEmailField, new GridConstraints(1, 7, 1, 1, 100, 0, new Insets(5, 20, 0, 10), GridBagConstraints.WEST, GridBagConstraints.NONE));
        super.gridLayout.setConstraints(privacyAgreeBox, new GridConstraints(0, 8, 2, 1, 100, 0, new Insets(10, 28, 0, 10), GridBagConstraints.WEST, GridBagConstraints.NONE));
        super.gridLayout.setConstraints(privacyPolicyLink, new GridConstraints(0, 9, 2, 1, 100, 0, new Insets(15, 20, 0, 10), GridBagConstraints.SOUTH, GridBagConstraints.NONE));
        // The spacer is the only component with fill BOTH and a nonzero sixth value, and it sits
        // in the last row below everything else.
        super.gridLayout.setConstraints(spacerPanel, new GridConstraints(0, 10, 2, 1, 100, 100, new Insets(0, 0, 0, 0), GridBagConstraints.SOUTH, GridBagConstraints.BOTH));

        privacyPolicyLink.setNormalColor(UiTheme.paletteColor(UiTheme.paletteSlot40));
	}

	/**
	 * Each refresh puts focus on the first name field, the first input in layout order.
	 */
	public void onRefresh() {
         firstNameField.requestFocus();
	}
	
	public boolean isRegistered() { return registered; }
	
	/**
	 * Returns true only after an account has been logged into or created. On a local validation
	 * error, a failed request, or a name or email already in use, it shows a dialog and returns
	 * false. Field values are read once at the start and reused by every later step.
	 */
	public boolean isApplicable() {
        String username = usernameField.getText();
        String password = new String(passwordField.getPassword());
        String confirmPassword = new String(confirmPasswordField.getPassword());
        String email = emailField.getText();
        String confirmEmail = confirmEmailField.getText();
        String firstName = firstNameField.getText();
        String lastName = lastNameField.getText();
        boolean agreed = privacyAgreeBox.isSelected();
        
        // Each validator returns an int whose set bits mark separate problems; 0 means none.
        int usernameErrors = ErrorFlags.validateUsername(username);
        int passwordErrors = ErrorFlags.validatePassword(password, confirmPassword);
        int emailErrors = ErrorFlags.validateEmail(email, confirmEmail, -1, false);
        int nameErrors = ErrorFlags.validateNames(firstName, lastName);
        String extraErrors = "";
        
        // For this alliance only, extra username and password checks run. A rejected username adds
        // both the leading-digit message and the invalid-character message.
        if(UiTheme.getAlliance().equals("AWDNAS")){
            if(!EmailValidator.isValidUsername(username)){
              extraErrors = new StringBuffer().append(extraErrors).append(
                        UiStrings.getString(UiStrings.oxfordNasStringsUsernameNoStartNumber).toString()).toString();
              extraErrors = new StringBuffer().append(extraErrors).append(
                        UiStrings.getString(UiStrings.oxfordNasStringsUsernameInvalidCharacters).toString()).toString();
            }            
            
            if(!EmailValidator.isValidPassword(password)){            	
              extraErrors = new StringBuffer().append(extraErrors).append(
                        UiStrings.getString(UiStrings.oxfordNasStringsPasswordInvalidCharacters).toString()).toString();
            }            
        }
        
        // A username result of exactly 2 and an email result of exactly 0x10000 are let through,
        // but the same bits together with any other bit still fail. For example, usernameErrors
        // 10, which is bits 2 and 8, fails and shows the username-too-long message.
        if(usernameErrors != 0 && usernameErrors != 2
            || passwordErrors != 0
            || emailErrors != 0 && emailErrors != 0x10000
            || nameErrors != 0
            || (extraErrors.length() != 0)) {
            // Messages are appended in a fixed order (email, password, username, then names), each
            // chosen by testing one bit with (mask & bit) == bit.
            String errors = "";
            if((emailErrors & 0x4000) == 16384)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyEmailEmpty)).toString();
            if((emailErrors & 0x20000) == 0x20000)
                errors = new StringBuffer().append(errors).append(UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyEmailTooLong, "MAX_LENGTH", String.valueOf(EmailValidator.getMaxEmailLength()))).toString();
            if((emailErrors & 0x8000) == 0x8000)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyEmailImproperFormat)).toString();
            // Singular or plural wording depends on how many characters EmailValidator lists as
            // invalid; the password check below does the same.
            if((emailErrors & 0x40000) == 0x40000)
                if(EmailValidator.invalidEmailChars.length == 1)
                    errors = new StringBuffer().append(errors).append(UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyEmailInvalidCharacter, "INVALID_CHARACTERS", String.valueOf(EmailValidator.formatChars(EmailValidator.invalidEmailChars)))).toString();
                else
                    errors = new StringBuffer().append(errors).append(UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyEmailInvalidCharacters, "INVALID_CHARACTERS", String.valueOf(EmailValidator.formatChars(EmailValidator.invalidEmailChars)))).toString();
            if((emailErrors & 0x80000) == 0x80000)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyEmailMismatch)).toString();
            if((passwordErrors & 0x20) == 32)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyPasswordTooShort)).toString();
            // Skipped for the alliance with its own password check above, which has already added
            // its invalid-character message.
            if(((passwordErrors & 0x40) == 64) && (!UiTheme.getAlliance().equals("AWDNAS"))){
            	String invalidChars = String.valueOf(EmailValidator.formatChars(EmailValidator.invalidPasswordChars));
                if(EmailValidator.invalidPasswordChars.length == 1)
                    errors = new StringBuffer().append(errors).append(UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyPasswordInvalidCharacter, "INVALID_CHARACTERS", invalidChars)).toString();
                else
                    errors = new StringBuffer().append(errors).append(UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyPasswordInvalidCharacters, "INVALID_CHARACTERS", invalidChars)).toString();
            }
            if((passwordErrors & 0x80) == 128)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyPasswordTooLong)).toString();
            if((passwordErrors & 0x10) == 16)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyPasswordMismatch)).toString();
            if((usernameErrors & 1) == 1)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyUsernameEmpty)).toString();
            // The allowed characters are written into the message literally rather than taken from
            // EmailValidator.
            if((usernameErrors & 4) == 4)
                errors = new StringBuffer().append(errors).append(UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyUsernameInvalidCharacters, "VALID_CHARACTERS", String.valueOf("A-Z,0-9,-,_,@,."))).toString();
            if((usernameErrors & 8) == 8)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyUsernameTooLong)).toString();
            if((nameErrors & 0x100) == 256)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyFirstNameEmpty)).toString();
            if((nameErrors & 0x200) == 512)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyFirstNameContainsSpace)).toString();
            if((nameErrors & 0x400) == 1024)
                errors = new StringBuffer().append(errors).append(UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyFirstNameTooLong, "MAX_LENGTH", String.valueOf(EmailValidator.getMaxFirstNameLength()))).toString();
            if((nameErrors & 0x800) == 2048)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyLastNameEmpty)).toString();
            if((nameErrors & 0x1000) == 4096)
                errors = new StringBuffer().append(errors).append(UiStrings.getString(UiStrings.wizardPanelUserCreateErrorBodyLastNameContainsSpace)).toString();
            if((nameErrors & 0x2000) == 8192)
                errors = new StringBuffer().append(errors).append(UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyLastNameTooLong, "MAX_LENGTH", String.valueOf(EmailValidator.getMaxLastNameLength()))).toString();
            
            // Alliance-specific messages go after all bit-based messages, and the combined text
            // fills ALL_ERRORS in the correction prompt.
            extraErrors = new StringBuffer().append(errors).append(extraErrors).toString();
            
            String message = UiStrings.getFormattedString(UiStrings.wizardPanelUserCreateErrorBodyPleaseCorrect, "ALL_ERRORS", extraErrors);
            Dialogs.showTitledMessage(this, new ResolvedName(message), UiStrings.wizardPanelUserCreateErrorTitle, 2);
	        	return false;
        }

        // Created before any network work; each return below calls finish on it.
        OperationLogger operation = new OperationLogger(UiStrings.getString(UiStrings.registrationAuthenticationConnecting).toString(), UiStrings.getString(UiStrings.registrationAuthenticationVerifyingEllipsis).toString());
		String serverUrl = AppContext.getSecurityServerUrl();
		Authentication.setServerUrl(serverUrl);
        // Credentials that already log in are treated as an existing account. They are saved, the
        // model is told no new account was created, and registered becomes true without posting
        // anything.
        if(Authentication.authenticateWithServer(username, password)) {
            Dialogs.showKeyedMessage(this, UiStrings.wizardPanelUserCreateNowAuthBody, UiStrings.wizardPanelUserCreateNowAuthTitle, -1);
            registered = true;
            Authentication.saveCredentials(username, password, Authentication.getUserId(), false);
            operation.finish();
            super.model.setNewAccountCreated(false);
            return true;
        }

        String alliance = UiTheme.getAlliance();

        // The request carries the client's locale and the consent box state along with the entered
        // values.
        newUser = new UserAccountData(username, password, email, firstName, lastName, alliance);
        newUser.setLocale(getLocaleString());
        newUser.setThirdPartyInfoAllowed(agreed);
        // The servlet path is appended directly, so serverUrl must already end with a path
        // separator.
        String createUrl = new StringBuffer().append(serverUrl).append("servlet/lorlelin.webTop.server.registration.CreateUserItem").toString();
        System.out.println((new StringBuffer()).append("URL: ").append(createUrl).toString());
        byte  data[] = HttpPoster.post(createUrl, newUser.toByteArray());
        // A null reply is treated as a failure to reach the server.
        if(data == null) {
            operation.finish();
            Dialogs.showKeyedMessage(this, UiStrings.wizardPanelUserCreateCouldNotCommunicate, UiStrings.wizardPanelUserCreateError, 0);
            return false;
        }
        System.out.println((new StringBuffer()).append("Data Length: ").append(data != null ? data.length : -1).toString());
        // The server's reply replaces newUser, and its in-use flags decide whether the name or
        // email must be changed. The username check comes first, so at most one of the two
        // messages is shown.
        newUser = new UserAccountData(data);
        if(newUser.isUsernameInUse()) {
            operation.finish();
            Dialogs.showKeyedMessage(this, UiStrings.wizardPanelUserCreateUsernameInUse, UiStrings.wizardPanelUserCreateError, 0);
            return false;
        }
        if(newUser.isEmailInUse()) {
            operation.finish();
            Dialogs.showKeyedMessage(this, UiStrings.wizardPanelUserCreateEmailInUse, UiStrings.wizardPanelUserCreateError, 0);
            return false;
        }
        // A login after creation stores the credentials only if it succeeds; the account still
        // counts as created either way.
        if(Authentication.authenticateWithServer(username, password))
            Authentication.saveCredentials(username, password, Authentication.getUserId(), false);
        // Both password fields are cleared once the account exists; the values passed to
        // AppContext come from the locals read earlier.
        passwordField.setText("");
        confirmPasswordField.setText("");
        operation.finish();
        super.model.setNewAccountCreated(true);
        AppContext.setCredentials(username, password);
        return true;
	}

	public static void openPrivacyPolicy() {
		// Opens the same alliance-specific privacy policy URL that the link on the form is built
		// with.
		TheApp.getTheAppUser().openURL(URLManager.getUrlForCurrentAlliance("URL_PRIVACY_POLICY"), true);
	}

    /**
     * Builds a tag from the JVM's language, country and variant properties, joining the non-empty
     * parts with hyphens. For example, en, US and an empty variant give en-US, and an empty
     * country with a non-empty variant gives language-variant.
     */
    public static String getLocaleString() {
        String language = System.getProperty("user.language");
        String country = System.getProperty("user.country");
        String variant = System.getProperty("user.variant");
        String locale = language;
        if(country != null && country.length() > 0)
            locale = (new StringBuffer()).append(locale).append("-").append(country).toString();
        if(variant != null && variant.length() > 0)
            locale = (new StringBuffer()).append(locale).append("-").append(variant).toString();
        return locale;
    }
    
	/**
	 * getBounds is in the parent's coordinates, which match gridPanel's own for components added
	 * directly to it.
	 */
	public void focusGained(FocusEvent e) {
		gridPanel.scrollRectToVisible(e.getComponent().getBounds());
	}

	/**
	 * Required by FocusListener; losing focus needs no action.
	 */
	public void focusLost(FocusEvent e) {
	}
}
