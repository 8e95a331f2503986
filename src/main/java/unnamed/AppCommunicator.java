package unnamed;

import java.util.Vector;

import lorlelin.nativeCode.WindowsUtil2005;

/**
 * Creates the named IPC channel on construction and receives incoming messages through onEvent.
 * Requests are paired with responses by RequestID.
 */
public abstract class AppCommunicator implements EventListener2
{
  public static final String NAT_HEALTH = "NAT_HEALTH";
  public static final String NODE_ID = "NODE_ID";
  public static final String IS_REGISTERED = "IS_REGISTERED";

  public static final String  REGISTRATION_DONE = "REGISTRATION_DONE";

  public static final String TRIGGER_MIONET_STOP = "TRIGGER_MIONET_STOP";

  public static final String ANNOUNCE_MIONET_STOP = "ANNOUNCE_MIONET_STOP";

  public static final String ANNOUNCE_UPDATE_STOP = "ANNOUNCE_UPDATE_STOP";
  public static final String CHOOSE_UPDATE_DELAY = "CHOOSE_UPDATE_DELAY";

  public static final String ROOT_NODE_NAME = "ROOT_NODE_NAME";
  public static final String ROOT_NODE_OWNER_FULL_NAME = "ROOT_NODE_OWNER_FULL_NAME";

  public static final String IS_CAMERA_CONNECTED = "IS_CAMERA_CONNECTED";

  public static final String MOVE_CURSOR = "MOVE_CURSOR";
  public static final String DOES_DUPLICATE_USER_APP_EXIST =
      "DOES_DUPLICATE_USER_APP_EXIST";
  public static final String CLOSE_DESKTOP_EXECUTABLE =
      "CLOSE_DESKTOP_EXECUTABLE";
  public static final String GET_VERSION_STATUS =
      "GET_VERSION_STATUS";
  public static final String GET_UPDATE_PROGRESS_PERCENT =
      "GET_UPDATE_PROGRESS_PERCENT";
  public static final String BEGIN_DOWNLOAD =
      "BEGIN_DOWNLOAD";
  public static final String CREATE_UPDATE_SCRIPT =
      "CREATE_UPDATE_SCRIPT";
  public static final String EXECUTE_UPDATE =
      "EXECUTE_UPDATE";

  public static final String DO_REGISTRATION = "DO_REGISTRATION";

  public static final String VALUE_KEY = "ValueKey";
  public static final String VALUE_KEY2 = "ValueKey2";
  public static final String VALUE_KEY3 = "ValueKey3";
  public static final String VALUE_KEY4 = "ValueKey4";

  public static final String SEQUENCE_NUMBER_KEY = "SequenceNumber";
  
  public static final String MIONET_DEVICE = "MioNetDevice";

  // This channel may have an integer suffix appended indicating which user,
  // see mioNetUserName(int)
  public static final String MIONET_USER = "MioNetUser";
  
  public static final String MIONET_DESKTOP = "MioNetDesktop";

  // MessageType values
  public static final int TYPE_REQUEST = 1;
  public static final int TYPE_RESPONSE = 2;

  // MessageType is either TYPE_REQUEST or TYPE_RESPONSE
  public static final String MESSAGE_TYPE_KEY = "MessageType";

  // The requestID field
  public static final String REQUEST_ID_KEY = "RequestID";

  public int requestCounter = 0;
  public Vector pendingResponses = new Vector(10);

  public long channelAddress = -1;

  public long startTime = System.currentTimeMillis();

  public AppCommunicator()
  {
    String name = getChannelName();
    System.out.println("AppCommunicator about to create channel for " + name);
    // getChannelName is called from this constructor, so subclasses must return the name without
    // relying on their own field initialisers.
    channelAddress = WindowsUtil2005.ipcChannelCreateNew(name,
      1, 10000L);
    System.out.println("AppCommunicator created channel for " + name + " with address of " + channelAddress);
    WindowsUtil2005.ipcChannelAddListener(channelAddress, this);
    System.out.println("AppCommunicator.<init> channelName: " +
        name + " channelAddress: " + channelAddress);
  }

  public void postMessage(IpcXmlMessage message)
  {
    WindowsUtil2005.ipcChannelPostData(channelAddress, message);
  }

  public IpcXmlMessage createMessage(String destination, String messageType)
  {
    return new IpcXmlMessage(getChannelName(), destination, messageType);
  }

  /**
   * Taken under the shared lock so that concurrent senders never reuse an ID. The counter wraps to
   * negative after Integer.MAX_VALUE requests.
   */
  private int nextRequestId()
  {
    int requestId;
    synchronized(lock)
    {
      requestId = requestCounter;
      requestCounter++;
    }
    return requestId;
  }

  public Object lock = new Object();

  /**
   * Get the channel for a specific MioNet user device ID
   * @param deviceId Device ID for a certain MioNet user
   * @return Name of the channel
   */
  public static String mioNetUserName(int deviceId)
  {
    return MIONET_USER + deviceId;
  }
  
  /**
   * Send an IPC message and wait for a timed out response
   * @param message IpcXmlMessage to be sent
   * @return the response or null if timed out
   */
  public IpcXmlMessage sendRequest(IpcXmlMessage message, int timeoutMilliseconds)
  {
    int requestId = nextRequestId();
    message.setIntValue(REQUEST_ID_KEY, requestId);
    message.setIntValue(MESSAGE_TYPE_KEY, TYPE_REQUEST);

    // post the message
    WindowsUtil2005.ipcChannelPostData(channelAddress, message);
    // wait for a response
    long timeLeft;
    long startTime = System.currentTimeMillis();
    // Waits on this object until notified or until the remaining time runs out, then scans
    // pendingResponses for this request's ID. Responses that never match stay in the list.
    while((System.currentTimeMillis() - startTime) < timeoutMilliseconds)
    {
      // wait for the rest of the timeout
      try
      {
        synchronized(this)
        {
          timeLeft = (startTime + timeoutMilliseconds) - System.currentTimeMillis();
          // a response that came before this wait began notified no one: it is taken at once
          if(timeLeft > 0 && indexOfResponse(requestId) < 0)
          {
            // Waking up early, for example from a notify for another request, only causes a
            // rescan. The total wait is still bounded by timeoutMilliseconds.
            wait(timeLeft);
          }
        }
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
      // check for the message, by request id
      // if found, return it
      synchronized(pendingResponses)
      {
        int i = indexOfResponse(requestId);
        if(i >= 0)
        {
          // remove the response and return it
          return (IpcXmlMessage)pendingResponses.remove(i);
        }
      }
    }
    return null;
  }

  private int indexOfResponse(int requestId)
  {
    for(int i = 0; i < pendingResponses.size(); i++)
    {
      if(((IpcXmlMessage)pendingResponses.elementAt(i)).getIntValue(REQUEST_ID_KEY, -1) == requestId)
        return i;
    }
    return -1;
  }

  
  /**
   * Mark a message as a response coming from a request
   * @param response Response to a request
   * @param request Request that was responded to
   */
  public static void markAsResponse(IpcXmlMessage response, IpcXmlMessage request)
  {
    // use the id of the request message
    response.setIntValue(REQUEST_ID_KEY, request.getIntValue(REQUEST_ID_KEY, -1));
    response.setIntValue(MESSAGE_TYPE_KEY, TYPE_RESPONSE);
  }

  /**
   * Send the response to an IPC request and mark it as a response
   * @param response Response that will be sent
   * @param request Request being responded to
   */
  public void respond(IpcXmlMessage response, IpcXmlMessage request)
  {
    markAsResponse(response, request);
    WindowsUtil2005.ipcChannelPostData(channelAddress, response);
  }

  /**
   * Get the name of the channel, generally defined as a MIONET_XXX value
   * @return Name of the channel
   */
  public abstract String getChannelName();

  /**
   * Handle a received IPC request. Override this function
   * @param message Message that was just received
   */
  public abstract void onEvent(IpcXmlMessage message);

  /**
   * Does the named channel exist?
   * @param channelName Name of the channel (e.g. MIONET_USER)
   * @return true/false, or resultOnFailure if no response was obtained
   */
  public boolean isChannelConnected(String channelName, boolean resultOnFailure)
  {
    IpcXmlMessage response;
    IpcXmlMessage message = new IpcXmlMessage(this.getChannelName(),
      "MioNetService", "INeedThe411OnThisChannel");
    message.setStringValue("CHANNEL_ID", channelName);
    // Uses a fixed 100 ms timeout. When there is no reply, the caller's fallback value is
    // returned.
    response = sendRequest(message, 100);
    if(response == null)
    {
      System.out.println("AppCommunicator.isChannelConnected " +
          "ERROR failed to obtain response");
      return resultOnFailure;
    }
    else
    {
      return response.getBooleanValue("TRUE_OR_FALSE", resultOnFailure);
    }

  }
}
