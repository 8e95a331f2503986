package unnamed;

import org.resilientefforts.struts.StrutsObjectBean;

/**
 * One record in ManageDiagAgent's bounded inconsistency log. The message is a stack trace string,
 * taken either from the thrown error or from the reporting thread.
 */
public class ErrorLogEntry extends StrutsObjectBean
{
    private Integer canId;
    private Integer connId;
    private String message;
    
    /**
     * @return Returns the canId.
     */
    public Integer getCanId()
    {
        return canId;
    }
    /**
     * @return Returns the connId.
     */
    public Integer getConnId()
    {
        return connId;
    }
    /**
     * @return Returns the message.
     */
    public String getMessage()
    {
        return message;
    }
    /**
     * @param canId The canId to set.
     */
    public void setCanId(Integer canId)
    {
        this.canId = canId;
    }
    /**
     * @param connId The connId to set.
     */
    public void setConnId(Integer connId)
    {
        this.connId = connId;
    }
    /**
     * @param message The message to set.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }
}
