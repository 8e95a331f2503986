/*
 * A Swing menu that highlights itself with white text on a theme palette colour while hovered or
 * while its popup opens, and that can be inhibited so key bindings and mouse events stop reaching
 * the base menu. The pressed flag records whether the pointer is over the menu;
 * menuSelectionChanged reads it on deselection to pick highlighted or plain colours, and the popup
 * listener callbacks recolour the title as the popup shows and hides. Text and tooltips pass
 * through UiTheme.internationalizeText2, with one flag value for strings opening with "<HTML>" and
 * another for the rest.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class HighlightMenu 
extends JMenu implements PopupMenuListener
{
	/**
	 * When true, key bindings are reported handled and mouse events stop before the base menu sees
	 * them.
	 */
	private boolean inhibited;
    /**
     * True while the pointer is inside the menu; set and cleared by processMouseEvent.
     */
    private boolean pressed = false;
    
    /**
     * Unhighlighting resets the colours but leaves opacity as it is; processMouseEvent clears
     * opacity on exit.
     */
    private void applyHighlight( boolean isArmed )
    {
        if ( isArmed )
        {
            setOpaque( true );
            setForeground( Color.WHITE );            
            setBackground( UiTheme.paletteColor( UiTheme.paletteSlot23 ) );
        }
        else
        {
            setBackground( Color.WHITE );            
            setForeground( Color.BLACK );
        }
    }
    
    
    public void menuSelectionChanged( boolean isActive )
    {
        // On deselection the hover state decides: a menu still under the pointer stays
        // highlighted.
        if ( !isActive )
        {
            if ( pressed )
            {
                applyHighlight( true );
            }
            else
            {
                applyHighlight( false );
            }
        }
        
        super.menuSelectionChanged( isActive );
    }


    public void setPopupMenuVisible( boolean isVisible )
    {
        super.setPopupMenuVisible( isVisible );        
    }
    
    public HighlightMenu( 
			RawName text, 
			int font, 
			JComponent group )
    {
		// AWTEvent.WINDOW_EVENT_MASK
		enableEvents( 64L );
		// Listening to its own popup lets the show and hide callbacks below recolour the title.
		getPopupMenu().addPopupMenuListener( this );
        
        // Goes through the overridden setText, so the looked-up string is also passed to
        // internationalizeText2.
        setText( UiStrings.getString( text ).getValue() );
        
        setFont( UiTheme.getFont( font ) );

        if ( group != null )
        {
            group.add( this );
        }
    }

    
    public HighlightMenu( 
			RawName text, 
			int font, 
			int symbolIndex,
			JComponent group )
    {
		// AWTEvent.WINDOW_EVENT_MASK
		enableEvents( 64L );
		getPopupMenu().addPopupMenuListener( this );
        
        setText( UiStrings.getString( text ).getValue() );

        setFont( UiTheme.getFont( font ) );
        
        setIcon( Icons.getIcon( symbolIndex ) );

        if ( group != null )
        {
            group.add( this );
        }
    }

    
	public boolean processKeyBinding ( 
			KeyStroke ks, 
			KeyEvent e, 
			int condition, 
			boolean pressed ) 
	{
		if (inhibited) 
		{
			// Returning true tells key handling that the stroke was consumed, so it goes no
			// further.
			return true;
		}
		else
		{
			return super.processKeyBinding( ks, e, condition, pressed );
		}
	}
    
	
	public void processMouseEvent(MouseEvent e) 
	{
        // Hover tracking runs before the inhibited check, so the colours follow the pointer even
        // while inhibited.
        if ( e.getID() == MouseEvent.MOUSE_ENTERED )
        {
            applyHighlight( true );
            this.pressed = true;
        }
        else if ( e.getID() == MouseEvent.MOUSE_EXITED )
        {
            setOpaque( false );
            this.pressed = false;
            
            // An open popup keeps its title colour after the pointer leaves.
            if ( !this.isPopupMenuVisible() )
            {
                setForeground( Color.BLACK );
            }
        }
        
		// process the event only if this menu item is not inhibited
		if (inhibited) 
		{
			return;
		}
		else
		{
			super.processMouseEvent(e);
		}
	}

	
	public boolean isInhibited() {
		return inhibited;
	}

	
	public void setInhibited( boolean inhibit ) {
		this.inhibited = inhibit;
	}

	
	public void setText( String aString ) 
	{
		// The test is case-sensitive and needs more than six characters, so a string that is
		// exactly "<HTML>" takes the last branch.
		if (
				( aString != null ) 
				&& ( aString.length() > 6 ) 
				&& ( aString.substring(0, 6).equals("<HTML>") ) 
		)
		{
			super.setText( 
					UiTheme.internationalizeText2( aString, false, false ) );
		}
		else if ( aString == null )
		{
			super.setText( null );
		}
		else
		{
			super.setText( 
					UiTheme.internationalizeText2( aString, true, false ) );
		}
	}
	
    
	
	public void setToolTipText( String aString ) 
	{
		if (
				( aString != null ) 
				&& ( aString.length() > 6 ) 
				&& ( aString.substring(0, 6).equals("<HTML>") ) 
		)
		{
			super.setToolTipText( 
					UiTheme.internationalizeText2( aString, false, false ) );
		}
		else if ( aString == null )
		{
			super.setToolTipText( null );
		}
		else
		{
			super.setToolTipText( 
					UiTheme.internationalizeText2( aString, true, false ) );
		}
	}

	
	// ---------------------- PopupMenuListener interface implementation --------------------;
	public void popupMenuCanceled(PopupMenuEvent e) 
	{
        setForeground( UiTheme.paletteColor( UiTheme.paletteSlot23 ) );
	}


    
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
	{
        setForeground( UiTheme.paletteColor( UiTheme.paletteSlot23 ) );
	}


	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
	{
        applyHighlight( true );
	}
	// ---------------------- End PopupMenuListener interface implementation --------------------;
}
