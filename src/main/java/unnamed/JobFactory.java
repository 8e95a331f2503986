/*
 * Builds a DataPacket2 for a gateway by writing the call's addressing fields, the message's
 * parameters and an end marker into it as numbered fields. The single-value, slot and createJob
 * entry points all reduce to the array encode. Inside it, destinations are added first, then
 * fields 1 to 11 in order, then the parameter count (12), one field 13 per parameter, and finally
 * field 14. Any exception during encoding is printed and turned into a null result, so every
 * caller must check for null.
 */
package unnamed;

import lorlelin.service.internal.InternalMessage;

public class JobFactory
{
    /**
     *  Builds a gateway data packet from the contents of the given slot.
     */

    public static DataPacket2 encode(int gatewayID, MonitorSlot slot)
    {
        // The slot's other list becomes the recipients and its own list the senders.
        // responseRequired is true whenever the service already holds a response object, and the
        // packet id is fixed at Long.MIN_VALUE.
        return encode(gatewayID,
                      slot.getOtherList().toLongArray(),
                      slot.getList().toLongArray(),
                      slot.getSequence(),
                      slot.getService().getServiceId(),
                      (InternalMessage) slot.getService().getMessage(),
                      slot.getTotal(),
                      slot.getService().getResponse() != null,
                      slot.getIndex(),
                      slot.getCount(),
                      slot.getTimestamp(),
                      Long.MIN_VALUE);
    }

    public static DataPacket2 encode(int gatewayID, long recipient, long sender, long sequenceNumber, long serviceId, InternalMessage message,
                                    int packetCount, boolean responseRequired, int indexOfCurrentPacket, int destinationCount, long startTimestamp, long packetId)
    {
        // Wraps the single recipient and sender in one-element arrays so the array encoder handles
        // both forms.
        long[] recipients = new long[1];
        recipients[0] = recipient;
        long[] senders = new long[1];
        senders[0] = sender;

        return encode(gatewayID, recipients, senders, sequenceNumber, serviceId, message, packetCount, responseRequired,
                               indexOfCurrentPacket, destinationCount, startTimestamp, packetId);
    }

    /**
     * Despite the parameter name, encode passes the senders here. Nothing is added when the packet
     * index is negative or when any id in the array is negative.
     */
    private static void addTiming(int indexOfCurrentPacket, long[] recipients, DataPacket2 packet)
    {
        if (indexOfCurrentPacket < 0) return;
        for (int i = 0; i < recipients.length; i++)
            if (recipients[i] < 0) return;

        // The time-offset destination is added only when the device manager reports a positive
        // type for it; zero or negative means no extra destination.
        int timeOffsetType = DeviceManager2.getInstance().getTypeOf(ProtocolConstants.getTimeOffset());
        if (timeOffsetType > 0)
            packet.addDestination(timeOffsetType);
    }

    /**
     *  As encode, for a message that is no part of a series: the packet count field carries
     *  whether the sender's primary connection is up (1) or not (0).
     */
    public static DataPacket2 createJob(int gatewayID, long[] recipients, long[] senders, long sequenceNumber, int serviceId, InternalMessage message,
                                    boolean primaryEnabled, boolean responseRequired, int indexOfCurrentPacket, int destinationCount, long startTimestamp, long packetId)
    {
        // createJob reuses the packetCount field as a flag: primaryEnabled true is written as 1
        // and false as 0.
        return encode(gatewayID, recipients, senders, sequenceNumber, serviceId, message, primaryEnabled ? 1 : 0, responseRequired,
                      indexOfCurrentPacket, destinationCount, startTimestamp, packetId);
    }

    public static DataPacket2 encode(int gatewayID, long[] recipients, long[] senders, long sequenceNumber, long serviceId, InternalMessage message,
                                    int packetCount, boolean responseRequired, int indexOfCurrentPacket, int destinationCount, long startTimestamp, long packetId)
    {
        try
        {
            DataPacket2 packet = new DataPacket2(gatewayID);

            // Each recipient id is narrowed from long to int, so only its low 32 bits reach the
            // destination list.
            for (int i=0; i<recipients.length; i++)
                packet.addDestination((int)recipients[i]);

            // This must run after the recipient destinations, so the time-offset destination, when
            // added, comes after them.
            addTiming(indexOfCurrentPacket, senders, packet);

            InstructionReaders.writeLongArray(packet, 2012131568, 1, senders);
            InstructionReaders.writeLongCompact(packet, 2012131568, 2, sequenceNumber);
            InstructionReaders.writeLongCompact(packet, 2012131568, 3, serviceId);
            // The message type is cut to a byte and the message ID to an int before writing, so
            // only their low bits are sent.
            InstructionReaders.writeByte(packet, 2012131568, 4, (byte)message.getMessageType());
            InstructionReaders.writeIntCompact(packet, 2012131568, 5, (int) message.getMessageID());
            InstructionReaders.writeIntCompact(packet, 2012131568, 6, packetCount);
            InstructionReaders.writeBoolean(packet, 2012131568, 7, responseRequired);
            InstructionReaders.writeIntCompact(packet, 2012131568, 8, indexOfCurrentPacket);
            InstructionReaders.writeIntCompact(packet, 2012131568, 9, destinationCount);
            InstructionReaders.writeLongCompact(packet, 2012131568, 10, startTimestamp);
            InstructionReaders.writeLongCompact(packet, 2012131568, 11, packetId);

            // Parameters go after field 11 and before the end signal, so field 12 (the count)
            // always comes before its field 13 values.
            encodeParameters(packet, message);

            InstructionReaders.writeBoolean(packet, 2012131568, 14, true); // end signal

            return packet;
        }
        catch(Exception e)
        {
            System.out.println("Error in encoding service for DNP: "+e);
            return null;
        }
    }

    private static void encodeParameters(DataPacket2 packet, InternalMessage parameters) throws Exception
    {
        int count = parameters.getParameterCount();
        InstructionReaders.writeIntCompact(packet, 2012131568, 12, count);
        for (int i = 0; i < count; i++)
            encodeParameter(packet, parameters, i);
    }

    /**
     * Each array type code is its scalar code plus 16 (boolean 0 and 16, int 3 and 19, string 10
     * and 26). Every value is written as field 13, and a type code not listed here writes nothing
     * for that index.
     */
    private static void encodeParameter(DataPacket2 packet, InternalMessage parameters, int index) throws Exception
    {
        int type = parameters.getDataType(index);

        if (type == 0)
        {
            InstructionReaders.writeBoolean(packet, 2012131568, 13, parameters.getParameterBoolean(index));
            return;
        }

        if (type == 16)
        {
            InstructionReaders.writeBooleanArray(packet, 2012131568, 13, parameters.getParameterBooleanArray(index));
            return;
        }

        if (type == 1)
        {
            InstructionReaders.writeByte(packet, 2012131568, 13, parameters.getParameterByte(index));
            return;
        }

        if (type == 17)
        {
            InstructionReaders.writeByteArray(packet, 2012131568, 13, parameters.getParameterByteArray(index));
            return;
        }

        if (type == 9)
        {
            InstructionReaders.writeDouble(packet, 2012131568, 13, parameters.getParameterDouble(index));
            return;
        }

        if (type == 25)
        {
            InstructionReaders.writeDoubleArray(packet, 2012131568, 13, parameters.getParameterDoubleArray(index));
            return;
        }

        if (type == 8)
        {
            InstructionReaders.writeFloat(packet, 2012131568, 13, parameters.getParameterFloat(index));
            return;
        }

        if (type == 24)
        {
            InstructionReaders.writeFloatArray(packet, 2012131568, 13, parameters.getParameterFloatArray(index));
            return;
        }

        if (type == 3)
        {
            InstructionReaders.writeIntCompact(packet, 2012131568, 13, parameters.getParameterInt(index));
            return;
        }

        if (type == 19)
        {
            InstructionReaders.writeIntArray(packet, 2012131568, 13, parameters.getParameterIntArray(index));
            return;
        }

        if (type == 4)
        {
            InstructionReaders.writeLongCompact(packet, 2012131568, 13, parameters.getParameterLong(index));
            return;
        }

        if (type == 20)
        {
            InstructionReaders.writeLongArray(packet, 2012131568, 13, parameters.getParameterLongArray(index));
            return;
        }

        if (type == 2)
        {
            InstructionReaders.writeShort(packet, 2012131568, 13, parameters.getParameterShort(index));
            return;
        }

        if (type == 18)
        {
            InstructionReaders.writeShortArray(packet, 2012131568, 13, parameters.getParameterShortArray(index));
            return;
        }

        if (type == 10)
        {
            InstructionReaders.writeString(packet, 2012131568, 13, parameters.getParameterString(index));
            return;
        }

        if (type == 26)
        {
            InstructionReaders.writeStringArray(packet, 2012131568, 13, parameters.getParameterStringArray(index));
            return;
        }
    }
}
