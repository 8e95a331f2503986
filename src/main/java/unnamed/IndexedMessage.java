/*
 * Holds one pending request: a message code, two indices and an extra integer, plus its creation
 * time in milliseconds and a sent flag that starts false; buildMessage turns it into a request
 * message.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public class IndexedMessage {
    
    public int messageCode;
    public int firstIndex;
    public int secondIndex;
    public long createdTime;
    public boolean sent = false;
    public int extra;
        
    public IndexedMessage(int messageCode, int firstIndex, int secondIndex, int extra) {
        this.messageCode = messageCode;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.extra = extra;
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * Indices are converted only when the message is built, through the given mapper, and appended
     * as mapped X, mapped Y, then extra.
     */
    public Message buildMessage(IndexMapper mapper) {
        Message message = MessageFactory.createRequestMessage(messageCode);
        // Store the message parameters
        message.addParameterInt(mapper.toImageX(firstIndex));
        message.addParameterInt(mapper.toImageY(secondIndex));
        message.addParameterInt(extra);
        return message;
    }
}
