/*
 * Aggregates user actions into one counter per event type and sub type, each holding a count and a
 * summed duration, and turns those counters into a request message for the server. Events enter
 * through logEvent, which finds or creates the counter. buildMessage serializes the counters, and
 * reset then clears them and restarts the elapsed-time clock; every caller runs the two in that
 * order. Messages leave in three ways: from the timer calling run, when the user changes, and
 * after every event in applet or portable builds. The last two go through an ActionLogTask on
 * TimerManager, and every send passes the rate check in sendLog.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;

/**
*   Collects counts and durations of user actions and sends them to the server.
*
*/
public class ActionLoggingManager implements Runnable
{
    // event types
    public static final int EVENT_TYPE_10 = 10;
    public static final int EVENT_TYPE_20 = 20;
    public static final int EVENT_TYPE_30 = 30;
    public static final int EVENT_TYPE_31 = 31;
    public static final int EVENT_TYPE_32 = 32;
    public static final int EVENT_TYPE_100 = 100;
    public static final int EVENT_TYPE_101 = 101;
    public static final int EVENT_TYPE_110 = 110;
    public static final int EVENT_TYPE_111 = 111;
    public static final int EVENT_TYPE_120 = 120;
    public static final int EVENT_TYPE_121 = 121;
    public static final int EVENT_TYPE_122 = 122;
    public static final int EVENT_TYPE_123 = 123;

    // item types
    public static final int ITEM_TYPE_10 = 10;
    public static final int ITEM_TYPE_20 = 20;
    public static final int ITEM_TYPE_30 = 30;
    public static final int ITEM_TYPE_31 = 31;
    public static final int ITEM_TYPE_100 = 100;
    public static final int ITEM_TYPE_101 = 101;

    /**
     * Created lazily by getInstance, which also registers it with the timer.
     */
    private static ActionLoggingManager instance = null;

    /**
     * Start of the current collection window; buildMessage reports now minus this as the elapsed
     * time, and reset moves it forward.
     */
    private long startTime;
    /**
     * Counters are kept in insertion order, and buildMessage writes them in that order.
     */
    private Vector events;  // holds elements of type EventCounter
    /**
     * User whose events are being collected. It starts at -1, so the first logEvent with a real id
     * counts as a user change; that flush finds no events and sends nothing.
     */
    public int userItemId = -1;

    /**
     * Together with minIntervalMs this allows at most 6 sends in any 60-second span.
     */
    private int maxSends = 6;                   // maximum number of sends
    private int minIntervalMs = 60 * 1000;      // 1 minute
    /**
     * Send times, newest at index 0, trimmed by recordSendTime to at most maxSends entries.
     */
    private LongVector recentSends = new LongVector( 10 );   // store times of sends

    /**
    *   Singleton method
    *
    */
    public static synchronized ActionLoggingManager getInstance()
    {
        if( instance == null )
        {
            instance = new ActionLoggingManager();
            // The same one-hour value is passed twice to TimerManager, which calls run to build,
            // reset and send.
            int delay = 60 * 60 * 1000; // 1 hour
            TimerManager.getInstance().scheduleDelayed( instance, delay, delay );
        }

        return instance;
    }

    /**
    *   Constructor
    *
    */
    private ActionLoggingManager()
    {
        startTime = System.currentTimeMillis();
        events = new Vector( 20 );
    }

    /**
     * Linear search, so each (eventType, subType) pair appears at most once in events. It has no
     * lock of its own and is called from the synchronized logEvent.
     */
    private EventCounter findOrCreateCounter( int eventType, int subType )
    {
        for( int i = 0; i < events.size(); i++ )
        {
            EventCounter c = (EventCounter)events.elementAt( i );

            if( ( c.eventType == eventType ) && ( c.subType == subType ) )
            {
                return c;
            }
        }

        EventCounter c = new EventCounter( eventType, subType );
        events.addElement( c );

        return c;
    }

    public void run()
    {
        // The message must be built before reset, because reset empties events; the other order
        // would always give null. Unlike logEvent, run sends on the calling thread instead of
        // scheduling a task.
        Message message = buildMessage();
        reset();

        if( message != null )
        {
            sendLog( message );
        }
    }

    /**
    *   Schedules the message to be sent to the server.
    *
    */
    private void postSendTask( Message message )
    {
        // The task later calls sendLog through forwardLog, so logEvent does not wait for delivery.
        ActionLogTask task = new ActionLogTask( message );
        TimerManager.getInstance().schedule( task );
    }

    /**
    *   Inserts the current time at the beginning of recentSends,
    *   and deletes the oldest item if there are more than maxSends.
    *
    */
    private void recordSendTime( long time )
    {
        recentSends.insertElementAt( new Long( time ), 0 );

        // Example: with maxSends 6, the seventh insert makes the size 7 and removes index 6, the
        // oldest time.
        if( recentSends.size() > maxSends )
        {
            recentSends.removeElementAt( maxSends );
        }
    }

    /**
    *   Looks at whether the oldest item in recentSends is
    *   less than minIntervalMs ago.
    *
    */
    private boolean isRateLimited()
    {
        // With fewer than maxSends recorded sends, nothing is limited.
        if( recentSends.size() < maxSends )
        {
            return false;
        }

        // The last entry is the oldest kept send. Example: six sends at 0 s to 50 s; at 55 s the
        // elapsed time is 55000, below 60000, so the send is limited; at 61 s it is allowed.
        long oldest = recentSends.getLong( recentSends.size() - 1 );
        long now = System.currentTimeMillis();
        long elapsedTime = now - oldest;

        // If recent sends are "too recent", disallow send.
        return( elapsedTime < minIntervalMs );
    }

    private void sendLog( Message message )
    {
        if( isRateLimited() )
        {
            System.out.println( "ActionLoggingManager: NOT sending message" );
            // The message is dropped, not queued, and its events were already reset by the caller.
            return; // rate limited
        }

        // The time is recorded before sending, so a failed delivery still counts toward the limit.
        recordSendTime( System.currentTimeMillis() );

        // 10030 is the same request type that buildMessage uses to create the message.
        Message result = WebDiskMessages.sendMessageDefault( message, 10030L, -1L );

        System.out.println( "ActionLoggingManager: Delivery Successful" );

        // A null reply, or a reply of message type 2, is treated as a failure.
        if( result == null || result.getMessageType() == 2 )
        {
            System.out.println( "ERROR: ActionLoggingManager: Delivery failed" );
        }
    }

    /**
    *   Reinitialize values and re-start time
    *
    */
    private void reset()
    {
        startTime = System.currentTimeMillis();
        events.removeAllElements();
    }

    /**
     * The result only chooses where logEvent takes the user id: types 101, 111, 121 and 123 use
     * the owner of the current node. Events of every type are still counted.
     */
    private boolean isLoggable( int type )
    {
        switch ( type )
        {
        case EVENT_TYPE_101:
        case EVENT_TYPE_111:
        case EVENT_TYPE_121:
        case EVENT_TYPE_123:
            return false;
        default:
            return true;
        }
    }

    /**
    *
    *   Distill the information into EventCounters ( one event counter per event type and sub type )
    *
    */
    public synchronized void logEvent( int eventType, int subType, long durationInMillis )
    {
        int id;

        if( isLoggable( eventType ) )
        {
            // The authenticated id is used, falling back to DeviceManager's id when it is -1.
            id = Authentication.getUserId();

            if( id == -1 )
            {
                id = DeviceManager.getUserId();
            }
        }
        else
        {
            id = DeviceManager.getCurrentNode().getOwner().getUserId();
        }

        boolean currentUserChanged = ( id != userItemId );

        // Counters of the previous user are flushed before the new event is counted, so each
        // message covers one userItemId. userItemId is updated only after buildMessage, because
        // buildMessage reads it.
        if( currentUserChanged ) // user changed
        {
            // When the user changes, make sure to log events for the previous user.
            Message msg = buildMessage();
            reset();

            if( msg != null )
            {
                postSendTask( msg );
            }

            userItemId = id;
        }

        EventCounter ec = findOrCreateCounter( eventType, subType );
        ec.addDuration( durationInMillis );

        // applets and portable builds send immediately
        if( TheApp.isApplet() || TheApp.isPortable() )
        {
            Message msg = buildMessage();
            reset();

            if( msg != null )
            {
                postSendTask( msg );
            }
        }
    }

    /**
    *   Returns null if there is no data to be logged.
    *
    */
    private synchronized Message buildMessage()
    {
        System.out.println( new StringBuffer().append( "ActionLoggingManager: creating message for userItemID=" ).append( userItemId ).toString() );

        // With no counters, callers get null and skip sending.
        if( events.size() == 0 )
        {
            return null;
        }

        int nodeId = DeviceManager.getNodeId();
        int currentUserId = userItemId;

        // Parameter layout: user id, node id, elapsed ms, counter count N, then N groups of event
        // type, sub type, count and total duration as a long. Example: two counters give 4 + 2×4 =
        // 12 parameters.
        Message msg = MessageFactory.createRequestMessage( 10030L );
        msg.addParameterInt( currentUserId );
        msg.addParameterInt( nodeId );

        int elapsedTime = (int)( System.currentTimeMillis() - startTime );
        msg.addParameterInt( elapsedTime );

        // add number of event types
        int numEventTypes = events.size();
        msg.addParameterInt( numEventTypes );

        for( int i = 0; i < numEventTypes; i++ )
        {
            EventCounter c = (EventCounter)events.elementAt( i );
            System.out.println( new StringBuffer().append( "ActionLoggingManager: added type=" ).append( c.eventType ).toString() );
            msg.addParameterInt( c.eventType );
            msg.addParameterInt( c.subType );
            msg.addParameterInt( c.count );
            msg.addParameterLong( c.totalDuration );
        }

        System.out.println( new StringBuffer().append( "ActionLoggingManager: added " ).append( numEventTypes ).append( " event types for nodeID=" ).append( nodeId ).toString() );

        return msg;
    }

    /**
     * Sends the message through that instance's rate-limited sendLog.
     */
    public static void forwardLog( ActionLoggingManager instance, Message message )
    {
        instance.sendLog( message );
    }

    /**
     * Carries one built message from postSendTask to the timer thread.
     */
    class ActionLogTask implements Runnable
    {
        private Message message;

        public ActionLogTask( Message message )
        {
            this.message = message;
        }

        public void run()
        {
            forwardLog( ActionLoggingManager.this, message );
        }
    }

    /**
    *   One of these per event type and sub type.
    *   This is used to store aggregate data about the events.
    */
    class EventCounter
    {
        public int eventType;
        public int subType;
        public int count;
        public long totalDuration;

        public EventCounter( int eventType, int subType )
        {
            this.eventType = eventType;
            this.subType = subType;
            count = 0;
            totalDuration = 0L;
        }

        /**
         * Example: durations of 200 and 300 ms give count 2 and totalDuration 500.
         */
        public void addDuration( long durationInMillis )
        {
            count++;
            totalDuration += durationInMillis;
        }
    }
}
