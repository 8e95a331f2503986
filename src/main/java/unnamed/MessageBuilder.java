/*
 * Assembles a MessageEnvelope from a stream of DataPacket3 packets, each of which carries one
 * field selected by its command ID. A start packet (command 1, packet number 20) clears all state
 * and captures the session ID and a long array. Commands 2 to 12 fill header fields, with command
 * 5 creating the Message whose kind command 4 must already have set. Command 13 appends typed
 * parameters to that Message, and command 14 marks the envelope complete so that build returns it.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public class MessageBuilder {

  /**
   * Header fields filled by decode; reset puts most of them at their type's MIN_VALUE, which marks
   * a field whose packet has not yet arrived.
   */
  private long startTime;
  private long serviceId;

  private int priority;
  private byte messageKind;
  private long messageCode;

  private boolean enabled;

  private int index;
  private int count;
  private long interval;

  private int slot;

  private long window;

  /**
   * Stays null until a command 5 packet arrives, so command 13 packets must come after command 5.
   */
  private Message message = null;

  /**
   * Holds the same array object as the start packet's longArray field, because it is assigned, not
   * copied.
   */
  private long[] parameterLongs = null;

  private boolean complete = false;

  private int sourceId;

  /**
   * Resetting here gives a fresh builder the same sentinel values as one that has just received a
   * start packet.
   */
  public MessageBuilder() {
    reset();
  }

  public void decode(DataPacket3 packet) throws Exception {

    // A packet with any other magic value is dropped with no error and no change of state.
    if (packet.getMagic() != 2012131568) {
      return;
    }

    // Packet number 20 on command 1 matches the long-array parameter code in addParameter, and the
    // session ID of this packet becomes the envelope's source ID.
    if (packet.getCommandId() == 1 && packet.getPacketNumber() == 20) {
      reset();
      this.parameterLongs = packet.longArray;
      sourceId = packet.getSessionId();
      return;
    }

    if (packet.getCommandId() == 2) {
      startTime = packet.longValue;
      return;
    }
    else if (packet.getCommandId() == 3) {
      serviceId = packet.longValue;
      return;
    }
    else if (packet.getCommandId() == 4) {
      messageKind = packet.byteValue;
      return;
    }
    else if (packet.getCommandId() == 5) {
      messageCode = packet.intValue; // written as an int (JobFactory)
      // Kinds 0 to 3 choose request, response, notify or event; any other kind throws, including
      // the reset value Byte.MIN_VALUE when no command 4 arrived since the last start packet.
      if (messageKind == 0) {
        message = MessageFactory.createRequestMessage(messageCode);
      }
      else if (messageKind == 1) {
        message = MessageFactory.createResponseMessage(messageCode);
      }
      else if (messageKind == 2) {
        message = MessageFactory.createNotifyMessage(messageCode);
      }
      else if (messageKind == 3) {
        message = MessageFactory.createEventMessage(messageCode);
      }
      else {
        throw new Exception("DEcode error: Invalid message type: " + messageKind);
      }
      return;
    }
    else if (packet.getCommandId() == 6) {
      priority = packet.intValue;
      return;
    }
    else if (packet.getCommandId() == 7) {
      enabled = packet.enabled;
      return;
    }
    else if (packet.getCommandId() == 8) {
      index = packet.intValue;
      return;
    }
    else if (packet.getCommandId() == 9) {
      count = packet.intValue;
      return;
    }
    else if (packet.getCommandId() == 10) {
      interval = packet.longValue;
      return;
    }
    else if (packet.getCommandId() == 11) {
      window = packet.longValue;
      return;
    }
    else if (packet.getCommandId() == 12) {
      slot = packet.intValue;
      return;
    }
    else if (packet.getCommandId() == 13) {
      // Calls methods on the current message, which is null until a command 5 packet has arrived.
      addParameter(message, packet);
      return;
    }
    else if (packet.getCommandId() == 14) {
      // Only this flag gates build; no check is made that the other fields have arrived.
      complete = true;
      return;
    }
    else {
      // Unknown command IDs are ignored rather than treated as errors.
      return;
    }
  }

  /**
   * Scalar types use packet numbers 0 to 4 and 8 to 10, and each array type uses its scalar code
   * plus 16 (int 3 gives int[] 19, string 10 gives string[] 26); any other number drops the
   * parameter without error.
   */
  private static void addParameter(Message message, DataPacket3 packet) {

    if (packet.getPacketNumber() == 0) {
      message.addParameterBoolean(packet.enabled);
      return;
    }
    else if (packet.getPacketNumber() == 16) {
      message.addParameterBooleanArray(packet.boolArray);
      return;
    }
    else if (packet.getPacketNumber() == 1) {
      message.addParameterByte(packet.byteValue);
      return;
    }
    else if (packet.getPacketNumber() == 17) {
      message.addParameterByteArray(packet.byteArray);
      return;
    }
    else if (packet.getPacketNumber() == 9) {
      message.addParameterDouble(packet.doubleValue);
      return;
    }
    else if (packet.getPacketNumber() == 25) {
      message.addParameterDoubleArray(packet.doubleArray);
      return;
    }
    else if (packet.getPacketNumber() == 8) {
      message.addParameterFloat(packet.floatValue);
      return;
    }
    else if (packet.getPacketNumber() == 24) {
      message.addParameterFloatArray(packet.floatArray);
      return;
    }
    else if (packet.getPacketNumber() == 3) {
      message.addParameterInt(packet.intValue);
      return;
    }
    else if (packet.getPacketNumber() == 19) {
      message.addParameterIntArray(packet.intArray);
      return;
    }
    else if (packet.getPacketNumber() == 4) {
      message.addParameterLong(packet.longValue);
      return;
    }
    else if (packet.getPacketNumber() == 20) {
      message.addParameterLongArray(packet.longArray);
      return;
    }
    else if (packet.getPacketNumber() == 2) {
      message.addParameterShort(packet.shortValue);
      return;
    }
    else if (packet.getPacketNumber() == 18) {
      message.addParameterShortArray(packet.shortArray);
      return;
    }
    else if (packet.getPacketNumber() == 10) {
      message.addParameterString(packet.text);
      return;
    }
    else if (packet.getPacketNumber() == 26) {
      message.addParameterStringArray(packet.stringArray);
      return;
    }
    else {
      return;
    }
  }

  private void reset() {
    sourceId = 0;
    this.parameterLongs = null;

    startTime = Long.MIN_VALUE;
    serviceId = Long.MIN_VALUE;

    messageKind = Byte.MIN_VALUE;
    messageCode = Long.MIN_VALUE;

    priority = Integer.MIN_VALUE;

    enabled = false;

    index = Integer.MIN_VALUE;
    count = Integer.MIN_VALUE;
    slot = Integer.MIN_VALUE;

    message = null;

    complete = false;
  }

  public boolean isComplete() {
    return complete;
  }

  /**
   * Returns null until command 14 has been seen; building does not clear state, so further calls
   * build new envelopes from the same fields until the next start packet.
   */
  public MessageEnvelope build() {
    if (complete) {
      MessageEnvelope envelope = new MessageEnvelope();
      envelope.populate(sourceId, startTime, parameterLongs, serviceId, message, priority, enabled, index, count, interval, window);
      return envelope;
    }
    else {
      return null;
    }
  }
}
