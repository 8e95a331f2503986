package unnamed;

/** 
 * ConnectionInfo holds the name of a connection and the 
 * service handler associated with it.*/
public class ConnectionInfo2 {    

    /**
     * Defaults to an empty name rather than null.
     */
    private String name = "";
    private ServiceHandler session = null;

    /** Returns the name of the connection. */
    public String getName() {return name;}

    /** sets the name of the connection. */
    public void setName(String name) {this.name = name;}
            
    /** returns the associated servicehandler for the connection. */
    public ServiceHandler getSession() {return session;}
    /** sets the associated servicehandler for the connection. */
    public void setSession(ServiceHandler session) {this.session = session;}    
    
}
