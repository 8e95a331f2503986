/*
 * View panel laid out by GridBagLayout, with a status label in row 0 and an 800 by 600
 * MainTabPanel filling row 1. initResources reloads theme, strings, URLs and icons before calling
 * setup, whose components read the theme and strings; reset removes the tab panel and runs the
 * same sequence. setWaiting hides the status bar and the tab panel's overlay while waiting and
 * shows them otherwise, and refresh and refreshView both shut down the tab panel's panels.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;

import lorlelin.webTop.client.apps.TheApp;

public class MainPanel 
extends JPanel implements PanelView, Refreshable
{
	private MainTabPanel videoPanel;
    
    private AntialiasedLabel statusBar;
    private GridBagLayout layout;
    
	public DeviceOpener controller;
    
    // ----------------------- CONSTRUCTION ----------------------------------;
    
    public MainPanel()
    {
		super( new GridBagLayout() );

        // Kept typed so setup can assign constraints to each child it adds.
        this.layout = (GridBagLayout) this.getLayout();
    }
	// ----------------------- END CONSTRUCTION ------------------------------;
    
    
    // ---------------------- GENERAL ----------------------------------------;
    
    public void initResources()
    {
		UiTheme.refresh();

		UiStrings.initialize();
		URLManager.loadAll();
		Icons.load();
        
        // Passing null keeps any controller set by an earlier setup.
        setup( null );
    }

    public void reset()
    {
		remove( videoPanel );
        
        initResources();
    }
    

    public void setup( DeviceOpener assocController )
    {
        if ( assocController != null )
        {
            controller = assocController;
        }
                        
        statusBar = new AntialiasedLabel( 
                UiStrings.txHomeFrameOffline, 
                UiTheme.fontSlot4, 
                4 );
        
        add( statusBar );
        
        // Weight 100 across and 0 down: the label stretches horizontally but takes no extra
        // height.
        layout.setConstraints( 
                statusBar, 
                new GridBagConstraints( 
                        0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.EAST, 
                        GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		

        // ----------------------------------------------------
        
        videoPanel = new MainTabPanel( 800, 600 );

        add( videoPanel );
        
        // Weights of 100 in both directions give the tab panel all leftover space.
        layout.setConstraints(
                videoPanel, 
                new GridBagConstraints( 
                        0, 1, 1, 1, 100.0, 100.0, GridBagConstraints.CENTER, 
                        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // Selects tab 2 when getUserNodes returns an empty collection.
        if ( DeviceManager.getCurrentUser().getUserNodes().size() == 0 )
        {
            videoPanel.selectTab( 2 );
        }

        
        // Copies the top-level frame's background colour.
        this.setBackground( 
                TheApp.getTheAppUser().getTopLevelFrame().getBackground() );


        // Runs on every setup call, including those made through reset.
        DeviceManager.getUserInstance().addListener( this );
    }

    public void setWaiting( boolean isWaiting )
    {
        statusBar.setVisible( !isWaiting );
        videoPanel.setOverlayVisible( !isWaiting );
        
        Frame f = TheApp.getTheAppUser().getTopLevelFrame();

        if ( f != null )
        {
            // Invalidate then validate so the layout is recomputed after the visibility changes,
            // then repaint.
            f.invalidate();
            f.validate();
            
            f.repaint();
        }
    }
    
    public void repaint( Rectangle r )
    {
        super.repaint(r);
        // Each region repaint also repaints the whole top-level frame.
        TheApp.getTheAppUser().getTopLevelFrame().repaint();
    }
    
    public void refresh()
    {    
        if ( videoPanel != null )
        {
            videoPanel.shutdownPanels();
        }
    }

    public JPanel asComponent()
    {
        return this;
    }
  
    public void refreshView()
    {
    	if ( videoPanel != null ) 
		{
            videoPanel.shutdownPanels();
		}
    }
    
    // ---------------------- END GENERAL ------------------------------------;
}
