package unnamed;

import java.util.ArrayList;

import org.resilientefforts.struts.StrutsObjectBean;

/**
 * Message envelope exchanged with the diagnostic console, written with toXML and read back through
 * GenericObjectBean.decodeXML. The type defaults to GENERAL_TYPE when no type is set.
 */
public class DiagMessageBean extends StrutsObjectBean 
{
	public static final String GENERAL_TYPE = "MessageBean.General";
	
    private String type = GENERAL_TYPE;
     
    private Object payload;
    
    private ArrayList recipients;
    
    private String origin;
    
    
    
    /**
     * @return Returns the payload.
     */
    public Object getPayload()
    {
        return payload;
    }
    /**
     * @return Returns the recipients.
     */
    public ArrayList getRecipients()
    {
        return recipients;
    }
    /**
     * @return Returns the origin.
     */
    public String getOrigin()
    {
        return origin;
    }
    /**
     * @return Returns the type.
     */
    public String getType()
    {
        return type;
    }
    /**
     * @param payload The payload to set.
     */
    public void setPayload(Object payload)
    {
        this.payload = payload;
    }
    /**
     * @param recipients The recipients to set.
     */
    public void setRecipients(ArrayList recipients)
    {
        this.recipients = recipients;
    }
    /**
     * @param origin The origin to set.
     */
    public void setOrigin(String origin)
    {
        this.origin = origin;
    }
    public void addRecipient(String recipient)
    {
    	// Each call starts a new list, so only the most recent recipient is kept.
    	// broadcastDebugMessage depends on this when it reuses one bean for every handler.
    	recipients = new ArrayList();
    	recipients.add(recipient);
    }
    /**
     * @param type The type to set.
     */
    public void setType(String type)
    {
        this.type = type;
    }
    
    public String getFirstRecipient() {
    	// Returns null when no list was set. An empty list passed to setRecipients throws
    	// IndexOutOfBoundsException from get(0).
    	if (recipients == null) {
    		return null;
    	}
    	else {
    		return (String) recipients.get(0);
    	}
    }
}
