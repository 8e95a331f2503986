package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;

import lorlelin.webTop.client.apps.TheApp;

/**
 * A label that represents a simple hyperlink.
 */
public class LinkLabel extends HtmlTextPane
                       implements MouseListener, FocusListener, KeyListener {

    /**
     * Passed through untouched for listeners to read with getUserData.
     */
    private Object userData;
    private Color normalColor  = Color.black;
    private Color hoverColor   = Color.black;
    /**
     * A link opens only when url is set. Only the URL constructors set it, after the chained
     * constructor has reset it to null.
     */
    private String url;
    private boolean underlined;
    private boolean hovered;
    /**
     * The undecorated label text. Each restyle rebuilds the HTML from this value, so the style is
     * never wrapped twice.
     */
    private String plainText;


    public Object getUserData() {
        return userData;
    }

    /**
     * Constructor for a url link that is passed in as an attribute string.
     */
    public LinkLabel( ResolvedName labelText, ResolvedName urlString, Container container ){
    	// This uses the ResolvedName value as given, while the RawName form below first looks it
    	// up in UiStrings.
    	this( labelText, null, container, null );
    	url = urlString.getValue();
    	setToolTipText( url );
    }

    public LinkLabel( RawName labelText, RawName urlString, Container container ){
    	this( labelText, null, container, null );
        url = UiStrings.getString( urlString ).getValue();
        setToolTipText( url );    
    }

    public LinkLabel( RawName labelText, MouseListener listener, Container container, Object userData ){
    	this( UiStrings.getString( labelText ), listener, container, userData );
    }

    public LinkLabel( ResolvedName labelText, MouseListener listener, Container container, Object userData ){
        this( labelText, listener, container, userData, false );
    }

	/**
	 * Initializes this link label, adds it to the specified container and
     * installs the specified mouse listener; both the mouse listener and
     * the container are optional.
	 */
	public LinkLabel( ResolvedName labelText, MouseListener listener, Container container, Object userData, boolean underlined ) {
        
		setFont( UiTheme.getFont( UiTheme.fontSlot9 ) );
        // plainText is set before setText so that refreshText can restyle the label later.
        plainText = labelText.getValue();
		setText( labelText.getValue() );
		this.userData = userData;
        setOpaque( false );
        
        addFocusListener( this );
        addKeyListener( this );
        
		// Set to null here; the URL constructors assign it afterwards.
		url = null;
		addMouseListener( this );
        
        // Field not editable, hide caret, turn-off selections.
        getCaret().setSelectionVisible( false );
        getCaret().setVisible( false );
        // The label uses a text pane but must behave like a link: no caret, no selection, no
        // editing.
        setEditable( false );

        this.underlined = underlined;
        
        if( listener != null )
			addMouseListener( listener );

		if( container != null )
            container.add( this );

		// The theme colors replace the black field defaults, and refreshText applies them to the
		// text.
		normalColor  = UiTheme.paletteColor( UiTheme.paletteSlot3 );
        hoverColor = UiTheme.paletteColor( UiTheme.paletteSlot4 );
            refreshText();

         // install a new cursor for this component.
         installCursor();   
        }

    
    
    /**
     * Installs a custom cursor for this component.
     * 
     */
    private void installCursor() {
         ImageIcon cursorIcon = Icons.getIcon(Icons.CURSOR_ICON);
         // The hotspot at (16, 1) sets which pixel of the cursor image marks the click point.
         Cursor cursor = Toolkit.getDefaultToolkit().createCustomCursor( cursorIcon.getImage(),
                                                                      new Point( 16, 1 ), "test2" );
         setCursor( cursor );
    }
    
    /**
     * This method decorates the given html string with links styles.
     */
    private String decorate( String html ){
        // Wraps the text in a DIV that carries the color and the underline. Hovering always
        // underlines, even when underlined is false.
        String prefix = "<DIV style='";
        
        if( hovered || underlined )
            prefix += "text-decoration:underline;";

        if( hovered )
            prefix += "color:" + UiTheme.toHex( hoverColor );
        else
            prefix += "color:" + UiTheme.toHex( normalColor );
        
        // When htmlText is null, the word "null" is inserted here.
        prefix += "'>" + html + "</DIV>";
        
        return prefix;                
    }
    
    private void refreshText(){
        // Runs the full setText path again, so the current hover state and colors are applied.
        setText( plainText );        
    }
    
    private void setHovered( boolean hovered ){
        if( hovered )
            this.hovered = true;
        else
            this.hovered = false;
        
        refreshText();
    }
    
    /**
     * Sets the link color; the hover color becomes a brighter shade of it.
     */
    public void setNormalColor(Color normalColor) {
        // Both colors change together; the hover color is always the brighter shade of the normal
        // color.
        this.normalColor = normalColor;
        this.hoverColor  = this.normalColor.brighter();
        refreshText();
    }

    /**
     * Shows the hover style.
     * @param the mouse event.
     */
    public void mouseEntered( MouseEvent e ){ 
        setHovered( true );
    }

    /**
     * Removes the hover style.
     * @param the mouse event.
     */
    public void mouseExited( MouseEvent e ) { 
        setHovered( false );
    }

     /**
	 * the mouse was clicked on this label, open the desired URL.
	 * @param the mouse event.
	 */
	public void mouseClicked( MouseEvent e ) { 
        // Extra listeners passed to the constructor run independently of this check.
        if( url != null )
            TheApp.getTheAppUser().openURL( url, true );
    }

     /**
     * No Op
     * @param the mouse event.
     */
    public void mousePressed( MouseEvent e ) { }

     /**
     * No Op
     * @param the mouse event.
     */
    public void mouseReleased( MouseEvent e ) { }
    
    
    /**
     * Paints the label and, when it owns the focus, a dotted focus border.
     * 
     * @param Object the specified graphics object.
     */
    public void paint( Graphics oldGraphics ){
        super.paint( oldGraphics );
        
        // Add the inner focus border if needed.
        if( isFocusOwner() ){
          Graphics2D newGraphics = (Graphics2D)oldGraphics;
          float dashPixels = 1.0f;
          BasicStroke dashedLine = 
            new BasicStroke( 1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f,
                             new float[] { dashPixels }, 1.0f );
          
          newGraphics.setStroke( dashedLine );
          
          String stripTaggedText = getText();
          // The measured bounds are not used; the border frames the whole component.
          getFontMetrics( getFont() ).getStringBounds( stripTaggedText, newGraphics );
          
          newGraphics.drawRect( 0, 0, (int)getBounds().getWidth() - 1 , (int) getBounds().getHeight() - 1 );
        }
    }
    
    /**
     * Implement the focusGained method to process focus events.
     * @param the focus event.
     * 
     */
    public void focusGained( FocusEvent fe ) {
        repaint();
    }
    
    /**
     * Implement the focusLost method to process the focus event.
     * @param the focus event.
     */
    public void focusLost( FocusEvent fe ) {
        repaint();
        // Collapses any selection when focus leaves.
        setSelectionEnd( 0 );
    }
    
    /**
     * No op
     * @param the key event.
     */
    public void keyPressed( KeyEvent ke ) {
    }
    
    /**
     * No op
     * @param the key event.
     */
    public void keyReleased( KeyEvent ke ) {
    }
    
    /**
     * Implement the keytyped listener to listen for space and enter presses.
     * @param the key event.
     */
    public void keyTyped( KeyEvent ke ) {
       // Space or Enter acts like a click for keyboard users.
       if( ke.getKeyChar() == ' ' || ke.getKeyChar() == '\n'){
           MouseListener[] mouseArray = getMouseListeners();
           
           // getMouseListeners includes this label itself, whose mouseClicked opens the url. So
           // the else branch runs only when no listeners at all are registered.
           if( mouseArray.length > 0) {
               for( int i = 0; i < mouseArray.length; i++ ) {
                   
                   // The key event's ID is reused as the mouse event's ID.
                   MouseEvent mouseEvent = 
                   new MouseEvent( ke.getComponent(), ke.getID(),
                                   ke.getWhen(), ke.getModifiers(),
                                   getLocation().x, getLocation().y, // Set the x and y position values.
                                   1, // Generate one click only.
                                   false );
                   mouseArray[ i ].mouseClicked( mouseEvent );
               }
           }
           else if( url != null )
               TheApp.getTheAppUser().openURL( url, true );
       }
    }
    
    /**
     * Override to internationalize the text in setText().
     * 
     * @param the text to set.
     */
    
    public void setText( String text ) {  
        plainText = text;
        String htmlText;        
        
        // The check for an upper-case "<HTML>" tag matches StyledRadioButton.setText, but here the
        // current font is also passed.
        if ( text != null && text.length() > 6 && text.substring( 0, 6 ).equals( "<HTML>" ) ) 
            htmlText = UiTheme.internationalizeTextWithFont( text, false, false, getFont() );
        else if( text == null )
            htmlText = null;
        else
            htmlText = UiTheme.internationalizeTextWithFont( text, true, false, getFont() );
        
        super.setText( decorate( htmlText ) );
     }
}
