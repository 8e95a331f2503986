/*
 * Keeps the list of MonitorReceiver objects and serves both monitor control requests and monitor
 * data messages. Data envelopes passed to enqueueMessage go into an ObjectDispenser on a named
 * pool, which calls back receiveData on a pool thread; that method routes each envelope to the
 * monitor named in its first long parameter. receiveMonitorRequest picks a handler from the call's
 * receiver ID, runs it once for every locally known receiver ID in the buffer and stores each
 * reply in the matching buffer slot. start must run before any other method, since it creates the
 * receiver list and the dispenser. The list is guarded by this object's lock.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

public class MonitorReceiverManager implements DataReceiver {

  /**
   * Created in start; before that every method that walks the list fails on null.
   */
  private Vector receivers = null;

  private LabClient errorListener = null;

  private ObjectDispenser dispenser = null;

  /**
   * Subscribes the given ID to the idle handler of every monitor currently in the list.
   */
  public synchronized void startMonitors(long receiverID) {
    for (int i = 0; i < receivers.size(); i++) {
      MonitorReceiver receiver = (MonitorReceiver) receivers.elementAt(i);
      receiver.idleHandler.addSubscriber(receiverID);
    }
  }

  /**
   * Undoes startMonitors for the given ID across every monitor in the list.
   */
  public synchronized void stopMonitors(long receiverID) {
    for (int i = 0; i < receivers.size(); i++) {
      MonitorReceiver receiver = (MonitorReceiver) receivers.elementAt(i);
      receiver.idleHandler.removeSubscriber(receiverID);
    }
  }

  public LabClient getErrorListener() {
    return errorListener;
  }

  public void setErrorListener(LabClient errorListener) {
    this.errorListener = errorListener;
  }

  public void start() {
    // Capacity 5, growing by 5; a second call to start replaces both the list and the dispenser,
    // dropping existing monitors.
    receivers = new Vector(5, 5);
    dispenser = new ObjectDispenser("GENERAL_SERVICE_THREAD_POOL_M100");
    // Registering this manager as the only listener routes every queued envelope back into
    // receiveData.
    dispenser.addListener(this);
  }

  public synchronized void addReceiver(MonitorReceiver receiver) {
    receivers.addElement(receiver);
  }

  /**
   * Removes only the first monitor with this ID; an unknown ID changes nothing.
   */
  public synchronized void removeReceiver(long monitorID) {
    int index = indexOf(monitorID);
    if (index != -1) {
      receivers.removeElementAt(index);
    }
  }

  /**
   * Linear search returning the first position whose monitor ID matches, or -1 when none does.
   */
  private synchronized int indexOf(long monitorID) {
    for (int i = 0; i < receivers.size(); i++) {
      MonitorReceiver receiver = (MonitorReceiver) receivers.elementAt(i);
      if (receiver.getMonitorID() == monitorID) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Same search as indexOf, but returns the monitor itself or null.
   */
  private synchronized MonitorReceiver findReceiver(long monitorID) {
    for (int i = 0; i < receivers.size(); i++) {
      MonitorReceiver receiver = (MonitorReceiver) receivers.elementAt(i);
      if (receiver.getMonitorID() == monitorID) {
        return (MonitorReceiver) receivers.elementAt(i);
      }
    }
    return null;
  }

  /**
   * Receives a monitor message from the dispenser and hands it to the
   * monitor receiver it is addressed to.
   *
   * @param messageEnvelope Object The data that is sent by the dispenser
   */
  public void receiveData(Object messageEnvelope) {
    // Cast outside the try, so a non-envelope object throws out of this method; ObjectDispenser
    // catches and logs it per listener.
    MessageEnvelope envelope = (MessageEnvelope) messageEnvelope;
    try {
      Message msg = envelope.getMessage();
      // Monitor data messages carry the monitor ID at parameter 0 and the device receiver ID at
      // parameter 1.
      long monitorID = msg.getParameterLong(0);
      long receiverID = msg.getParameterLong(1);

      // Envelopes for a device DeviceManager2 does not report, or for an unknown monitor, are
      // dropped silently.
      if (DeviceManager2.getInstance().hasDevice(receiverID)) {
        MonitorReceiver existMonitor = findReceiver(monitorID);
        if (existMonitor != null) {
          existMonitor.onEvent(envelope);
        }
      }
    }
    catch (Exception exc) {
      System.out.println("Error in receiveMonitorMessage in MonitorReceiverManager: " + exc);
    }
  }

  /**
   * Returns at once; delivery happens later through receiveData, and the dispenser ignores null
   * envelopes and any envelope added after it stops.
   */
  public void enqueueMessage(MessageEnvelope messageEnvelope) {
    dispenser.addObject(messageEnvelope);
  }

  /**
   * Slots of the buffer line up with its receiver IDs, so a reply for receiverIDs[i] is stored at
   * i; IDs DeviceManager2 does not report keep their slot untouched. Because the handler runs once
   * per local ID, a create call listing two local devices creates two monitors.
   */
  public void receiveMonitorRequest(PendingCall call, MessageBuffer buff) {
    try {
      long[] receiverIDs = buff.getReceiverIDs();

      for (int i = 0; i < receiverIDs.length; i++) {
        if (DeviceManager2.getInstance().hasDevice(receiverIDs[i])) {
          try {
            Message message = call.getMessage();
            // The create handler also needs this message ID; any other message on this receiver
            // ID, or an unmatched receiver ID, stores no reply.
            if ( (call.getReceiverId() == 1400000005L) &&
                (message.getMessageID() == 1200000005L)) {
              Message msg = processCreateMonitor(call, receiverIDs[i]);
              if (msg != null) {
                buff.storeAt(msg, i);
              }
            }
            else if (call.getReceiverId() == 1400000010L) {
              Message msg = processAddMonitor(call, receiverIDs[i]);
              if (msg != null) {
                buff.storeAt(msg, i);
              }
            }
            else if (call.getReceiverId() == 1400000011L) {
              Message msg = processAddSubscriber(call, receiverIDs[i]);
              if (msg != null) {
                buff.storeAt(msg, i);
              }
            }
            else if (call.getReceiverId() == 1400000012L) {
              Message msg = processRemoveSubscribers(call, receiverIDs[i]);
              if (msg != null) {
                buff.storeAt(msg, i);
              }
            }
            else if (call.getReceiverId() == 1400000013L) {
              Message msg = processSetOwner(call, receiverIDs[i]);
              if (msg != null) {
                buff.storeAt(msg, i);
              }
            }
            else if (call.getReceiverId() == 1400000014L) {
              Message msg = processRemoveSubscriber(call, receiverIDs[i]);
              if (msg != null) {
                buff.storeAt(msg, i);
              }
            }
            else if (call.getReceiverId() == 1400000015L) {
              Message msg = processRemoveMonitor(call, receiverIDs[i]);
              if (msg != null) {
                buff.storeAt(msg, i);
              }
            }
          }
          catch (Exception ex) {
            // An exception for one receiver ID fills only that slot with a notify message and the
            // loop continues with the next ID.
            Message messageDuplicate = MessageFactory.createNotifyMessage(1100000001L);
            messageDuplicate.addParameterLong(123456789L);
            messageDuplicate.addParameterString("NULL message was given by the receiver.");
            buff.storeAt(messageDuplicate, i);
          }
        }
      }
    }
    catch (Exception exc) {
      System.out.println("Error in receiveMonitorRequest: " + exc);
    }
  }

  private boolean isAllowed(long senderID, long receiverID, long serviceID) {
    return true;
  }

  /**
   * Checks run in order: monitor exists, permission, then lock. Only message 1200000011 stops the
   * monitor and asks for an update with parameter 2; any other message ID still gets the success
   * response. In neither case is the monitor removed from the list.
   */
  private Message processRemoveMonitor(PendingCall pcall, long receiverID) {
    long monitorID, senderID;
    try {
      Message msg = pcall.getMessage();
      monitorID = msg.getParameterLong(0);
      senderID = msg.getParameterLong(1);
      long temp = msg.getParameterLong(2);

      MonitorReceiver existMonitor = findReceiver(monitorID);
      if (existMonitor == null) {
        Message messageNotFound = MessageFactory.createNotifyMessage(1100000010L);
        messageNotFound.addParameterString("Monitor Receiver does not exist.");
        return messageNotFound;
      }

      //check here for permission of target, and sender!
      if (!isAllowed(pcall.getSenderId(), existMonitor.getTargetID(), existMonitor.getServiceID())) {
        Message messageNotAllowed = MessageFactory.createNotifyMessage(1100000004L);
        messageNotAllowed.addParameterString("Action is not allowed due to " +
                                             "CENTRAL SECURITY RESTRICTION");
        return messageNotAllowed;
      }
      // check for temp. lock, then if not owner
      if (existMonitor.getPendingID() != Long.MIN_VALUE &&
          existMonitor.getPendingID() != pcall.getSenderId()) {
        Message messageNotOwner = MessageFactory.createNotifyMessage(1100000009L);
        messageNotOwner.addParameterString("Monitor Receiver is exclusively " +
                                           "controlled by another caller.");
        return messageNotOwner;
      }
      if (msg.getMessageID() == 1200000011L) {
        existMonitor.stop();
        existMonitor.idleHandler.requestUpdate(temp);
      }
    }
    catch (Exception ex) {
      System.out.println("Error in processRemoveMonitor: " + ex);
      Message messageBadParam = MessageFactory.createNotifyMessage(1100000016L);
      messageBadParam.addParameterString("Invalid monitor attribute parameter(s)");
      return messageBadParam;
    }
    return MessageFactory.createResponseMessage(1300000014L);
  }

  /**
   * Despite its name, this handler sets the monitor's auto-refresh flag from boolean parameter 2.
   * It forces an update only when the flag actually changes, but returns success either way.
   */
  private Message processRemoveSubscriber(PendingCall pcall, long receiverID) {
    long monitorID, senderID;
    try {
      Message msg = pcall.getMessage();
      monitorID = msg.getParameterLong(0);
      senderID = msg.getParameterLong(1);
      boolean enabled = msg.getParameterBoolean(2);

      MonitorReceiver existMonitor = findReceiver(monitorID);
      if (existMonitor == null) {
        Message messageNotFound = MessageFactory.createNotifyMessage(1100000010L);
        messageNotFound.addParameterString("Monitor Receiver does not exist.");
        return messageNotFound;
      }

      //check here for permission of target, and sender!
      if (!isAllowed(pcall.getSenderId(), existMonitor.getTargetID(), existMonitor.getServiceID())) {
        Message messageNotAllowed = MessageFactory.createNotifyMessage(1100000004L);
        messageNotAllowed.addParameterString("Action is not allowed due to " +
                                             "CENTRAL SECURITY RESTRICTION");
        return messageNotAllowed;
      }
      // check for temp. lock, then if not owner
      if (existMonitor.getPendingID() != Long.MIN_VALUE &&
          existMonitor.getPendingID() != pcall.getSenderId()) {
        Message messageNotOwner = MessageFactory.createNotifyMessage(1100000009L);
        messageNotOwner.addParameterString("Monitor Receiver is exclusively " +
                                           "controlled by another caller.");
        return messageNotOwner;
      }

      if (existMonitor.isAutoRefresh() != enabled) {
        existMonitor.setAutoRefresh(enabled);
        existMonitor.idleHandler.forceUpdate(pcall.getSenderId());
      }
    }
    catch (Exception ex) {
      System.out.println("Error in proceesRemoveSubscriber: " + ex);
      return MessageFactory.createNotifyMessage(1100000015L);
    }
    return MessageFactory.createResponseMessage(1300000013L);
  }

  /**
   * Stores parameter 2 as the monitor's pending ID, the value the lock check compares against.
   * Since that check runs first, only an unlocked monitor or the current holder can change it, and
   * passing Long.MIN_VALUE unlocks it again.
   */
  private Message processSetOwner(PendingCall pcall, long receiverID) {
    long monitorID, senderID;
    try {
      Message msg = pcall.getMessage();
      monitorID = msg.getParameterLong(0);
      senderID = msg.getParameterLong(1);
      long ownerID = msg.getParameterLong(2);

      MonitorReceiver existMonitor = findReceiver(monitorID);
      if (existMonitor == null) {
        Message messageNotFound = MessageFactory.createNotifyMessage(1100000010L);
        messageNotFound.addParameterString("Monitor Receiver does not exist.");
        return messageNotFound;
      }

      //check here for permission of target, and sender!
      if (!isAllowed(pcall.getSenderId(), existMonitor.getTargetID(), existMonitor.getServiceID())) {
        Message messageNotAllowed = MessageFactory.createNotifyMessage(1100000004L);
        messageNotAllowed.addParameterString("Action is not allowed due to " +
                                             "CENTRAL SECURITY RESTRICTION");
        return messageNotAllowed;
      }
      // check for temp. lock, then if not owner
      if (existMonitor.getPendingID() != Long.MIN_VALUE &&
          existMonitor.getPendingID() != pcall.getSenderId()) {
        Message messageNotOwner = MessageFactory.createNotifyMessage(1100000009L);
        messageNotOwner.addParameterString("Monitor Receiver is exclusively " +
                                           "controlled by another caller.");
        return messageNotOwner;
      }
      if (existMonitor.getPendingID() != ownerID) {
        existMonitor.setPendingID(ownerID);
        existMonitor.idleHandler.forceUpdate(pcall.getSenderId());
      }
    }
    catch (Exception ex) {
      System.out.println("Error in proceesRemoveSubscriber: " + ex);
      return MessageFactory.createNotifyMessage(1100000009L);
    }
    return MessageFactory.createResponseMessage(1300000012L);
  }

  /**
   * Unlike the other handlers it does no permission or lock check, and an unknown monitor still
   * gets the success response. Each ID in the array is removed, and an empty array still forces
   * one update.
   */
  private Message processRemoveSubscribers(PendingCall pcall, long receiverID) {
    long monitorID, senderID;
    try {
      Message msg = pcall.getMessage();
      monitorID = msg.getParameterLong(0);
      senderID = msg.getParameterLong(1);
      long[] senderIDs = msg.getParameterLongArray(2);

      MonitorReceiver existMonitor = findReceiver(monitorID);
      if (existMonitor != null) {
        for (int i = 0; i < senderIDs.length; i++) {
          existMonitor.removeServiceID(senderIDs[i]);
          System.out.println("Remove Monitor Subcriber: " + senderIDs[i]);
        }
        existMonitor.idleHandler.forceUpdate(pcall.getSenderId());
      }
    }
    catch (Exception ex) {
      System.out.println("Error in proceesRemoveSubscriber: " + ex);
      return MessageFactory.createNotifyMessage(1100000013L);
    }
    return MessageFactory.createResponseMessage(1300000011L);
  }

  private Message processAddSubscriber(PendingCall pcall, long receiverID) {
    long monitorID, senderID;
    try {
      Message msg = pcall.getMessage();
      monitorID = msg.getParameterLong(0);
      senderID = msg.getParameterLong(1);
      long temp = msg.getParameterLong(2);

      MonitorReceiver existMonitor = findReceiver(monitorID);
      // Parameter 2 is accepted as a service ID if the monitor auto-refreshes, if it equals the
      // pending ID, or if the monitor has no service IDs yet. With auto-refresh off, pending ID 42
      // and service IDs [7], adding 42 succeeds and adding 9 gets notify 1100000012.
      if (existMonitor != null &&
          (existMonitor.isAutoRefresh() || existMonitor.getPendingID() == temp ||
           existMonitor.getServiceIDs().length == 0)) {
        existMonitor.addServiceID(temp);
        existMonitor.idleHandler.forceUpdate(pcall.getSenderId());
      }
      else {
        return MessageFactory.createNotifyMessage(1100000012L);
      }
    }
    catch (Exception ex) {
      System.out.println("Error in proceesAddSubscriber: " + ex);
      return MessageFactory.createNotifyMessage(1100000012L);
    }
    return MessageFactory.createResponseMessage(1300000010L);
  }

  /**
   * After the same existence, permission and lock checks as the other handlers, only message
   * 1200000006 changes attributes; other message IDs get success with no change.
   */
  private Message processAddMonitor(PendingCall pcall, long receiverID) {
    long monitorID, senderID;
    String title;
    boolean autoRefresh;

    try {

      Message msg = pcall.getMessage();
      monitorID = msg.getParameterLong(0);

      MonitorReceiver existMonitor = findReceiver(monitorID);
      if (existMonitor == null) {
        Message messageNotFound = MessageFactory.createNotifyMessage(1100000010L);
        messageNotFound.addParameterString("Monitor Receiver does not exist.");
        return messageNotFound;
      }

      //check here for permission of target, and sender!
      if (!isAllowed(pcall.getSenderId(), existMonitor.getTargetID(), existMonitor.getServiceID())) {
        Message messageNotAllowed = MessageFactory.createNotifyMessage(1100000004L);
        messageNotAllowed.addParameterString("Action is not allowed due to " +
                                             "CENTRAL SECURITY RESTRICTION");
        return messageNotAllowed;
      }
      // check for temp. lock, then if not owner
      if (existMonitor.getPendingID() != Long.MIN_VALUE &&
          existMonitor.getPendingID() != pcall.getSenderId()) {
        Message messageNotOwner = MessageFactory.createNotifyMessage(1100000009L);
        messageNotOwner.addParameterString("Monitor Receiver is exclusively " +
                                           "controlled by another caller.");
        return messageNotOwner;
      }
      if (msg.getMessageID() == 1200000006L) {

        senderID = msg.getParameterLong(1);
        title = msg.getParameterString(2);
        long serviceID = msg.getParameterLong(3);
        int protocolType = msg.getParameterInt(4);
        boolean history = msg.getParameterBoolean(5);
        long interval = msg.getParameterLong(6);
        autoRefresh = msg.getParameterBoolean(7);

        // The create flag decides both whether parameter 9 holds an embedded template and whether
        // the monitor is activated after its update.
        boolean create = msg.getParameterBoolean(8);
        Message template = null;
        if (create) {
          template = NestedMessageCodec.extractEmbeddedMessage(msg, 9);
        }

        // A rejected attribute set returns before the forced update, so subscribers see no change.
        if (!existMonitor.setMonitorInfo(title, serviceID, protocolType, history, interval, autoRefresh, template)) {
          Message messageBadParam = MessageFactory.createNotifyMessage(1100000011L);
          messageBadParam.addParameterString("Invalid monitor attribute parameter(s)");
          return messageBadParam;
        }
        existMonitor.idleHandler.forceUpdate(pcall.getSenderId());
        if (create) {
          existMonitor.setActive(true);
        }
      }
    }
    catch (Exception ex) {
      System.out.println("Error in processAddMonitor: " + ex);
      Message messageBadParam = MessageFactory.createNotifyMessage(1100000011L);
      messageBadParam.addParameterString("Invalid monitor attribute parameter(s)");
      return messageBadParam;
    }
    return MessageFactory.createResponseMessage(1300000009L);
  }

  /**
   * Reads the attribute layout from parameters 0 to 7, with the embedded template at 7 always
   * required, then builds a monitor whose ID comes from the primary connection's nextId.
   */
  private Message processCreateMonitor(PendingCall pcall, long receiverID) {
    String title;
    boolean autoRefresh;

    try {
      Message msg = pcall.getMessage();
      title = msg.getParameterString(0);
      long serviceID = msg.getParameterLong(1);
      int protocolType = msg.getParameterInt(2);
      boolean history = msg.getParameterBoolean(3);

      // get message refresh interval
      long interval = msg.getParameterLong(4);
      long userID = msg.getParameterLong(5);
      autoRefresh = msg.getParameterBoolean(6);

      Message template = NestedMessageCodec.extractEmbeddedMessage(msg, 7);

      // authentication
      if (!isAllowed(pcall.getSenderId(), receiverID, serviceID)) {
        Message messageNotAllowed = MessageFactory.createNotifyMessage(1100000004L);
        messageNotAllowed.addParameterString("Action is not allowed due to " +
                                             "CENTRAL SECURITY RESTRICTION");
        return messageNotAllowed;
      }

      MonitorReceiver newMonitor = new MonitorReceiver();
      long monitorID = DeviceManager2.getInstance().getPrimaryConnection().nextId();

      newMonitor.setMonitorID(monitorID);
      newMonitor.setTargetID(receiverID);
      // The calling service becomes the monitor's first service ID, which also lets later
      // add-subscriber calls pass the empty-list rule.
      newMonitor.addServiceID(pcall.getSenderId());
      newMonitor.setCounters(pcall.getSenderId(), userID);

      if (!newMonitor.setMonitorInfo(title, serviceID, protocolType, history, interval, autoRefresh, template)) {
        Message messageBadParam = MessageFactory.createNotifyMessage(1100000011L);
        messageBadParam.addParameterString("Invalid monitor attribute parameter(s).");
        return messageBadParam;
      }

      // The monitor joins the list before it starts, so receiveData can route envelopes to it at
      // once; if a later step throws, it stays listed while the caller gets notify 1100000008.
      addReceiver(newMonitor);

      long[] receiverIDs = DeviceManager2.getInstance().getEntryIds();
      // A null entry list from DeviceManager2 leaves the monitor with no idle-handler subscribers.
      if (receiverIDs != null) {
        for (int i = 0; i < receiverIDs.length; i++) {
          newMonitor.idleHandler.addSubscriber(receiverIDs[i]);
        }
      }
      // started first: the updater has no connection source or monitor before it starts
      newMonitor.start(this);
      newMonitor.idleHandler.forceUpdate(pcall.getSenderId());

      Message response = MessageFactory.createResponseMessage(1300000004L);
      // The new monitor ID is the response's only parameter; callers pass it as parameter 0 of
      // later control messages.
      response.addParameterLong(monitorID);
      return response;
    }
    catch (Exception ex) {
      System.out.println("Error in processAddMonitor: " + ex);
      // Every exception in this handler, including missing parameters and a bad embedded template,
      // produces this one notify message.
      Message messageDuplicate = MessageFactory.createNotifyMessage(1100000008L);
      messageDuplicate.addParameterLong(1234458L);
      messageDuplicate.addParameterString("Monitor can not be momentarily started.");
      return messageDuplicate;
    }
  }
}
