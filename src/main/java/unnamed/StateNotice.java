/*
 * Records a state value, an enabled flag and its creation time, and builds the matching request
 * message; the sent flag starts false.
 */
package unnamed;

import lorlelin.service.messaging.Message;

/**
 *  StateNotice contains the information about a particular state change.
 */
public class StateNotice {
    public int value;
    public boolean enabled;
    public long timestamp;
    public boolean sent = false;
    
    public StateNotice(int value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
        this.timestamp = System.currentTimeMillis();
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public int getValue() {
        return value;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public Message buildMessage() {
        Message message = null;
        // The enabled flag alone picks which of two request codes is used; the value becomes the
        // message's only parameter.
        if (isEnabled() == true) {
            message = MessageFactory.createRequestMessage(98704L);
        }
        else {
            message = MessageFactory.createRequestMessage(98705L);
        }
        message.addParameterInt(value);
        return message;
   }
}
