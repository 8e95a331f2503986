/*
 * Swing component that decodes incoming frames, draws the latest one scaled to its size or a
 * searching message until one arrives, and offers a right-click menu of resolution, frame rate and
 * quality choices. decodeFrame runs the decoder, tells the size listener when the frame size
 * changes, then hands the pixels to setImage, which builds an image and requests a repaint. Menu
 * selections become (type, value) pairs for every MenuEventListener, and left clicks become
 * coordinates from 0 to 999 sent to the same listeners. applySettings maps numeric settings back
 * to choice keys and syncs the menu items' check marks and enabled state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class VideoComponent extends JComponent implements MouseListener, ActionListener, ItemListener
{
    private Image image;
    /**
     * False until the first setImage; paint shows the searching message meanwhile.
     */
    private boolean hasImage = false;
    
    public Color drawColor = Color.black;
    
    private FrameDecoderImpl decoder;
    private ResizeListener sizeListener = null;

    // ---------------------------------- PopupMenu ---------------------------------------------;
    private JPopupMenu popupMenu;
    
    private boolean popupEnabled = true;

    /**
     * Foreground of the last item built, used to restore the colour when an item is enabled again.
     */
    private Color itemForeground;
    
    /**
     * Receives both setting changes and clicks.
     */
    private Vector clickListeners = new Vector( 10, 10 );
    
    public static final String RESOLUTION_HIGH = "ResolutionHigh";
    public static final String RESOLUTION_MEDIUM = "ResolutionMedium";
    public static final String RESOLUTION_LOW = "ResolutionLow";
    
    public static final String FRAME_RATE_HIGH = "FrameRateHigh";
    public static final String FRAME_RATE_MEDIUM = "FrameRateMedium";
    public static final String FRAME_RATE_LOW = "FrameRateLow";

    public static final String QUALITY_BEST = "QualityBest";
    public static final String QUALITY_GOOD = "QualityGood";
    public static final String QUALITY_NORMAL = "QualityNormal";
    public static final String QUALITY_POOR = "QualityPoor";

    /**
     * Field defaults are set before the constructor runs buildMenu, so the first sync checks
     * medium resolution, medium speed and good quality.
     */
    private String resolutionChoice = RESOLUTION_MEDIUM;
    private String frameRateChoice = FRAME_RATE_MEDIUM;
    private String qualityChoice = QUALITY_GOOD;

    private HighlightMenu resolutionGroup;
    private HighlightMenu frameRateGroup;
    private HighlightMenu qualityGroup;

    /**
     * Menu items are enabled only while this is true.
     */
    public boolean controlsEnabled = true;
    
    /**
     * Stay -1 until the first frame; setImage then records its size.
     */
    public int imageWidth = -1;
    public int imageHeight = -1;
    

    public VideoComponent()
    {
    	setFont( UiTheme.getLocalizedFont( UiTheme.fontSlot4, UiTheme.getLocale() ) );
    	
        addMouseListener( this );
        
        decoder = new FrameDecoderImpl();

        // Lets build the PopupMenu
        buildMenu();
    }

    private void buildMenu()
    {
        popupMenu = new JPopupMenu();
        // Forces a heavyweight popup window, which draws above AWT heavyweight components.
        popupMenu.setLightWeightPopupEnabled( false );
        
        // Each HighlightMenu adds itself to popupMenu; syncSelections reads items back by position
        // in the order they are added here, resolution at 0 and 1, the other groups at 0 to 2.
        resolutionGroup = new HighlightMenu( UiStrings.videoComponentContextMenuSize, UiTheme.fontSlot2, popupMenu );
        addMenuItem( UiStrings.videoComponentContextMenuSizeLarge, VideoComponent.RESOLUTION_HIGH, resolutionGroup );
        addMenuItem( UiStrings.videoComponentContextMenuSizeMedium, VideoComponent.RESOLUTION_MEDIUM, resolutionGroup );
        
        frameRateGroup = new HighlightMenu( UiStrings.videoComponentContextMenuSpeed, UiTheme.fontSlot2, popupMenu );
        addMenuItem( UiStrings.videoComponentContextMenuSpeedFast, VideoComponent.FRAME_RATE_HIGH, frameRateGroup );
        addMenuItem( UiStrings.videoComponentContextMenuSpeedMedium, VideoComponent.FRAME_RATE_MEDIUM, frameRateGroup );
        addMenuItem( UiStrings.videoComponentContextMenuSpeedSlow, VideoComponent.FRAME_RATE_LOW, frameRateGroup );
        
        // No item is built for QUALITY_POOR, so when applySettings picks it every quality item
        // ends unchecked.
        qualityGroup = new HighlightMenu( UiStrings.videoComponentContextMenuMinimumQuality, UiTheme.fontSlot2, popupMenu );
        addMenuItem( UiStrings.videoComponentContextMenuMinimumQualityBest, VideoComponent.QUALITY_BEST, qualityGroup );
        addMenuItem( UiStrings.videoComponentContextMenuMinimumQualityGood, VideoComponent.QUALITY_GOOD, qualityGroup );
        addMenuItem( UiStrings.videoComponentContextMenuMinimumQualityNormal, VideoComponent.QUALITY_NORMAL, qualityGroup );

        syncSelections();
        
        add( popupMenu );
    }
    
    private void addMenuItem( RawName txString, String key, JComponent group )
    {
        // Only the item listener is registered; the action command carries the choice key that
        // syncItem and selectChoice compare.
        LocalizedCheckBoxMenuItem item = new LocalizedCheckBoxMenuItem( txString, 
                UiTheme.fontSlot3, null, group );
        
        itemForeground = item.getForeground();
        
        item.setActionCommand( key );
        
        item.addItemListener( this );
    }


    public void setControlsEnabled( boolean aFlag )
    {
        this.controlsEnabled = aFlag;
        syncSelections();
    }


    /**
     * Indices must match the items buildMenu adds; a new menu item needs a matching call here.
     */
    private void syncSelections()
    {
        syncItem( this.resolutionGroup, 0, this.resolutionChoice, this.controlsEnabled );
        syncItem( this.resolutionGroup, 1, this.resolutionChoice, this.controlsEnabled );
        
        syncItem( this.frameRateGroup, 0, this.frameRateChoice, this.controlsEnabled );
        syncItem( this.frameRateGroup, 1, this.frameRateChoice, this.controlsEnabled );
        syncItem( this.frameRateGroup, 2, this.frameRateChoice, this.controlsEnabled );
        
        syncItem( this.qualityGroup, 0, this.qualityChoice, this.controlsEnabled );
        syncItem( this.qualityGroup, 1, this.qualityChoice, this.controlsEnabled );
        syncItem( this.qualityGroup, 2, this.qualityChoice, this.controlsEnabled );
    }


    private void syncItem( HighlightMenu group, int itemIndex, String choice, boolean shouldEnable )
    {
        LocalizedCheckBoxMenuItem downcastedItem = (LocalizedCheckBoxMenuItem) group.getItem( itemIndex );
        
        // An item is checked exactly when its key equals the stored choice, so at most one per
        // group.
        boolean isNowEnabled = downcastedItem.getActionCommand().equals( choice );
        
        if ( downcastedItem.getState() != isNowEnabled )
        {
            downcastedItem.setState( isNowEnabled );
        }

        // Colour changes only with the enabled state: grey when disabled, the stored item colour
        // when enabled again.
        if ( (downcastedItem).isEnabled() != shouldEnable )
        {
            (downcastedItem).setEnabled( shouldEnable );
            
            if ( shouldEnable )
            {
                (downcastedItem).setForeground( itemForeground );
            }
            else
            {
                (downcastedItem).setForeground( Color.gray );
            }
            
        }
    }
    


    // ---------------------------------- end PopupMenu ---------------------------------------------;
    
    public Dimension getMinimumSize()
    {
        // Reporting the preferred size as minimum keeps layouts that honour minimums from
        // shrinking the video below the frame size.
        return getPreferredSize();
    }

    public Dimension getPreferredSize()
    {
        int width = decoder.getWidth();
        // A negative decoder width falls back to 320; height falls back to 240 the same way.
        if (width < 0)
        {
            width = 320;
        }
        
        int height = decoder.getHeight();
        if (height < 0)
        {
            height = 240;
        }

        System.out.println( "Preferred size of VideoComponent: " + width + ", " + height );
        
        return new Dimension(width, height);
    }

    public void applySettings( int newWidth, int newFrameRate, int quality )
    {
        // Inverse of selectChoice: 320 and 640 set medium and high resolution; any other value,
        // e.g. 800, leaves the previous choice.
        switch ( newWidth )
        {
            case 320 :
                this.resolutionChoice = RESOLUTION_MEDIUM;
                break;
                
            case 640 :
                this.resolutionChoice = RESOLUTION_HIGH;
                break;
        }

        switch ( newFrameRate )
        {
            case 1 :
                this.frameRateChoice = FRAME_RATE_LOW;
                break;
                
            case 5 :
                this.frameRateChoice = FRAME_RATE_MEDIUM;
                break;
                
            case 10 :
                this.frameRateChoice = FRAME_RATE_HIGH;
                break;
        }

        // Quality 4 maps to QUALITY_POOR, which no menu item carries.
        switch ( quality )
        {
            case 1 :
                this.qualityChoice = QUALITY_BEST;
                break;
            
            case 2 :
                this.qualityChoice = QUALITY_GOOD;
                break;
            
            case 3 :
                this.qualityChoice = QUALITY_NORMAL;
                break;

            case 4 :
                this.qualityChoice = QUALITY_POOR;
                break;
        }


        // Stored choices change only here; a menu pick only notifies listeners, so other items in
        // a group keep their marks until the next sync.
        syncSelections();
    }

    public void decodeFrame(byte[] data)
    {
        // Size is read before decoding so a change can be detected; e.g. 320x240 followed by
        // 640x480 calls onResize before setImage.
        int oldWidth = decoder.getWidth();
        int oldHeight = decoder.getHeight();

        int[] frame = decoder.decode(data);

        int newWidth = decoder.getWidth();
        int newHeight = decoder.getHeight();

        if (((oldWidth != newWidth) || (oldHeight != newHeight)) && (sizeListener != null) )
            sizeListener.onResize(this);

        setImage(frame, newWidth, newHeight);
    }

    public void setSizeListener(ResizeListener l)
    {
        sizeListener = l;
    }
    
    public void paint(Graphics g)
    {
        if (g == null)
            return;

        Graphics g2 = g.create();

        // The drawing area is one pixel short of the component size in each direction.
        int width = this.getSize().width - 1;
        int height = this.getSize().height - 1;

        if (hasImage)
        {
            // Scaled anew on each paint to fill the drawing area, ignoring aspect ratio.
            Image image2 = image.getScaledInstance(width, height, 0);

            if (image2 == null)
                return;

            g2.drawImage(image2, 0, 0, width, height, null);
        }
        else
        {
            String message = UiStrings.getString( UiStrings.videoComponentSearchingForVideoEllipsis ).toString();
            
            Font f = g2.getFont();
            int fontSize = 14;
            

            // Same font family and style at 14 points.
            f = new Font( f.getName(), f.getStyle(), fontSize );
            
            FontMetrics m = g2.getFontMetrics( f );
            int messageWidth = m.stringWidth(message);

            g2.setFont(f);

            // Centred across by the measured width, e.g. width 319 and message width 120 give x
            // 99; the baseline sits at mid-height.
            g2.drawString(message, (width - messageWidth) / 2, height / 2);
        }

    }


    public void update(Graphics g)
    {
        paint(g);
    }

    public synchronized void setImage(int[] pixels, int width, int height)
    {
        // Only records the new size; the image below is rebuilt on every call.
        if ((width != this.imageWidth) || (height != this.imageHeight))
        {
            this.imageWidth = width;
            this.imageHeight = height;
        }

        // Pixels are read row by row with offset 0 and scan width equal to width, so the array
        // needs at least width times height entries in the default RGB colour model.
        MemoryImageSource source = new MemoryImageSource(width, height, pixels, 0,
                width);

        image = Toolkit.getDefaultToolkit().createImage(source);

        hasImage = true;
        // Triggers paint, which scales the new image to the component.
        repaint();
    }
    
    // ---------------------------------- PopupMenuEvents ---------------------------------------------;

    public void itemStateChanged( ItemEvent event )
    {
        LocalizedCheckBoxMenuItem item = (LocalizedCheckBoxMenuItem) event.getSource();
        
        // Only selections are reported; an item being unchecked is ignored.
        if ( item.getState() )
        {
            selectChoice( item.getActionCommand() );
        }
    }

    /**
     * Sends an action command through the same mapping as item selections.
     */
    public void actionPerformed( ActionEvent event )
    {
        selectChoice( event.getActionCommand() );
    }


    // Event types: 10 = width, 20 = frame rate, 30 = quality
    private void selectChoice( String actionCommand )
    {
        // Unknown commands, including RESOLUTION_LOW, keep -1 for both and are still sent.
        // Example: FRAME_RATE_MEDIUM sends type 20 with value 5.
        int actionType = -1;
        int value = -1;

        if ( actionCommand.equals( RESOLUTION_HIGH ) )
        {
            actionType = 10;
            value = 640;
        }

        if ( actionCommand.equals( RESOLUTION_MEDIUM ) )
        {
            actionType = 10;
            value = 320;
        }

        if ( actionCommand.equals( FRAME_RATE_HIGH ) )
        {
            actionType = 20;
            value = 10;
        }


        if ( actionCommand.equals( FRAME_RATE_MEDIUM ) )
        {
            actionType = 20;
            value = 5;
        }

        if ( actionCommand.equals( FRAME_RATE_LOW ) )
        {
            actionType = 20;
            value = 1;
        }



        if ( actionCommand.equals( QUALITY_BEST ) )
        {
            actionType = 30;
            value = 1;
        }

        if ( actionCommand.equals( QUALITY_GOOD ) )
        {
            actionType = 30;
            value = 2;
        }

        if ( actionCommand.equals( QUALITY_NORMAL ) )
        {
            actionType = 30;
            value = 3;
        }

        if ( actionCommand.equals( QUALITY_POOR ) )
        {
            actionType = 30;
            value = 4;
        }


        fireSettingChanged( actionType, value );
    }


    public void mouseEntered( MouseEvent e )
    {}

    public void mouseExited( MouseEvent e )
    {}

    public void mouseReleased( MouseEvent e )
    {}

    public void mousePressed( MouseEvent e )
    {}

    public void mouseClicked( MouseEvent event )
    {
        int x = event.getX();
        int y = event.getY();
        
        if ( (event.getModifiers() & InputEvent.BUTTON1_MASK) != 0 )
        {
            System.out.println( "Left Click" );
            
            // Coordinates are scaled to 0..999 of the component size: at width 320, x 160 gives
            // 500 and x 320 gives 1000, clamped to 999.
            int maxValue = 1000;
            
            fireClickAt( 
                    
                    clamp( maxValue * x / this.getSize().width, 0, maxValue-1 ), 
                    clamp( maxValue * y / this.getSize().height, 0, maxValue-1 ) 
                    );
        }

        // Checked separately from the left button; the popup opens at the click point only when
        // enabled.
        if ( (event.getModifiers() & InputEvent.BUTTON3_MASK) != 0 )
        {
            System.out.println( "Right Click" );
            
            if ( popupEnabled )
            {
                popupMenu.show( this, x, y );
            }
            
            return;
        }
    }

    
    private int clamp( int n, int lowerBound, int upperBound )
    {
        // Both bounds are inclusive.
        if ( n < lowerBound )
        {
            return lowerBound;
        }

        if ( n > upperBound )
        {
            return upperBound;
        }

        return n;
    }



    public boolean isPopupEnabled()
    {
        return this.popupEnabled;
    }

    public void setPopupEnabled( boolean aFlag )
    {
        this.popupEnabled = aFlag;
    }


    public void addClickListener( MenuEventListener listener )
    {
        clickListeners.addElement( listener );
    }

    public void removeClickListener( MenuEventListener listener )
    {
        clickListeners.removeElement( listener );
    }


    private void fireSettingChanged( int eventType, int value )
    {
        // Setting changes and clicks go to the same listener list, in registration order.
        for ( int i = 0; i < clickListeners.size(); i++ )
        {
            ((MenuEventListener) clickListeners.elementAt( i )).onMenuEvent( eventType, value );
        }
    }

    private void fireClickAt( int x, int y )
    {
        for ( int i = 0; i < clickListeners.size(); i++ )
        {
            ((MenuEventListener) clickListeners.elementAt( i )).onMouseClick( x, y );
        }
    }
    
}
