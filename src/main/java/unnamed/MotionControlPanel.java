/*
 * An AWT container of pan, tilt and zoom buttons that shows only the controls for motions marked
 * supported and turns each click into a motion event for registered PositionListeners. Button
 * names set in the constructor are the dispatch keys: actionPerformed reads the name and calls
 * fireMotion with that button's type code and the step size. Nothing is shown until
 * setSupportedMotions sets the flags and rebuilds the layout.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Buttons for panning, tilting and zooming a remote camera.
 */
public class MotionControlPanel extends Container implements ActionListener
{
    public static final String PAN_NEG = "PanNeg";
    public static final String PAN_POS = "PanPos";

    public static final String TILT_NEG = "TiltNeg";
    public static final String TILT_POS = "TiltPos";
    
    public static final String ZOOM_NEG = "ZoomNeg";
    public static final String ZOOM_POS = "ZoomPos";
    
    public Button panLeftButton;
    public Button panRightButton;

    public Button tiltUpButton;
    public Button tiltDownButton;
    
    public Button zoomInButton;
    public Button zoomOutButton;

    public Panel motionPanel;
    
    private boolean panSupported = false;
    private boolean tiltSupported = false;
    private boolean zoomSupported = false;

    /**
     * Sent as the delta of every motion; nothing in this class changes it, so it stays 100.
     */
    private int stepSize = 100;
    
    /**
     * Starts with room for 10 listeners and grows by 10; duplicates are kept and each copy is
     * notified.
     */
    private Vector motionListeners = new Vector( 10, 10 );
  

    public MotionControlPanel()
    {
        panLeftButton = new Button( "<" );
        panRightButton = new Button( ">" );

        tiltUpButton = new Button( "/\\" );
        tiltDownButton = new Button( "\\/" );
        
        zoomInButton = new Button( "In" );
        zoomOutButton = new Button( "Out" );

        panLeftButton.setName( PAN_NEG );
        panRightButton.setName( PAN_POS );
        
        tiltUpButton.setName( TILT_NEG );
        tiltDownButton.setName( TILT_POS );

        zoomInButton.setName( ZOOM_NEG );
        zoomOutButton.setName( ZOOM_POS );

        motionPanel = new Panel();

        // The tilt buttons share one panel, above and below, so they form one column between the
        // pan buttons.
        motionPanel.setLayout( new BorderLayout() );
        motionPanel.add( tiltUpButton, "North" );
        motionPanel.add( tiltDownButton, "South" );

        panLeftButton.addActionListener( this );
        panRightButton.addActionListener( this );
        
        tiltUpButton.addActionListener( this );
        tiltDownButton.addActionListener( this );
        
        zoomInButton.addActionListener( this );
        zoomOutButton.addActionListener( this );
        
        setLayout( new FlowLayout() );
    }

    private void rebuild()
    {
        // Clearing first lets controls for motions no longer supported disappear; doLayout then
        // places the new set at once.
        removeAll();
        
        addSupportedControls();
        
        repaint();
        doLayout();
    }
    
    public void setSupportedMotions( boolean pan, boolean tilt, boolean zoom )
    {
        System.out.println( "Supported motions being set: " + pan + ", " + tilt + ", " + zoom );

        this.panSupported = pan;
        this.tiltSupported = tilt;
        this.zoomSupported = zoom;
                
        rebuild();
    }

    
    private void addSupportedControls()
    {
        // Pan is checked twice so its two buttons flank the tilt column: left, tilt, right, then
        // zoom in and out.
        if ( this.panSupported )
        {
            add( this.panLeftButton );
        }

        if ( this.tiltSupported )
        {
            add( this.motionPanel );
        }

        if ( this.panSupported )
        {
            add( this.panRightButton );
        }
        
        if ( this.zoomSupported )
        {
            add( this.zoomInButton );
            add( this.zoomOutButton );
        }
        
    }
    
    
    private String getButtonName( ActionEvent event )
    {
        // Sources other than AWT Buttons yield null and are ignored by actionPerformed.
        if ( event.getSource() instanceof Button )
        {
            return ((Button) event.getSource()).getName();
        }
        
        return null;
    }
    
    public void actionPerformed( ActionEvent event )
    {
        String name = getButtonName( event );
    
        if ( name == null )
        {
            return;
        }

        // Button names are distinct, so at most one of these branches runs per event; each sends
        // its own type code with the step size.
        if ( name.equals( PAN_NEG ) )
        {
            fireMotion( 103169, this.stepSize );
        }

        if ( name.equals( PAN_POS ) )
        {
            fireMotion( 103168, this.stepSize );
        }

        
        if ( name.equals( TILT_NEG ) )
        {
            fireMotion( 103171, this.stepSize );
        }

        if ( name.equals( TILT_POS ) )
        {
            fireMotion( 103170, this.stepSize );
        }

        
        if ( name.equals( ZOOM_NEG ) )
        {
            fireMotion( 103173, this.stepSize );
        }

        if ( name.equals( ZOOM_POS ) )
        {
            fireMotion( 103172, this.stepSize );
        }
        
    }

    
    public void addMotionListener( PositionListener listener )
    {
        motionListeners.addElement( listener );
    }

    public void removeMotionListener( PositionListener listener )
    {
        // Removes only the first matching registration.
        motionListeners.removeElement( listener );
    }

    
    private void fireMotion( int type, int delta )
    {
        // Indexes the Vector on each pass, calling listeners in registration order.
        for ( int i = 0; i < motionListeners.size(); i++ )
        {
            ((PositionListener) motionListeners.elementAt( i )).sendPosition( type, delta );
        }
    }

}
