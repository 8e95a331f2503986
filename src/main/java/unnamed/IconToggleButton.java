/*
 * A toggle button whose label is looked up through UiStrings and whose font comes from a theme
 * slot, with an optional icon, palette colour and initial selection. Each constructor ends in
 * configure, which sets font and text, makes the button transparent and turns antialiasing off;
 * calling setAntialiased afterwards makes paint enable antialiasing only around the base painting.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JToggleButton;

/**
 * A JToggleButton that has icons and textual labels
 */
public class IconToggleButton extends JToggleButton
{
    private boolean antialiased;
    
    /**
     * color is a palette slot passed to UiTheme.paletteColor, and icon an index passed to
     * Icons.getIcon.
     */
    public IconToggleButton(
		RawName label, 
        int fontSlot,
        int color, int icon, boolean selected )
    {
    	super();
    	
    	setSelected( selected );
        setForeground( UiTheme.paletteColor( color ) );
        setIcon( Icons.getIcon( icon ) );

        configure( fontSlot, label );
    }    
    
    public IconToggleButton(
		RawName label, 
        int fontSlot, boolean selected )
    {
    	super();
    	
    	setSelected( selected );
        configure( fontSlot, label );
    }    
    
    public IconToggleButton( 
		RawName label, 
		int fontSlot )
    {
    	super();
    	
        configure( fontSlot, label );
    }
    
    public IconToggleButton( 
		RawName label, 
		int font, int icon )
    {
    	super();
    	
        setIcon( Icons.getIcon( icon ) );
        configure( font, label );
    }
    
    private void configure( int font, RawName label )
    {
        // Reset here, so setAntialiased only takes effect if called after construction.
        antialiased = false;
        
        setFont( UiTheme.getFont( font ) );
        setText( UiStrings.getString( label ).toString() );
        setOpaque( false );
    }
    
    public void setAntialiased( boolean antialiased )
    {
        this.antialiased = antialiased;
    }
    
    public void paint( Graphics g )
    {
		Graphics2D g2d = (Graphics2D)g;
        // store current state of antialising hint
		Object aaHint = g2d.getRenderingHint( 
				RenderingHints.KEY_ANTIALIASING ); 
		
        if ( antialiased )
        {
			g2d.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
        }
        
		super.paint( g );
        
        if ( antialiased )
		{
			g2d.setRenderingHint( 
					RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_OFF ); 
		}
		
		// Puts back the hint read before painting, so the caller's Graphics leaves with the
		// setting it came in with.
		g2d.setRenderingHint( 
				RenderingHints.KEY_ANTIALIASING, aaHint );
    }
    
    public void setText( String aString )
	{
		// Only strings longer than six characters starting with "<HTML>" get the false flag; null
		// is passed through unchanged.
		if ( ( aString != null ) 
				&& ( aString.length() > 6 ) 
				&& ( aString.substring( 0, 6 ).equals( "<HTML>" ) ) )
		{
			super.setText( UiTheme.internationalizeText2( aString, false, false ) );
		}
		else if ( aString == null )
		{
			super.setText( null );
		}
		else
		{
			super.setText( UiTheme.internationalizeText2( aString, true, false ) );
		}
	}
    
	public void setToolTipText( String aString )
	{
		if ( ( aString != null ) 
				&& ( aString.length() > 6 ) 
				&& ( aString.substring( 0, 6 ).equals( "<HTML>" ) ) )
		{
			super.setToolTipText( UiTheme.internationalizeText2( aString, false, false ) );
		}
		else if ( aString == null )
		{
			super.setToolTipText( null );
		}
		else
		{
			super.setToolTipText( UiTheme.internationalizeText2( aString, true, false ) );
		}
	}
    
}
