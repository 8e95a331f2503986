package unnamed;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lorlelin.webTop.client.apps.portable.PortableApp;
import lorlelin.webTop.client.apps.portable.PortableLauncher;

public class InstallerFrame extends JFrame implements ActionListener, WindowListener {
    private JPanel contentPanel;
    private RoundedBorderPanel buttonPanel;
    private GridBagLayout layout;
    private CustomButton installButton;
    private LinkLabel learnMoreLink;
    private ChoiceBox choiceBox;

    /** The currently open instance of this class, or null. */
    private static InstallerFrame instance = null;

    /** Set up singleton libraries */
    private static void initLibraries(){
        ApplicationHost.initApplication();
        UiTheme.refresh();
        UiStrings.initialize();
        Icons.initialize();
        URLManager.loadAll();
    }

    /**
     * Creates an instance of the installer application
     */
    public InstallerFrame(){

        /** Setup Frame general variables */
        setTitle( UiStrings.getString( UiStrings.usbInstallerFrameTitle ).toString() );
        setIconImage( UiTheme.getAppIcon() );
        addWindowListener( this );

        // The message panel must be built first, because the content panel adds buttonPanel and
        // the default button must already exist.
        buildMessagePanel();

        /** The contentPane encapsulates all the window contents */
        buildContentPanel();

        /** Specify the default button for this frame e.g. embedded in contentPanel. */
        getRootPane().setDefaultButton( installButton );

        /** Display Frame and give focus to the default button */
        pack();
        UiStyles.centerWindow( this );
        setResizable( false );
        show();
        // Focus is requested after the frame is shown, since a component can only take focus once
        // it is displayable.
        installButton.requestFocusInWindow();
        installButton.requestFocus();
    }

    /**
     * Builds the main panel with the overview text, the learn-more link,
     * the install section and the reminder choice.
     */
    private void buildMessagePanel(){

        /** Set layout manager properties on this Panel */
        layout = new GridBagLayout();
        // buttonPanel and layout are fields because the sub-builders add to them. So
        // buildInstallPanel and buildChoicePanel must run after this point.
        buttonPanel = new RoundedBorderPanel( layout, 20 );

        // The background image differs depending on the alliance 
        if( UiTheme.getAlliance().equals( "APUSB" ) )
           buttonPanel.setBackgroundImage( Icons.APUSB_BACKGROUND, 8 );
        else 
            buttonPanel.setBackgroundImage( Icons.DEFAULT_BACKGROUND, 8 );
        

        buttonPanel.setOpaque( false );

        /** Controls overview section of the Panels.*/
        learnMoreLink = new LinkLabel( new ResolvedName(UiStrings.usbInstallerFrameLearnMore),
                                       new ResolvedName(URLManager.getUrlForCurrentAlliance("URL_MIONET_USB_INSTALL_LEARN_MORE")),
                                       buttonPanel );
        AntialiasedLabel serverName = new AntialiasedLabel( UiStrings.usbInstallerFrameBlurb, UiTheme.fontSlot13 );

        buttonPanel.add( learnMoreLink );
        buttonPanel.add( serverName );

        // Grid rows run from top to bottom: blurb at 1, install section at 2, link at 3, reminder
        // choice at 4.
        layout.setConstraints( learnMoreLink, new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ));
        layout.setConstraints( serverName   , new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 85, 10, 10, 10 ), 0, 0 ));

        /** Build the install section and the reminder choice. */
        buildInstallPanel();
        buildChoicePanel();
    }

    /**
     * Dropdown of reminder options.
     *
     */
    private void buildChoicePanel(){
        FlowLayout choicePanelLayout = new FlowLayout( FlowLayout.LEFT, 5, 0 );
        JPanel choicePanel = new JPanel( choicePanelLayout );

        /** Create a drop down list of reminder choices. */
        String[] values = new String[]{ UiStrings.getString( UiStrings.usbInstallerFrameReminder0 ).toString(),
                                        UiStrings.getString( UiStrings.usbInstallerFrameReminder1 ).toString(),
                                        UiStrings.getString( UiStrings.usbInstallerFrameReminder2 ).toString() };
        AntialiasedLabel description = new AntialiasedLabel( UiStrings.usbInstallerFrameReminderLabel, UiTheme.fontSlot7 );


        // The order of values must match the selection numbers in scheduleReminder: 0 is one hour,
        // 1 is one day, 2 is no reminder.
        choiceBox = new ChoiceBox( values, UiTheme.fontSlot7 );
        choiceBox.addActionListener( this );

        choicePanel.add( description );
        choicePanel.add( choiceBox );
        buttonPanel.add( choicePanel );
        layout.setConstraints( choicePanel, new GridBagConstraints( 0, 4, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ));
    }

    /**
     * Builds the install section of the installer panel.
     *
     */
    private void buildInstallPanel(){
        /** Install Message content. */
        GridBagLayout p0Layout = new GridBagLayout();
        JPanel installWrapperPanel = new JPanel( p0Layout );
        installWrapperPanel.setOpaque( false );

        AntialiasedLabel installMessage = new AntialiasedLabel( UiStrings.usbInstallerFrameInstallBlurb,
                                                                UiTheme.fontSlot6, SwingConstants.LEFT );
        installButton = new CustomButton( UiStrings.usbInstallerFrameInstallButton, UiTheme.fontSlot13, Icons.INSTALL_ICON );
        installButton.addActionListener( this );

        installWrapperPanel.add( installMessage );
        installWrapperPanel.add( installButton );

        p0Layout.setConstraints( installMessage, new GridBagConstraints( 0, 0, 1, 1, 100, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ));
        p0Layout.setConstraints( installButton,  new GridBagConstraints( 0, 1, 1, 1, 100, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 15, 0, 0, 5 ), 0, 0 ));

        buttonPanel.add( installWrapperPanel );
        layout.setConstraints( installWrapperPanel, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 10 ), 0, 0 ));
    }

    /**
     * Responsible for assembling the guts of this frame.
     *
     */
    private void buildContentPanel(){
        /** GUI Panels and Frames */
        GridBagLayout contentPaneLayout = new GridBagLayout();
        contentPanel = new JPanel( contentPaneLayout );
        contentPanel.setBackground( UiTheme.paletteColor( UiTheme.paletteSlot53 ) );
        contentPanel.add( buttonPanel );
        contentPaneLayout.setConstraints( buttonPanel, new GridConstraints( 0, 0, 1, 1, 100, 100, new Insets( 5, 5, 5, 5 ), 10, GridBagConstraints.BOTH ));
        setContentPane( contentPanel );
    }

    /**
     * Handles events coming from this frame's subcomponents.
     */
    public void actionPerformed( ActionEvent e ) {
        /** Install pressed: start the installer and close this window */
        if( e.getSource() == installButton ){
            PortableLauncher.startInstallerOnSeparateThread();
            closeWindow();
        }
    }

    /**
     * Schedules the launcher to start again after the selected reminder delay,
     * using the "at" command.
     */
    private void scheduleReminder( int selection ){
        /** Command is of the type
         <p/>
         "at HH:mm:ss /interactive /next:DD <absolute_file_location>"
         */
        String time = "";
        String date = "";
        String sep = Character.toString(File.separatorChar);
        String launcherPath = PortableLauncher.workingDirectory + sep + "Launcher.exe";
        GregorianCalendar now = new GregorianCalendar();

        // Any other selection, such as -1 when nothing is selected, falls through and schedules
        // for the current time.
        switch( selection ){
            case 0:
                now.add( Calendar.HOUR, 1 );
                break;
            case 1:
                now.add( Calendar.DAY_OF_MONTH, 1 );
                break;
            case 2:
                return;
        }

        Date futureDateTime = now.getTime();

        // The "at" command takes a time of day and a day of month only, so a reminder one day
        // ahead that lands in the next month is given just its day number.
        SimpleDateFormat formatter = new SimpleDateFormat ( "HH:mm:ss" );
        time = formatter.format( futureDateTime );
        formatter = new SimpleDateFormat ( "dd" );
        date = formatter.format( futureDateTime );

        String command = "at " + time + " /interactive /next:" + date + " " + launcherPath;

        try{
            Process task = Runtime.getRuntime().exec( command );
            InputStreamReader inputReader = new InputStreamReader( task.getInputStream() );
            BufferedReader br = new BufferedReader( inputReader );

            /** Expected response is of the form
             <p/>
             "Added a new job with job ID = X"
             */
            String line = br.readLine();
            // The job ID is taken as the text after the last space in the first output line. Empty
            // output makes this throw a NullPointerException, and a non-numeric last word makes it
            // throw a NumberFormatException; both are caught below.
            int taskID = Integer.parseInt(line.substring(line.lastIndexOf( ' ' ) + 1 ) );

            /** Removed all previous schedulings of this launcher. */
            removeScheduledTasks( taskID );
        }catch( IOException e ){ e.printStackTrace(); }
        catch( NumberFormatException e ){ e.printStackTrace(); }
        catch( NullPointerException e ){ e.printStackTrace(); }
    }

    /**
     * Delete All Launcher starting tasks less than the specified id.
     *
     * @param id taskID id present in scheduled task.
     */
    private void removeScheduledTasks( int id ){
        // Every lower job ID from 1 up is checked, so older launcher reminders are removed while
        // the new one stays.
        for( int i = 1; i < id; i++ )
            deleteTask( Integer.toString( i ) );
    }

    /**
     * Remove specified task but only if it executes the Launcher.exe
     *
     * @param taskID
     */
    private void deleteTask( String taskID ){
        String verifyCommand = "at " + taskID;
        String deleteCommand = "at " + taskID + " /delete";

        try{
            Process info = Runtime.getRuntime().exec( verifyCommand );

            // Only jobs whose listing ends with Launcher.exe are deleted, so other scheduled jobs
            // are left in place.
            if( containsLauncher( info ) )
                Runtime.getRuntime().exec( deleteCommand );
        }catch( IOException e ){ e.printStackTrace(); }
    }

    /**
     * Inspects for the existence of "Launcher.exe"
     *
     * @return true if found
     */
    private boolean containsLauncher( Process info ) throws IOException{
        boolean found = false;

        InputStreamReader inputReader = new InputStreamReader( info.getInputStream() );
        BufferedReader br = new BufferedReader( inputReader );

        /** Expected response is of the form
         <p/>
         "Launcher.exe"
         */
        for( String row = br.readLine(); row != null; row = br.readLine() )
            if( row.toUpperCase().endsWith( "LAUNCHER.EXE" ) )
                found = true;
        return found;
    }

    /**
     * Specifies close-down action of applications installer frame.
     *
     * @param event
     */
    public void windowClosing( WindowEvent event ){
        // The reminder is scheduled only when the window is closed from the title bar. The install
        // path closes without scheduling one.
        int selection = choiceBox.getSelectedIndex();
        scheduleReminder( selection );
        closeWindow();
    }

    /** Unused methods */
    public void windowClosed( WindowEvent event ){}

    public void windowActivated( WindowEvent event ){}

    public void windowDeactivated( WindowEvent event ){}

    public void windowDeiconified( WindowEvent event ){}

    public void windowIconified( WindowEvent event ){}

    public void windowOpened( WindowEvent event ){}

    public boolean isOpen(){
        return instance != null;
    }

    public static void showWindow(){
        // An open frame is shown again rather than a second one being built.
        if( instance != null ){
            instance.show();
            return;
        }

        instance = new InstallerFrame();
        PortableApp.markWindowOpened();
    }

    /**
     * Closes this window, clears the open instance and notifies the portable app.
     */
    private void closeWindow(){
        dispose();
        // Clearing instance lets the next showWindow build a fresh frame.
        instance = null;
        PortableApp.markWindowClosed( true );
    }

    /** MAIN -------------------------------------------------------------------------------------------------------- */
    public static void main( String[] args ){
        // Set up as the portable client (its settings, theme, strings, icons and URLs), which the
        // installer is part of; initLibraries is not called on this path.
        if( !PortableApp.doBasicInitialization() )
            System.exit( 0 );
        showWindow();
    }
}
