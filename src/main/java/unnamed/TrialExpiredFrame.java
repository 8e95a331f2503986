/*
 * Shows a promotional window in one of two modes, trial or expired, whose texts, images and
 * buttons also vary with the current alliance code. The constructor sets the mode and the alliance
 * flags first. It then builds the content pane, the info panel (which builds the HTML info text)
 * and the button row, in that order, because each later step adds to panels that an earlier step
 * created. A button press stores the "don't show again" choice in user preferences, except under
 * the pp3 alliance, and then disposes the frame. The pricing button also opens a pricing URL that
 * carries the encrypted user id. Closing the window sets RESULT_CANCEL, which getResult reports.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import lorlelin.webTop.client.apps.TheApp;

public class TrialExpiredFrame extends JFrame 
	implements ActionListener, WindowListener
{
	
	/**
	 * Mode values passed to the constructor. Every mode test in this class checks for one of these
	 * two values, and any value other than TYPE_TRIAL takes the expired branches for headers,
	 * blurbs, text and buttons.
	 */
	public final static int TYPE_TRIAL = 0;
	public final static int TYPE_EXPIRED = 1;
	
	/**
	 * Result codes for getResult. result starts as RESULT_CANCEL.
	 */
	public final static int RESULT_CANCEL = 0;
	public final static int RESULT_OK = 1;
	public final static int RESULT_OTHER = 2;
	
	private JPanel rootPanel;
	private RoundedBorderPanel bodyPanel;
	private GridBagLayout bodyLayout;

	private AntialiasedLabel headerLabel;
	
	private JPanel infoPanel;
	private JPanel textPanel;
	private GridBagLayout infoLayout;
	private GridBagLayout textLayout;
	
	private JPanel buttonPanel;
	private CustomButton pricingButton;
	private CustomButton primaryButton;
	
	private int mode;
	private int result;
	
	/**
	 * Stays null under the pp3 alliance, because buildInfoPanel creates it only for other
	 * alliances. actionPerformed reads it only behind the same !pp3Alliance test.
	 */
	private HtmlCheckBox showAgainCheckBox;

	/**
	 * Both flags are computed once in the constructor, before any build method runs, because the
	 * builders read them to choose strings and images.
	 */
	private boolean officeAlliance;
    private boolean pp3Alliance;

	private HtmlTextPane infoText;

	public TrialExpiredFrame( int modeType )
	{
		super( UiStrings.getString( UiStrings.wdPremiumFeaturesFrameFrameTitle ).toString());
		setIconImage( UiTheme.getAppIcon() );

        // These flags must be assigned before the build calls below, since buildInfoPanel,
        // buildInfoText and buildButtons all branch on them.
        this.officeAlliance = TheApp.getAlliance().equals("AWDMBOFFICE");
        this.pp3Alliance = TheApp.getAlliance().equals("AWDPP3");
		mode = modeType;
		
		result = RESULT_CANCEL;
		
		// build components
		buildContentPane();
		// buildContentPane must run first because it creates bodyPanel. buildInfoPanel then
		// creates infoPanel and infoLayout, which buildInfoText fills before the scroll pane goes
		// into bodyPanel.
		buildInfoPanel();
		buildButtons();
		
		// The close box does nothing by itself, so every close goes through windowClosing, which
		// sets the result and disposes the frame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener( this );

		// pack fixes the frame's size from its contents before the frame is centred and made
		// non-resizable.
		pack();
		UiStyles.centerWindow( this );
		setResizable( false );
		// Constructing the frame also makes it visible, so callers only create it and later poll
		// isDisplayable or getResult.
		show();
	}
	
	private void buildContentPane()
	{
		bodyLayout = new GridBagLayout();
		bodyPanel = new RoundedBorderPanel( bodyLayout, 20 );
		// This checks the alliance directly rather than through the flags, and it picks the
		// alliance background for either special alliance and the common background otherwise.
		if(TheApp.getAlliance().equals("AWDMBOFFICE") || TheApp.getAlliance().equals("AWDPP3")){
			bodyPanel.setBackgroundImage(Icons.allianceFrameBackground,8);
				}
		else{
			bodyPanel.setBackgroundImage(Icons.frameBackground,8);
				}
		bodyPanel.setOpaque(false);

		// The header title depends on the mode. In trial mode the pp3 alliance has its own string;
		// in expired mode every alliance shares one string.
		if( mode == TYPE_TRIAL )
	
		{
            if (TheApp.getAlliance().equals("AWDPP3")){
                // Two HTML non-breaking spaces indent the title inside the label.
                headerLabel = new AntialiasedLabel( 
                    new ResolvedName("&nbsp;&nbsp;" + UiStrings.getString(UiStrings.wdPp3PremiumFeaturesFrameUnderlineTitleTrial)), 
                    UiTheme.fontSlot32, 4, UiTheme.paletteSlot38 );
            } else {
                headerLabel = new AntialiasedLabel( 
                    new ResolvedName("&nbsp;&nbsp;" + UiStrings.getString(UiStrings.wdPremiumFeaturesFrameUnderlineTitleTrial)), 
                    UiTheme.fontSlot32, 4, UiTheme.paletteSlot38 );
            }
		}
		else
		{
			headerLabel = new AntialiasedLabel( 
				new ResolvedName("&nbsp;&nbsp;" + UiStrings.getString(UiStrings.wdPremiumFeaturesFrameUnderlineTitleLimited)), 
				UiTheme.fontSlot32, 4, UiTheme.paletteSlot38 );
		}
		headerLabel.setAntialias(true);
		headerLabel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 5) );
		// This call replaces the empty border set just before it, so the label ends up with only a
		// 2-pixel bottom line in palette slot 38.
		headerLabel.setBorder( BorderFactory.createMatteBorder( 0, 0, 2, 0, 
            UiTheme.paletteColor(UiTheme.paletteSlot38) ) );
		// The maximum and minimum sizes are pinned to the preferred size so the layout neither
		// stretches nor squeezes the header.
		headerLabel.setMaximumSize( headerLabel.getPreferredSize() );
		headerLabel.setMinimumSize( headerLabel.getPreferredSize() );

		bodyPanel.add( headerLabel );
		// The header, the info scroll pane and the button panel are placed in bodyPanel with
		// GridConstraints starting 0,0, then 0,1, then 0,2.
		bodyLayout.setConstraints( 
			headerLabel, 
			new GridConstraints( 0, 0, 1, 1, 
				0, 0,
				new Insets(20,0,0,20), 12, 0 ) );
		
		GridBagLayout layout = new GridBagLayout();
		// rootPanel wraps the rounded bodyPanel with insets of 5 on every side over the palette
		// slot 53 colour. It becomes the frame's content pane.
		rootPanel = new JPanel( layout );
		rootPanel.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot53 ) );
		
		rootPanel.add( bodyPanel );
		layout.setConstraints( bodyPanel, 
			new GridConstraints( 0,0,1,1,
				100, 100,
				new Insets( 5,5,5,5),
				10,
				1 ) );
				
		this.setContentPane( rootPanel );
	}
	
	/**
	 * Loads the HTML template for the info text. The URL_PREMIUM_FEATURES entry has
	 * %%ISO_LOCALE_CODE%% replaced by the current language code and is then fetched through
	 * TheApp.getResource. Returns null if reading throws an IOException.
	 */
	private String loadPremiumFeatures()
	{
		URL url;
		BufferedReader reader;
		String content = null;
		char[] buffer;
		int readCount;
		StringBuffer sb;
		int BUFFER_LENGTH = 1024;

		url = TheApp.getResource( 
			URLManager.substituteInUrl( 
				"URL_PREMIUM_FEATURES", 
				"%%ISO_LOCALE_CODE%%", 
				UiTheme.getLanguageCode() ) );

		try
        {
			// The cast requires url.getContent() to return an InputStream. The bytes are decoded
			// as UTF-8 whatever the server declares.
			reader = new BufferedReader(new InputStreamReader((InputStream) 
				url.getContent(), "UTF-8"));
			buffer = new char[BUFFER_LENGTH];
			sb = new StringBuffer();

			// read returns -1 only at end of stream, so a read of 0 characters keeps the loop
			// going. Each chunk of up to 1024 chars is appended as it arrives.
			while((readCount = reader.read(buffer, 0, BUFFER_LENGTH)) > -1)
			{
				sb.append(buffer, 0, readCount);
			}
			content = sb.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }		
		return content;
	}

	/**
	 * Builds the HTML pane from the loaded template. Five placeholders are filled: PRODUCT_NAME,
	 * IMAGE_NAS, TRIAL_OR_EXPIRED_BASIC, IMAGE_COMPUTER and TRIAL_OR_EXPIRED_PREMIUM. The product
	 * name and NAS image depend on the alliance, and the two status cells depend on the mode. Must
	 * be called after infoPanel and infoLayout exist.
	 */
	private void buildInfoText()
	{
		String freeTrialOrExpiredBasic;
		String freeTrialOrExpiredPremium;
		StringBuffer basicFreeSb;
		String productName;
		String productNameStr;
		String premiumImageName;
		
		textLayout = new GridBagLayout();
		textPanel = new JPanel( textLayout );
		textPanel.setOpaque( false );
		
		infoText = new HtmlTextPane( );
		
		// build free/basic column
		if (mode==TYPE_TRIAL){
			if (officeAlliance) {
				basicFreeSb = new StringBuffer()
					.append("<IMG src='").append(Icons.getImageUrl(Icons.includedImage).toString()).append("'>");
				freeTrialOrExpiredBasic = basicFreeSb.toString();
				freeTrialOrExpiredPremium = UiStrings.getString(
					UiStrings.wdPremiumFeaturesFrameFreeTrial).toString();
			} else if(pp3Alliance) {
			    freeTrialOrExpiredBasic = 
			        UiStrings.getString( UiStrings.wdPremiumFeaturesFrameIncluded ).toString();
                freeTrialOrExpiredPremium = 
			        UiStrings.getString( UiStrings.wdPremiumFeaturesFrameFreeTrial ).toString();
			} else {
				basicFreeSb = new StringBuffer()
					.append("<IMG src='").append(Icons.getImageUrl(Icons.includedImage).toString()).append("'>");
				freeTrialOrExpiredBasic = basicFreeSb.toString();
				freeTrialOrExpiredPremium = UiStrings.getString(
					UiStrings.wdPremiumFeaturesFrameFreeTrial).toString();
			}
		}
		else
		{
			if (officeAlliance) {
				basicFreeSb = new StringBuffer()
					.append("<IMG src='").append(Icons.getImageUrl(Icons.includedImage).toString()).append("'>");
				freeTrialOrExpiredBasic = basicFreeSb.toString();
				freeTrialOrExpiredPremium = UiStrings.getString(
					UiStrings.wdPremiumFeaturesFrameTrialExpired).toString();
			} else if(pp3Alliance) {
			    freeTrialOrExpiredBasic = 
			        UiStrings.getString( UiStrings.wdPremiumFeaturesFrameIncluded ).toString();
                freeTrialOrExpiredPremium = 
			        UiStrings.getString( UiStrings.wdPremiumFeaturesFrameTrialExpired ).toString();
			} else {
				basicFreeSb = new StringBuffer()
					.append("<IMG src='").append(Icons.getImageUrl(Icons.includedImage).toString()).append("'>");
				freeTrialOrExpiredBasic = basicFreeSb.toString();
				freeTrialOrExpiredPremium = UiStrings.getString(
					UiStrings.wdPremiumFeaturesFrameTrialExpired).toString();
			}
		}
		
		String s = null;
		if ( officeAlliance ) {
            productName = 
                UiStrings.getString( UiStrings.wdMbPremiumFeaturesProductName ).toString();
            premiumImageName = 
                Icons.getImageUrl( Icons.nasImageOffice ).toString();
            // Each alliance branch passes the same five placeholder names, so a template only
            // needs those tokens whatever alliance is active.
            s = UiStrings.formatString( loadPremiumFeatures(),
                    "PRODUCT_NAME", productName,
                    "IMAGE_NAS", premiumImageName,
		            "TRIAL_OR_EXPIRED_BASIC", freeTrialOrExpiredBasic,
		            "IMAGE_COMPUTER", Icons.getImageUrl(Icons.computerImage).toString(),
		            "TRIAL_OR_EXPIRED_PREMIUM", freeTrialOrExpiredPremium
		            ).toString();
        } else if (pp3Alliance) {
            productName = 
                UiStrings.getString( UiStrings.wdPp3PremiumFeaturesProductName ).toString();
            premiumImageName = 
                Icons.getImageUrl( Icons.nasImagePp3 ).toString();
            s = UiStrings.formatString( loadPremiumFeatures(),
                    "PRODUCT_NAME", productName,
                    "IMAGE_NAS", premiumImageName,
		            "TRIAL_OR_EXPIRED_BASIC", freeTrialOrExpiredBasic,
		            "IMAGE_COMPUTER", Icons.getImageUrl(Icons.computerImage).toString(),
		            "TRIAL_OR_EXPIRED_PREMIUM", freeTrialOrExpiredPremium
            ).toString();
        } else {
            productName = 
                UiStrings.getString( UiStrings.wdPremiumFeaturesProductName ).toString();
            premiumImageName = 
                Icons.getImageUrl( Icons.nasImage ).toString();
            s = UiStrings.formatString( loadPremiumFeatures(),
                    "PRODUCT_NAME", productName, 
                    "IMAGE_NAS", premiumImageName, 

		            "TRIAL_OR_EXPIRED_BASIC", freeTrialOrExpiredBasic,
		            "IMAGE_COMPUTER", Icons.getImageUrl(Icons.computerImage).toString(),
		            "TRIAL_OR_EXPIRED_PREMIUM", freeTrialOrExpiredPremium
            ).toString();
        }
		// Removes every CRLF together with the spaces after it, so template indentation does not
		// become whitespace in the pane. For example "<td>\r\n    <b>" becomes "<td><b>". A lone
		// \n is left untouched.
		productNameStr = s.replaceAll("\r\n[ ]*", "");

		

		infoText.setText( productNameStr );
		infoText.setOpaque( false );
		// The pane is display-only, with a transparent background and a 1-pixel black line border.
		infoText.setEditable( false );
		infoText.setBorder( BorderFactory.createLineBorder( Color.black, 1 ) );
		
		textPanel.add( infoText );
		textLayout.setConstraints( infoText,
			new GridConstraints( 0,0,1,1,
				100, 100,
				new Insets( 10,0,0,0),
				10,
				0 ) );		
			
		// This adds into infoPanel, so buildInfoPanel must have created infoPanel and infoLayout
		// first. Its constraints start 0,1, while the blurb uses 0,0, the backup label 0,2 and the
		// checkbox 0,3.
		infoPanel.add( textPanel );
		infoLayout.setConstraints( textPanel, 
			new GridConstraints( 0,1,1,1,
				100, 100,
				new Insets(0,0,10,0),
				18,
				1 ) );

	}
	
	/**
	 * Builds the scrollable middle section: a blurb chosen by mode and alliance, the HTML info
	 * text, an optional backup-credentials label and an optional "don't show again" checkbox. The
	 * scroll pane then goes into bodyPanel.
	 */
	private void buildInfoPanel()
	{
		infoLayout = new GridBagLayout();
		infoPanel = new JPanel( infoLayout );
		infoPanel.setOpaque( false );
		AntialiasedLabel blurbLabel;
		AntialiasedLabel authLabel;

		// Any non-zero ShowBackupAuthInfo setting shows the credentials label, and a missing
		// setting counts as 1 (shown). The two special alliances switch it off regardless of the
		// setting.
		boolean showBackupAuthInfo =
			SettingsHolder.getInstance().getIntValue( "ShowBackupAuthInfo", 1 ) != 0;


		if (officeAlliance || pp3Alliance){
			showBackupAuthInfo=false;			
		}
		
		ResolvedName backupInfoStr;
		Person curPerson;
		String domainPrefix, computerAndUser, password;
		
		// labels for top of panel
		if( mode == TYPE_TRIAL )
		{

            if (officeAlliance)
            {
                blurbLabel = new AntialiasedLabel( 
                    UiStrings.wdMbPremiumFeaturesFrameBlurbTrial, 
                    UiTheme.fontSlot30, JLabel.LEFT );
            } else if (pp3Alliance) {
                blurbLabel = new AntialiasedLabel( 
                    UiStrings.wdPp3PremiumFeaturesFrameBlurbTrial, 
                    UiTheme.fontSlot30, JLabel.LEFT );
            }
            else
            {
                blurbLabel = new AntialiasedLabel( 
                    UiStrings.wdPremiumFeaturesFrameBlurbTrial, 
                    UiTheme.fontSlot30, JLabel.LEFT );
            }
		}
		else
		{

            if (officeAlliance){

                blurbLabel = new AntialiasedLabel( 
                    UiStrings.wdMbPremiumFeaturesFrameBlurbLimited, 
                    UiTheme.fontSlot30, JLabel.LEFT );

            } else if(pp3Alliance)
            {
                blurbLabel = new AntialiasedLabel( 
                UiStrings.wdPp3PremiumFeaturesFrameBlurbLimited, 
                UiTheme.fontSlot30, JLabel.LEFT );
            
            }
            else
            {
                blurbLabel = new AntialiasedLabel( 
                    UiStrings.wdPremiumFeaturesFrameBlurbLimited, 
                    UiTheme.fontSlot30, JLabel.LEFT );
            }
		}
		
		// authLabel stays null unless the flag is set. It is added below only under the same flag,
		// so it is never added while null.
		authLabel = null;
		if (showBackupAuthInfo){

			curPerson = DeviceManager.getCurrentUser();
			domainPrefix = SmbCredentials.getDomainPrefix( curPerson );
			// The displayed user name is the domain prefix joined directly to the share name. It
			// is shown with the password in one compact message.
			computerAndUser = ( domainPrefix
				+ SmbCredentials.getShareNameForItem( curPerson ) );
			password = SmbCredentials.getPassword( curPerson );
			
			backupInfoStr = new ResolvedName( UiStrings.getFormattedString( 
				UiStrings.homeframeEmcBackupInformationCompactMessage, 
				"USERNAME", computerAndUser, "PASSWORD", password ).toString() );
			
			authLabel = new AntialiasedLabel( backupInfoStr, UiTheme.fontSlot30 );
			

		}
		
		// add info blurb at top
		infoPanel.add( blurbLabel );
		infoLayout.setConstraints( blurbLabel, 
			new GridConstraints( 0, 0, 1, 1,
				0, 0,
				new Insets( 10, 5, 10, 0 ), 18, 
				0 ) );

		
		
		if (showBackupAuthInfo){
			infoPanel.add( authLabel );
			infoLayout.setConstraints( authLabel, 
				new GridConstraints( 0, 2, 1, 1,
					0, 0,
					new Insets( 10, 5, 10, 0 ), 18, 
					0 ) );
		}
		

        // The pp3 alliance gets no checkbox, so showAgainCheckBox stays null for it.
        if (!pp3Alliance){
        	showAgainCheckBox = new HtmlCheckBox( 
        		UiStrings.dontShowMessageAgain, UiTheme.fontSlot4, false );
        	showAgainCheckBox.addActionListener( this );
        	infoPanel.add( showAgainCheckBox );
        	infoLayout.setConstraints( showAgainCheckBox,			
        		new GridConstraints( 0, 3, 1, 1,
        			0, 0,
        			new Insets( 0, 10, 0, 10 ), 18, 
        			0 ) );
        }
 		
		
		// Must follow the creation of infoPanel above, because buildInfoText adds its text panel
		// into infoPanel.
		buildInfoText( );
		// Scrolling is vertical only. Text wider than the viewport is not scrolled horizontally.
		JScrollPane infoScrollPane = new JScrollPane( 
			infoPanel, 
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		infoScrollPane.setBorder( null );
		infoScrollPane.setOpaque( false );
		infoScrollPane.getViewport().setBackground( 
			UiTheme.paletteColor( UiTheme.paletteSlot42 ) );
		
		bodyPanel.add( infoScrollPane );
		bodyLayout.setConstraints( 
			infoScrollPane,
			new GridConstraints( 0, 1, 1, 1,
				100, 100,
				new Insets( 20, 5, 5, 5 ), 13, 
				1 ) );
		
	}
	
	/**
	 * Builds the right-aligned button row. The continue button label has an office variant in
	 * trial mode and a pp3 variant in expired mode, and the upgrade label depends on the mode
	 * only.
	 */
	private void buildButtons()
	{
		RawName continueButtonName;
		FlowLayout layout = new FlowLayout( FlowLayout.RIGHT, 5, 0 );
	
		buttonPanel = new JPanel( layout );
		buttonPanel.setOpaque( false );
		if( mode == TYPE_TRIAL )
		{
			if (officeAlliance){
				continueButtonName = UiStrings.wdMbPremiumFeaturesFrameButtonContinueTrial;
			} else {
				continueButtonName = 
                    UiStrings.wdPremiumFeaturesFrameButtonContinueTrial;
			}
			pricingButton = new CustomButton( 
				UiStrings.wdPremiumFeaturesFrameButtonUpgradeTrial, 
				UiTheme.fontSlot4, Icons.upgradeButtonIcon );
			primaryButton =new CustomButton( continueButtonName, 
				UiTheme.fontSlot4, Icons.continueButtonIcon );
		}
		else
		{
			pricingButton = new CustomButton( 
				UiStrings.wdPremiumFeaturesFrameButtonUpgradeLimited, 
				UiTheme.fontSlot4, Icons.upgradeButtonIcon );

            if (pp3Alliance) {
                primaryButton =new CustomButton( 
                    UiStrings.wdPp3PremiumFeaturesFrameButtonContinueLimited, 
                    UiTheme.fontSlot4, Icons.continueButtonIcon );
            }
            else {
                primaryButton =new CustomButton( 
                    UiStrings.wdPremiumFeaturesFrameButtonContinueLimited, 
                    UiTheme.fontSlot4, Icons.continueButtonIcon );
            }
		}
		
		// Listeners are attached to both buttons even when the pricing button is not added to the
		// panel.
		pricingButton.addActionListener( this );
		primaryButton.addActionListener( this );
		
		// The primary button is added first, so FlowLayout places it to the left of the pricing
		// button.
		buttonPanel.add( primaryButton );
		// The pricing button is left out only for the office alliance in trial mode, where the row
		// holds just the continue button.
		if(mode == TYPE_EXPIRED || !officeAlliance){
		buttonPanel.add( pricingButton );
                }
		bodyPanel.add( buttonPanel );
		bodyLayout.setConstraints( 
			buttonPanel, 
			new GridConstraints( 
				0, 2, 1, 1,
				100, 0,
				new Insets( 0, 5, 15, 5), 13, 
				0 ) );
	}
	
	/**
	 * Returns the result code. It starts as RESULT_CANCEL, and windowClosing sets it to that same
	 * value.
	 */
	public int getResult()
	{
		return result;
	}

	/**
	 * Either button stores the checkbox state under one of the two hide keys chosen by the mode,
	 * but only when the checkbox exists (not under pp3). It then disposes the frame.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == primaryButton)
		{
		    if (!pp3Alliance){
			if( mode == TYPE_TRIAL )
				UserPreferences.getInstance().setBoolean(
					UserPreferences.HIDE_WDNAS_BONUS_FEATURES_FRAME_TRIAL.getValue(),
					showAgainCheckBox.isSelected(), true );
			else
				UserPreferences.getInstance().setBoolean(
					UserPreferences.HIDE_WDNAS_BONUS_FEATURES_FRAME_LIMITED.getValue(),
					showAgainCheckBox.isSelected(), true );
		    }
			dispose();
		}
		else if( e.getSource() == pricingButton )
		{
		    if (!pp3Alliance){		
			if( mode == TYPE_EXPIRED )
				UserPreferences.getInstance().setBoolean(
					UserPreferences.HIDE_WDNAS_BONUS_FEATURES_FRAME_TRIAL.getValue(),
					showAgainCheckBox.isSelected(), true );
			else
				UserPreferences.getInstance().setBoolean(
					UserPreferences.HIDE_WDNAS_BONUS_FEATURES_FRAME_LIMITED.getValue(),
					showAgainCheckBox.isSelected(), true );
			}
			
			// The user id is encrypted as an int and hex-encoded, then substituted for
			// %%encryptedUserItemID%% in the URL_PRICING_GENERAL entry before the app user opens
			// it.
			String encryptedUserId = PropertyFile.toHex( 
				PropertyFile.encryptInt( DeviceManager.getUserId() ) );
			TheApp.getTheAppUser().openURL( 
				URLManager.substituteInUrl( 
					"URL_PRICING_GENERAL", 
					"%%encryptedUserItemID%%", encryptedUserId ), true );
			dispose();
		}
	}

	public void windowActivated( WindowEvent e )
	{
	}

	public void windowClosed( WindowEvent e )
	{
	}

	/**
	 * Because the default close operation does nothing, this is the only path by which the close
	 * box closes the frame.
	 */
	public void windowClosing( WindowEvent e )
	{
		result = RESULT_CANCEL;
		dispose();
	}

	public void windowDeactivated( WindowEvent e )
	{
	}

	public void windowDeiconified( WindowEvent e )
	{
	}

	public void windowIconified( WindowEvent e )
	{
	}

	public void windowOpened( WindowEvent e )
	{
	}

	/**
	 * Stand-alone harness: it initialises the host, opens the expired-mode frame and checks once a
	 * second until dispose makes the frame undisplayable.
	 */
	public static void main( String[] args )
	{
		ApplicationHost.initApplication();
		
		TrialExpiredFrame frame = new TrialExpiredFrame( TYPE_EXPIRED );
		while( frame.isDisplayable() )
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
	}
}
