/*
 * A nested message is stored as a three-parameter header (type as a byte, message id as a long,
 * parameter count as an int) followed by copies of its parameter types and values.
 * appendMessageParams writes this after the master's existing parameters and returns the header
 * position. extractEmbeddedMessage takes that position, builds a message of the matching type
 * through MessageFactory and copies the counted entries back into it.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

/* 
  Appends a nested message to the parameters of a master message and extracts it again.
 */
public class NestedMessageCodec
{
    public static int appendMessageParams(Message masterMessage, Message nestedMessage)  {
        InternalMessage masterSrcMessage = (InternalMessage)masterMessage;
        InternalMessage embeddedSrcMessage = (InternalMessage)nestedMessage;

        Vector masterParamTypes = masterSrcMessage.getParamTypes();
        Vector embMessageParamTypes = embeddedSrcMessage.getParamTypes();

        Vector masterParamValues = masterSrcMessage.getParamValues();
        Vector embMessageParamValues = embeddedSrcMessage.getParamValues();

        // The header index is the master's value count before anything is added; a master with 5
        // values gets its header at 5-7 and the nested values from 8, and 5 is returned.
        int headerIndex = masterParamValues.size();


        // The message type is cast to a byte; extractEmbeddedMessage maps it back using the codes
        // 0 to 3.
        masterSrcMessage.addParameterByte((byte)embeddedSrcMessage.getMessageType());
        masterSrcMessage.addParameterLong(embeddedSrcMessage.getMessageID());
        masterSrcMessage.addParameterInt(embeddedSrcMessage.getParameterCount());


        for (int i=0; i<embMessageParamTypes.size(); i++) {
             masterParamTypes.addElement(embMessageParamTypes.elementAt(i));
        }
        for (int i=0; i<embMessageParamValues.size(); i++) {
             masterParamValues.addElement(embMessageParamValues.elementAt(i));
        }
        return headerIndex;

    }



    /**
     * Reads the header at embeddedIndex and copies the next paramCount types and values; index 5
     * with count 4 copies entries 8 to 11. Code 0 builds a request, 1 a response, 2 a notify and 3
     * an event message, and any other code returns null.
     */
    public static Message extractEmbeddedMessage(Message masterSource, int embeddedIndex) {
          byte mType       = masterSource.getParameterByte(embeddedIndex);
          long msgID       = masterSource.getParameterLong(embeddedIndex + 1);
          long paramCount = masterSource.getParameterInt(embeddedIndex + 2);


          Message embeddedMessage = null;
          if (mType==0) {
              embeddedMessage = MessageFactory.createRequestMessage(msgID);
          } else if (mType==3) {
              embeddedMessage = MessageFactory.createEventMessage(msgID);
          } else if (mType==2) {
              embeddedMessage = MessageFactory.createNotifyMessage(msgID);
          } else if (mType==1) {
              embeddedMessage = MessageFactory.createResponseMessage(msgID);
          } else {
              return null;
          }

           // Transfer types....
          Vector mainParamTypes =  ((InternalMessage)masterSource).getParamTypes();
          Vector partParamTypes =  ((InternalMessage)embeddedMessage).getParamTypes();
          for (int i=embeddedIndex+3; i<embeddedIndex+3+paramCount; i++) {
              partParamTypes.addElement(mainParamTypes.elementAt(i));
          }

          // Transfer values
          Vector allValues =  ((InternalMessage)masterSource).getParamValues();
          Vector partValues =  ((InternalMessage)embeddedMessage).getParamValues();
          for (int i=embeddedIndex+3; i<embeddedIndex+3+paramCount; i++) {
              partValues.addElement(allValues.elementAt(i));
          }

          return embeddedMessage;
    }
}
