/*
 * Static helpers that pack a subscription into a Message, read it back, and deliver a message to a
 * list of destination ids. Packing writes four scalar slots and an index array in slot 4, then
 * appends each device source message through NestedMessageCodec; getEmbeddedMessage uses that
 * array to pull one back out, while findEmbeddedMessageIndex scans a trailer of id triples at the
 * end of a message. sendToSubscribers resolves each destination to a route through
 * MessageInboxMap, encodes one DataPacket2 per route, sends each through its target's client, and
 * then hands the message once to LocalDispatcher if any destination is a service known to
 * MessageInboxMap.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

/*
 *    Packs subscription data into messages and sends them to the
 *    subscribed destinations.
 */


public class DeviceCommSubscriptions
{
    /**
     * Fixed int that createDataPacket2 passes to JobFactory.encode right after the message.
     */
    public static final int    ABSENT_INT   = -2147483647;
    public static final int    DEFAULT_PORT = 30000;

    public static final long   CMD_1010     =   1010L;
    public static final long   CMD_1011     =   1011L;
    public static final long   CMD_1012     =   1012L;
    public static final long   CMD_1013     =   1013L;
    public static final long   CMD_1014     =   1014L;
    public static final long   CMD_1020     =   1020L;
    public static final long   CMD_1021     =   1021L;
    public static final long   CMD_1022     =   1022L;
    public static final long   CMD_1023     =   1023L;
    public static final long   CMD_1024     =   1024L;
    public static final long   CMD_1025     =   1025L;
    public static final long   CMD_1026     =   1026L;
    public static final long   CMD_1027     =   1027L;
    public static final long   CMD_1028     =   1028L;
    public static final long   CMD_1029     =   1029L;
    public static final long   CMD_1030     =   1030L;
    public static final long   CMD_1031     =   1031L;
    /**
     * Has the same value as CMD_1031, so comparing by value cannot tell the two apart.
     */
    public static final long   CMD_1031_ALT =   1031L;
    public static final long   CMD_1040     =   1040L;
    public static final long   CMD_1041     =   1041L;
    public static final long   CMD_1042     =   1042L;
    public static final long   CMD_1043     =   1043L;
    public static final long   CMD_1044     =   1044L;
    public static final long   CMD_1050     =   1050L;
    public static final long   CMD_1051     =   1051L;
    public static final long   CMD_1060     =   1060L;
    public static final long   CMD_1061     =   1061L;
    public static final long   CMD_1062     =   1062L;
    public static final long   CMD_1063     =   1063L;
    public static final long   CMD_1070     =   1070L;
    public static final long   CMD_1071     =   1071L;
    public static final long   CMD_1072     =   1072L;
    public static final long   CMD_1073     =   1073L;
    public static final long   CMD_1080     =   1080L;
    public static final long   CMD_1081     =   1081L;
    public static final long   CMD_1090     =   1090L;
    public static final long   CMD_1091     =   1091L;
    public static final long   CMD_1100     =   1100L;
    public static final long   CMD_1101     =   1101L;
    public static final long   CMD_1102     =   1102L;
    public static final long   CMD_1103     =   1103L;
    public static final long   CMD_1104     =   1104L;
    public static final long   CMD_1110     =   1110L;
    public static final long   CMD_1111     =   1111L;
    public static final long   CMD_1112     =   1112L;
    public static final long   CMD_1113     =   1113L;
    public static final long   CMD_1114     =   1114L;
    public static final long   CMD_1120     =   1120L;
    public static final long   CMD_1121     =   1121L;
    public static final long   CMD_1122     =   1122L;
    public static final long   CMD_1123     =   1123L;
  
    public static final long   NO_ID        =     -1L;


    /**
     * Slot layout written here: 0 source id, 1 source type, 2 service id, 3 channel id, 4 an int
     * array with one entry per device source. Each entry holds the header index returned by
     * NestedMessageCodec.appendMessageParams for that source, or -1 for a null source. A null or
     * empty source array yields the one-element array {-1}.
     */
    public static void packSubscriptionParams(Message msg, long src, int srcType,
                                              long svcID, long chID, Message[] devicesSources) {
        msg.setParameterLong(src, 0);
        msg.setParameterInt(srcType, 1);
        msg.setParameterLong(svcID, 2);
        msg.setParameterLong(chID, 3);

        if (devicesSources!=null && devicesSources.length>0) {
            int[] sourceIndexes = new int[devicesSources.length];
            msg.setParameterIntArray(sourceIndexes, 4);
            for (int i=0; i<devicesSources.length; i++) {
                if (devicesSources[i]!=null) {
                    int src_i = NestedMessageCodec.appendMessageParams(msg, devicesSources[i]);
                    sourceIndexes[i] = src_i;
                } else {
                    sourceIndexes[i] = -1;
                }
            }
        } else {
            msg.setParameterIntArray(new int[]{ -1 }, 4);
        }
    }

    /**
     * Readers for slots 0 to 3 as written by packSubscriptionParams; getFlags returns slot 3,
     * which packing fills with the channel id.
     */
    public static long  getSourceId(Message msg)           { return msg.getParameterLong(0);  }
    public static int getSourceType(Message msg)           { return msg.getParameterInt(1);   }
    public static long      getServiceId(Message msg)      { return msg.getParameterLong(2);  }
    public static long      getFlags(Message msg)          { return msg.getParameterLong(3);  }



    /**
     * Looks for a trailer at the end of the parameters: the last int is an end marker, the int
     * before it a count N, and before that N triples of master id, service id and index. Returns
     * the index from the first triple matching both ids, or -1 for a null message, no parameters,
     * a missing marker, N of zero or less, or no match.
     */
    public static int findEmbeddedMessageIndex(Message masterSource, long masterID, long serviceID) {
      if (masterSource==null) {
          return -1;
      }

      int embeddedIndex  = -1;
      int paramCount = ((InternalMessage) masterSource).getParameterCount();
      if (paramCount>0) {
          if (masterSource.getParameterInt(paramCount-1)==836452130) {   // End marker
              int numEmbedded = masterSource.getParameterInt(paramCount-2);
              if (numEmbedded>0) {
                 // Example: 20 parameters with N = 2 start the triples at 20 - 2 - 6 = 12, so they
                 // occupy slots 12-14 and 15-17.
                 int embeddedIndexesStart = paramCount-2-(numEmbedded*3);
                 for (int i=0; i<numEmbedded; i++) {
                     long mID      = masterSource.getParameterLong(embeddedIndexesStart);
                     embeddedIndexesStart++;
                     long sID      = masterSource.getParameterLong(embeddedIndexesStart);
                     embeddedIndexesStart++;
                     int  myIndex  = masterSource.getParameterInt(embeddedIndexesStart);
                     embeddedIndexesStart++;
                     if (mID==masterID && sID==serviceID) {
                         return myIndex;
                     }
                 }
              }
          } else {
              return -1;
          }
      }

      return -1;
    }


    /**
     * Reads the index array in slot 4 and extracts the nested message whose header index is stored
     * at position embeddedIndex. A negative or out-of-range position, or a stored -1, gives null.
     */
    public static Message getEmbeddedMessage(Message masterSource, int embeddedIndex) {
          if (embeddedIndex<0) {
              return null;
          }
          int[] sourceIndexes = masterSource.getParameterIntArray(4);
          if (embeddedIndex<sourceIndexes.length) {
              if (sourceIndexes[embeddedIndex]==-1){
                  return null;
              } else {
                  return NestedMessageCodec.extractEmbeddedMessage(masterSource, sourceIndexes[embeddedIndex]);
              }
          } else {
              return null;
          }
    }




    /**
     * Encodes and sends one packet per destination that has a route, with addHttp choosing
     * confirmed sending, and logs the send when CommunicationChannel.verbose is set. An exception
     * from sending is rethrown before the local delivery below is reached.
     */
    public static void sendToSubscribers(long src, Message msg,
                                         long servID, long[] mySources, boolean addHttp)  throws Exception {

        Vector targetMessages = collectSubscriptionTargets(mySources);
        if (targetMessages.size()>0) {
            // packets and targetMessages share indexes; sendSubscriptionUpdates relies on that
            // pairing to find each packet's client.
            DataPacket2[] packets = new DataPacket2[targetMessages.size()];
            for (int i=0; i<targetMessages.size(); i++) {
                SubscriptionTarget target = (SubscriptionTarget)targetMessages.elementAt(i);

                packets[i] = createDataPacket2(target.protocol, target.sourceAddress, 
                                             src, target.destinationAddress, servID, msg)
                                             ;
            }

            if (CommunicationChannel.verbose) {
                String dest = "";
                if (mySources == null) {
                    dest = "NULL Dest, ";
                } else {
                    for (int i=0; i<mySources.length; i++) {
                        dest += mySources[i] + ", ";
                    }
                }

                String mID = "NULL_ID";
                if (msg != null) {
                    mID = msg.getMessageID() + "";
                }
                LogManager2.getLogger(CommunicationChannel.logName).log(CommunicationChannel.elapsedSinceStart() +
                                           " SpCM_SND: " + src
                                           + ", dest: " + dest + "pMsgID: " + mID
                                           + ", svcID: " + servID + ", conf: " + addHttp + ", stack: " + ThreadUtil.captureStackTrace());
            }
    

            sendSubscriptionUpdates(packets, targetMessages, addHttp);
        }


        // Hand the message once to the local dispatcher when any destination is a known service.
        for (int i=0; i<mySources.length; i++) {
            // The break means only the first matching destination triggers delivery. The
            // LocalDelivery carries src, servID and msg, with the other fields set to -1, null or
            // false.
            if (MessageInboxMap.getInstance().hasService(mySources[i])) {
              LocalDelivery delivery = new LocalDelivery();
              delivery.set(-1, src, null, servID, msg, -1, false, -1, -1, -1L, -1L);
              LocalDispatcher.dispatch(delivery);
              break;
            }
        }

    }


    /**
     * Turns destination ids into subscription targets, skipping Long.MAX_VALUE entries and ids
     * with no route. A one-value route makes the loop sleep and retry, while a longer route
     * supplies the three values stored in the target. Example: route {40} sleeps 65 before the
     * next lookup.
     */
    private static Vector collectSubscriptionTargets(long[] mySources) {
        SubscriptionTargetList targetMessages = new SubscriptionTargetList();
        MessageInboxMap msgInboxMap = MessageInboxMap.getInstance();

        for (int i=0; i<mySources.length; i++) {
            long destID = mySources[i];
            if (destID==Long.MAX_VALUE) {
                continue;
            }

    
            while (true) {
                int[] route = msgInboxMap.findRoute(destID, false);
                if (route==null) {
                    break;
                } else if (route.length==1) {
                    // A single value means the route is still being switched:
                    // wait about that many milliseconds and look it up again.
                    System.out.println("wait before p2p switching................... 10: " + route[0]);
                    try {
                          Thread.sleep(25 + route[0]);
                    } catch (Throwable ex) { }
                    System.out.println("wait before p2p switching................... 20: " + route[0]);
                } else {
                    targetMessages.addTarget(destID, 
                        route[0], route[1], route[2]);
                    break;
                }
            }
        }

        return targetMessages.toVector();
    }


    /**
     * Encodes msg for one target through JobFactory.encode. An exception is logged and null is
     * returned, so the caller's packet array can hold null entries.
     */
    private static DataPacket2 createDataPacket2(int protocol, CommAddress sourceAddress, long sourceId, CommAddress destinationAddress, long serviceId, Message msg)  {
        DataPacket2 dataPacket = null;
        try {
            dataPacket = JobFactory.encode(protocol, sourceAddress.getAddress(), destinationAddress.getAddress(), sourceId, serviceId, (InternalMessage)msg, 
                            ABSENT_INT, false, -1, -1,
                            Long.MIN_VALUE, -1L)
                            ; 
        } catch (Exception ex) {
            System.out.println("Error in createDataPacket2 in DEviceCommSubcription: " + ex);
            ex.printStackTrace();
        }
        return dataPacket;
    }



    /**
     * Sends packet i through the client of target i, found by that target's clientIndex; targets
     * whose client is null are skipped. The first exception is logged and rethrown, so later
     * packets are not sent.
     */
    private static void sendSubscriptionUpdates(DataPacket2[] dataPacket,
                                                Vector targetMessages, boolean addHttp) throws Exception {
        if (dataPacket==null) {
            return;
        }

        MessageInboxMap msgInboxMap = MessageInboxMap.getInstance();

        LabClient p2pComm = null;
        Object targetService = null;
        for (int i=0; i<dataPacket.length; i++) {
            try {
                DataPacket2 myPacket = dataPacket[i];
                targetService =  (SubscriptionTarget)targetMessages.elementAt(i);
                p2pComm = msgInboxMap.getEntry(((SubscriptionTarget)targetService).clientIndex).getClient();

                if (p2pComm!=null) {
                    if (addHttp) {
                        p2pComm.sendConfirmed(myPacket);
                    } else {
                        p2pComm.send(myPacket);
                    }
                }
            } catch (Exception e) {
                System.out.println("Error in sendSubscriptionUpdateMessage (DevCommSubs): " + e);
                e.printStackTrace();
                throw e;
            }
        }
    }


}
