package unnamed;

import javax.swing.JPanel;

/**
 * A panel that can be set up with a controller, shown as waiting and refreshed.
 */
public interface PanelView
{
    /**
     * Builds the panel's contents and assigns its controller
     * if one is given.
     *
     * @param assocController <code>DeviceOpener</code> that manipulates
     * this <code>PanelView</code>.
     */
    public void setup( DeviceOpener assocController );

    public void setWaiting( boolean isWaiting );
    
	public void refresh();
    
    public JPanel asComponent();
}
