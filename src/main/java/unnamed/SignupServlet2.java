/*
 * Serves the signup form and handles its submission. doPost reads the posted fields and runs the
 * RequestParams checks, which set "messageN" flag attributes on the request. With no errors it
 * creates the user through CreateUserItemServlet.createUser, logs in through SessionManager and
 * redirects. If checks fail, or creation or login fails, it hands the same request to doGet. doGet
 * reads the flags back, fills Signup.html by position with flags, escaped echoes of the entered
 * values and password-error markup, then wraps it in Template.html with the navigation menu. The
 * HtmlTemplate fields are loaded once in init; each request builds its own HtmlMaker objects over
 * them.
 */
package unnamed;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignupServlet2 extends HttpServlet
{
	/**
	 * Static, so it is shared by all instances; set in init and written into the page template's
	 * first slot by writeResponse.
	 */
	private static String pageTitle;
	
	/**
	 * Loaded once in init, each from the root returned by WebPaths.getLanguageRoot(1), and reused
	 * across requests.
	 */
	public HtmlTemplate loginPage;
	private HtmlTemplate signupPage;
	public HtmlTemplate templatePage;
	public HtmlTemplate passwordErrorPage;
	
	/**
	 * Parameter names read by doPost and doGet; the submitted form has to use the same names or
	 * the values come back as the "" default.
	 */
	public String usernameField = "username";
	public String passwordField = "password";
	public String confirmField = "confirm";
	public String firstField = "first";
	public String lastField = "last";
	public String emailField= "email";
	public String confirmEmailField = "confirm_email";
	public String referralField  = "REFERRAL";
	public String messageField = "message";
	public String allowEmailsField = "allow_emails";
	
	public static final int NO_VALUE = -1;
	
	public static final String ERRORS_EXIST = "ERRORS_EXIST";
	public static final String INCOMING_USERITEMID ="INCOMING_USERITEMID";
	public static final String PREVIOUS = "previous";
	public static final String TEMP_PASSWORD = "tempPassword";
	public static final String TEMP_CONFIRM = "tempConfirm";

	/**
	 * Initialize the servlet.
	 */
	public void init( ServletConfig config ) throws ServletException
	{
		// Lets the HttpServlet base keep the config before the templates are loaded.
		super.init( config );
		pageTitle = "MioNet Signup";
		loginPage = new HtmlTemplate( WebPaths.getLanguageRoot( 1 ) + "LoginTable.html" );
		signupPage = new HtmlTemplate( WebPaths.getLanguageRoot( 1 ) + "Signup.html" );
		templatePage = new HtmlTemplate( WebPaths.getLanguageRoot( 1 ) + "Template.html" );
		passwordErrorPage = new HtmlTemplate( WebPaths.getLanguageRoot( 1 ) + 
			"/Includes/PasswordErrorInclude.html" );
	}  

	/**
	 * Handles an HTTP POST request: the checks of the posted fields set the error flags, and the
	 * form comes back with its errors; without errors the account is made (as the registration's
	 * CreateUserItem makes it), signed in, and the user goes on to the second page.
	 */
	public void doPost( HttpServletRequest hreq, HttpServletResponse hres )
		throws ServletException , IOException 
	{
		// Missing parameters default to "", so the checks and escapeHtml below get empty strings,
		// not null.
		String username = RequestParams.getParameterString( usernameField, "", hreq );
		String password = RequestParams.getParameterString( passwordField, "", hreq );
		String first = RequestParams.getParameterString( firstField, "", hreq );
		String last = RequestParams.getParameterString( lastField, "", hreq );
		String email = RequestParams.getParameterString( emailField, "", hreq );
		boolean errors = RequestParams.setValidationMessages( username, hreq );
		// The non-short-circuit |= runs every check even after one fails, so each bad field gets
		// its own flag attribute for doGet to show.
		errors |= RequestParams.setSignupErrorFlags( password, RequestParams.getParameterString( confirmField, "", hreq ), hreq );
		errors |= RequestParams.setProfileErrorFlags( first, last, hreq );
		errors |= RequestParams.setEmailErrorFlags( email, RequestParams.getParameterString( confirmEmailField, "", hreq ), -1, hreq, false );
		if ( !errors )
			{
			SessionManager sesMgr = new SessionManager( hreq );
			// A non-blank referral posted with the form wins; otherwise the alliance ID stored in
			// the session is used.
			String alliance = RequestParams.getParameterString( referralField, "", hreq );
			if ( StringUtil.isBlank( alliance ) )
				alliance = sesMgr.getString( SessionManager.ALLIANCE_ID_KEY, "" );
			int id = CreateUserItemServlet.createUser( username, password, first, last, email,
				RequestParams.getParameterString( allowEmailsField, "", hreq ), hreq.getLocale().toString(), alliance );
			// && skips login when createUser returns a negative id; return stops doGet from
			// writing a page after sendRedirect.
			if ( id >= 0 && sesMgr.login( username, password ) )
				{
				hres.sendRedirect( "/servlet/lorlelin.webTop.server.webPage.servlet.SignupPage2" );
				return;
				}
			// insertNewUserItem refuses a user name that is taken
			RequestParams.setStringAttribute( "message2", RequestParams.TRUE_VALUE, hreq );
			}
		// Re-renders the form on the same request, so the flag attributes set above and the posted
		// parameters are still visible to doGet.
		doGet( hreq, hres );
	}

	/**
	 * Encodes text for inclusion in HTML content or attribute values.
	 */
	private static String escapeHtml( String text )
	{
		// Copies each character, turning the five listed ones into entities, e.g. a<b"c becomes
		// a&lt;b&quot;c; the builder starts at the input length and grows as entities lengthen it.
		StringBuilder sb = new StringBuilder( text.length() );
		for ( int i = 0; i < text.length(); i++ )
			{
			char c = text.charAt( i );
			switch ( c )
				{
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '&': sb.append( "&amp;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
				}
			}
		return sb.toString();
	}

	/**
	 *  Handles HTTP GET request
	 */
	public void doGet( HttpServletRequest hreq, HttpServletResponse hres )
		throws ServletException , IOException 
	{
		// Used for the referral fallback and for the logged-in state that selects the menu.
		SessionManager sesMgr = new SessionManager(hreq);
		
		// get all the items we need here for the rows to write out
		boolean messageFlag1 = RequestParams.getAttributeFlag( "message1", false, hreq );
		// Each flag is false unless its request attribute is set, so a plain GET renders every
		// switch as "None".
		boolean messageFlag2 = RequestParams.getAttributeFlag( "message2", false, hreq );
		boolean messageFlag4 = RequestParams.getAttributeFlag( "message4", false, hreq );
		boolean messageFlag8 = RequestParams.getAttributeFlag( "message8", false, hreq );
		boolean messageFlag512 = RequestParams.getAttributeFlag( "message512", false, hreq );
		boolean messageFlag1024 = RequestParams.getAttributeFlag( "message1024", false, hreq );
		boolean messageFlag4096 = RequestParams.getAttributeFlag( "message4096", false, hreq );
		boolean messageFlag8192 = RequestParams.getAttributeFlag( "message8192", false, hreq );

		boolean messageFlag16 = RequestParams.getAttributeFlag( "message16", false, hreq );
		boolean messageFlag32 = RequestParams.getAttributeFlag( "message32", false, hreq );
		boolean messageFlag64 = RequestParams.getAttributeFlag( "message64", false, hreq );
		boolean messageFlag128 = RequestParams.getAttributeFlag( "message128", false, hreq );
		boolean messageFlag256 = RequestParams.getAttributeFlag( "message256", false, hreq );
		boolean messageFlag2048 = RequestParams.getAttributeFlag( "message2048", false, hreq );
		boolean messageFlag16384 = RequestParams.getAttributeFlag( "message16384", false, hreq );
		boolean messageFlag32768 = RequestParams.getAttributeFlag( "message32768", false, hreq );
		boolean messageFlag65536 = RequestParams.getAttributeFlag( "message65536", false, hreq );
		boolean messageFlag131072 = RequestParams.getAttributeFlag( "message131072", false, hreq );
		boolean messageFlag262144 = RequestParams.getAttributeFlag( "message262144", false, hreq );
		boolean messageFlag524288 = RequestParams.getAttributeFlag( "message524288", false, hreq );
		
		// Written as the first value of the signup template; defaults to "0" when the attribute is
		// absent.
		String testAccount = RequestParams.getAttributeString( "IS_TEST_ACCOUNT", "0", hreq );
		
		String referral = RequestParams.getParameterString( referralField, "", hreq );
		if ( StringUtil.isBlank( referral ) )
										referral = sesMgr.getString( "AllianceID", "" );
		
		// get all user input for retention after incorrect validation
		String username = RequestParams.getParameterString(usernameField, "", hreq );
		String first = RequestParams.getParameterString(firstField, "", hreq );
		String last = RequestParams.getParameterString(lastField, "", hreq );
		String email = RequestParams.getParameterString(emailField, "", hreq );
		String confirmEmail = RequestParams.getParameterString(confirmEmailField, "", hreq );
		String allowEmails = RequestParams.getParameterString(allowEmailsField, "", hreq );
		
		String tempPassword = "";
		String tempConfirm = "";
		
		
		// When this flag is set both password slots get "previous" instead of ""; the entered
		// password itself is never written back.
		boolean errorFlag = RequestParams.getAttributeFlag( "message1048576", false, hreq );
		if (errorFlag)
			{
			tempPassword = PREVIOUS;
			tempConfirm = PREVIOUS;
			}
		
		// now create the templates
    	HtmlMaker loginTable = new HtmlMaker( loginPage );
		HtmlMaker signupTable = new HtmlMaker( signupPage );
		HtmlMaker template = new HtmlMaker( templatePage );
		// Rendered into its own buffer first because the signup template takes it as one block
		// right after the username.
		StringBuffer passwordErrors = renderPasswordErrors( new HtmlMaker(passwordErrorPage),
						messageFlag16, messageFlag32, messageFlag64, messageFlag128);
		
		// set up properties of the response
		hres.setContentType( "text/html" );
		RequestParams.disableCaching( hres );
		
		// get the content of the login table
		StringBuffer loginTableHTML = renderLoginTable( hreq, loginTable, 1 );
		
		// Values go to the template by position, not by name, so the order of the calls below
		// decides which slot each lands in; adding or removing one shifts every later value.
		StringBuffer signupHTML = new StringBuffer(4096);

		signupTable.setBufferOutput( signupHTML );
		signupTable.writeString( testAccount );
		signupTable.doSwitchDecision( messageFlag1 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag2 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag4? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag8 ? "Error" : "None" );
		// A number is written only on this flag's Error branch, so the two branches take different
		// numbers of values.
		if ( messageFlag8 )
			signupTable.writeInt(250);
		System.out.println("***referral: " + referral);
		signupTable.writeString( escapeHtml( referral ) );
		// The username is lowercased before escaping, so the form shows it in lower case.
		signupTable.writeString( escapeHtml( username.toLowerCase() ) );
		signupTable.writeBuffer( passwordErrors );

		// These are only "" or "previous", so they are written without escaping.
		signupTable.writeString( tempPassword);
		signupTable.writeString( tempConfirm );
		signupTable.doSwitchDecision( messageFlag256 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag512 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag1024 ? "Error" : "None" );
		if ( messageFlag1024 )
			signupTable.writeInt(32);
		signupTable.writeString( escapeHtml( first ) );
		signupTable.doSwitchDecision( messageFlag2048 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag4096 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag8192 ? "Error" : "None" );
		if ( messageFlag8192 )
			signupTable.writeInt(32);
		signupTable.writeString( escapeHtml( last ) );
		signupTable.doSwitchDecision( messageFlag16384 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag32768 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag65536 ? "Error" : "None" );
		signupTable.doSwitchDecision( messageFlag131072 ? "Error" : "None" );
		if (messageFlag131072 )
			signupTable.writeInt(250);
		signupTable.doSwitchDecision( messageFlag262144 ? "Error" : "None" );
		if ( messageFlag262144 )
			signupTable.writeBuffer( ErrorSnippets.getSnippet( ErrorSnippets.SIGNUP_NOTICE) );
		signupTable.doSwitchDecision( messageFlag524288 ? "Error" : "None" );
		signupTable.writeString( escapeHtml( email ) );
		signupTable.writeString( escapeHtml( confirmEmail ) );
		// The box is checked only when the posted value is exactly "Y"; any other value, or none,
		// leaves it unchecked.
		signupTable.writeString( "Y".equals( allowEmails ) ? "checked" : "" );

		// Finishes writing into signupHTML before that buffer is handed to writeResponse.
		signupTable.close();
		
		// write out the response
		writeResponse( template, signupTable, sesMgr, loginTableHTML, signupHTML, hres, 1);
	}
	
	/**
	 * Renders the login table.
	 */
	public StringBuffer renderLoginTable( HttpServletRequest hreq, HtmlMaker loginTable, int languageID )
	{
		// Missing or default loginError is 0; its decimal text picks the switch branch, e.g. 2
		// selects "2".
		int loginErrorValue = RequestParams.getIntParameter( "loginError", 0, hreq );
		StringBuffer loginHTML = new StringBuffer(4096);
		loginTable.setBufferOutput( loginHTML );
		loginTable.doSwitchDecision(loginErrorValue+"" );		// loginError
		// Sends the language ID back as a hidden "ID" field.
		loginTable.writeBuffer( HtmlTemplate.hiddenInput( "ID", String.valueOf(languageID)) );
		loginTable.close();
		return loginHTML;
	}
	
	/**
	 * Writes the response and closes the stream.
	 */
	public void writeResponse( HtmlMaker templateTable, HtmlMaker signupTable, SessionManager sesMgr,
		StringBuffer loginHTML, StringBuffer signupHTML, HttpServletResponse hres, int languageID ) throws IOException
		{
		// write page information to the empty template
		templateTable.setResponseOutput( hres );
		// Fills the page template in order: title, onload focus, menu, then the signup form, and
		// close writes it to the response.
		templateTable.writeString( pageTitle );
			
		WebPaths.writeOnloadFocus( templateTable, signupTable);
		
		// The menu depends on whether the session is logged in, which after a failed signup is the
		// state before the post.
		StringBuffer menuBuffer = NavigationMenu.getInstance().getMenuHtml(languageID, sesMgr.isLoggedIn(), 0);
		StringBuffer bodyBuffer = new StringBuffer(4096).
										append( menuBuffer.toString());
		
		templateTable.writeString( bodyBuffer.toString() );
		
		// write the signup form
		templateTable.writeString( signupHTML.toString() );
		
		// close the page - write it out to screen
		templateTable.close();
		}
	
	/**
	 * 	Renders password errors
	 *
	 *	@param	HtmlMaker	= passwordErrors template
	 *	@param	Booleans	= all error booleans
	 *	@return passwordErrors=StringBuff
	 */
		public static StringBuffer renderPasswordErrors( HtmlMaker passwordErrors, boolean messageFlag16, boolean messageFlag32, 
			boolean messageFlag64, boolean messageFlag128)
		{	
			// Collects the password-error block; doGet writes it into the signup form after the
			// username.
			StringBuffer sb = new StringBuffer();
			
			passwordErrors.setBufferOutput(sb);
			
			passwordErrors.doSwitchDecision( messageFlag16 ? "Error" : "None" );
			passwordErrors.doSwitchDecision( messageFlag32 ? "Error" : "None" );
			passwordErrors.doSwitchDecision( messageFlag64 ? "Error" : "None" );
			// The Error branch gets the notice snippet plus closing markup, and the None branch an
			// empty string, so each branch takes one value here.
			if ( messageFlag64 )
				passwordErrors.writeBuffer( ErrorSnippets.getSnippet( ErrorSnippets.PASSWORD_NOTICE ).append("</div></td></tr>") );
			else
				passwordErrors.writeString( "" );
			passwordErrors.doSwitchDecision( messageFlag128 ? "Error" : "None" );
			// As with the other numbers, 20 is written only on the Error branch of the last
			// switch.
			if ( messageFlag128 )
				passwordErrors.writeInt(20);
			passwordErrors.close();

			return sb;
		}


}
