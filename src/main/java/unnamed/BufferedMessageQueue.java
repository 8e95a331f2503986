/*
 * Buffers QueuedMessage objects, at most one per priority, and hands them in batches to an
 * ObjectDispenser from a worker thread. addMessage starts that thread on first use. Every two
 * seconds run checks the buffer, and once it holds more than 400 entries or more than 40000 clock
 * units have passed since lastActivity was set, drainAll empties it into an array passed to
 * listener.addObject. removeMessageById lets callers take single entries out early, which also
 * restarts the idle timer. The buffer and the started flag are guarded by the object's lock, and
 * after a thread exits the next addMessage starts a fresh one.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

public class BufferedMessageQueue implements Runnable
{
    /**
     * Holds QueuedMessage entries, re-sorted by Collections.sort after every insert; addMessage
     * keeps out a second entry whose priority is already present.
     */
    private Vector      messages      = null;
    private ObjectDispenser   listener      = null;
    private boolean     running       = false;
    /**
     * True from the moment addMessage starts a worker until run clears it on an empty buffer, both
     * under the same lock, so addMessage starts no second thread while one is active.
     */
    private boolean     started       = false;
    /**
     * Flush thresholds checked by run: clock units elapsed since lastActivity, and buffer size.
     * Reaching exactly 40000 or 400 does not flush; only going beyond does.
     */
    private static final long TIME_TILL_FLUSH = 40000;
    private static final int  MAX_SIZE_TILL_FLUSH = 400;
    private long             sourceID      = -1;
    private long             serviceID     = -1;


    /**
     * Clock value from CurrentTimeClock set at thread start, on each removal, and on each loop
     * pass that still finds entries; run measures idle time from it.
     */
    private long             lastActivity  = 0;

    public BufferedMessageQueue(ObjectDispenser listener)  {
        this.messages = new Vector();
        this.listener = listener;
        running       = true;
    }


    /**
     * Same as the one-argument constructor, but also records the ids that the getters return; the
     * other constructor leaves both at -1.
     */
    public BufferedMessageQueue(ObjectDispenser listener,
                                long sourceID, long serviceID)  {
        this.sourceID = sourceID;
        this.serviceID = serviceID;
        this.messages = new Vector();
        this.listener = listener;
        running       = true;
    }


    public long getSourceId()                               { return sourceID;            }
    public long getServiceId()                              { return serviceID;           }

    private synchronized void setLastActivity(long current) { lastActivity = current;     }
    private synchronized long getLastActivity()             { return lastActivity;        }
    /**
     * Makes run leave its loop after the current pass and stops addMessage from starting new
     * threads; buffered entries stay where they are.
     */
    public void stop()                                      { running = false;            }

    /**
     * Starts the worker thread if none is active, then adds qm unless an entry of the same
     * priority is already buffered; in that case qm is dropped and the existing entry is kept.
     */
    public synchronized void addMessage(QueuedMessage qm) {
      if (running && !started) {
         try {
             started = true;
             // A failure to start is only logged, and started stays true, so later calls do not
             // try again.
             new Thread(this, "BufferedMessageRegistry").start();
         } catch(Throwable t) {
             System.out.println("Error in starting BufferedMessageRegistry thread: " + t);
             t.printStackTrace();
         }
      }

      for (int i=0; i<messages.size(); i++) {
          if ( ( (QueuedMessage) messages.elementAt(i)).getPriority() ==
                  qm.getPriority()) {
              return;
          }
      }

      messages.addElement(qm);
      // Sorting after each insert keeps the vector in QueuedMessage's natural order, which
      // drainAll and printState read by index.
      Collections.sort(messages);

    }


    /**
     * Linear scan for the entry whose priority equals the argument. Removing it returns that entry
     * and resets lastActivity, which postpones the idle flush. Returns null when the buffer is
     * empty or no priority matches.
     */
    public synchronized QueuedMessage removeMessageById(int priority) {
        if (messages.size()==0) {
            return null;
        }

        QueuedMessage qm = null;
        for (int i=0; i<messages.size(); i++) {
            qm = ( (QueuedMessage) messages.elementAt(i));
            if ( ( (QueuedMessage) messages.elementAt(i)).getPriority() ==
                priority) {
                lastActivity = CurrentTimeClock.getCurrentTime();
                messages.removeElementAt(i);
                return qm;
            }
        }

        return null;
    }


    /**
     * Copies the entries in their sorted order and empties the buffer under one lock, so an entry
     * added concurrently ends up either in the returned array or in the buffer afterwards, never
     * in both.
     */
    private synchronized QueuedMessage[] drainAll() {
System.out.println("getAll: " + messages.size());
       QueuedMessage[] qma = new QueuedMessage[messages.size()];
       for (int i=0; i<messages.size(); i++) {
          qma[i] = (QueuedMessage) messages.elementAt(i);
       }
       messages.removeAllElements();
         return qma;
    }



    public synchronized void clear() {
System.out.println("removeAll !!!");
       messages.removeAllElements();
    }


    private synchronized int size() {         return messages.size();     }


    private synchronized void printState() {
       System.out.println("Size: " + messages.size());
       for (int i=0; i<messages.size(); i++) {
          System.out.println("    (" + i + ") BufferedMassage: " +
                  ( (QueuedMessage) messages.elementAt(i)).getPriority());
       }
    }


    /**
     * Each pass sleeps two seconds, flushes if a threshold is passed, then either ends the thread
     * or refreshes lastActivity. A pass still under both thresholds goes straight to the next
     * sleep and skips the end check.
     */
    public void run() {
        setLastActivity(CurrentTimeClock.getCurrentTime());
        while (running) {
            try {
                Thread.sleep(2000);

                int mySize = size();
                if (mySize>0) {
                    // Example: lastActivity 1000, now 30000, 12 entries gives 29000 <= 40000 and
                    // 12 <= 400, so nothing is flushed; at now 41001 the elapsed 40001 triggers a
                    // flush.
                    if ((CurrentTimeClock.getCurrentTime()-getLastActivity())
                    <=TIME_TILL_FLUSH && mySize<=MAX_SIZE_TILL_FLUSH) {
                        continue;
                    }
                    // With no listener nothing is drained, so the entries stay and the end-of-pass
                    // block below resets lastActivity.
                    if (listener!=null) {
                        listener.addObject(drainAll());

                    }
                }
            } catch (Throwable ex) {
                // Any throwable, an interrupted sleep included, just starts the next pass without
                // touching started.
                continue;
            }
            // The thread ends once the queue is empty; addMessage starts a new one.
            synchronized (this) {
                if (messages.size() == 0) {
                    started = false;
                    break;
                }
                lastActivity = CurrentTimeClock.getCurrentTime();
            }
        }
    }


    /**
     * Demo with no listener: the repeated priorities 1 and 5 are each kept once, and printState
     * lists the buffered priorities after each step.
     */
    public static void main(String[] arg) {
      BufferedMessageQueue bmr = new BufferedMessageQueue(null);
      bmr.addMessage(new QueuedMessage(null, 1));
      bmr.addMessage(new QueuedMessage(null, 1));

      bmr.printState();

      bmr.addMessage(new QueuedMessage(null, 5));
      bmr.addMessage(new QueuedMessage(null, 5));
      bmr.addMessage(new QueuedMessage(null, 1));

      bmr.printState();

      bmr.addMessage(new QueuedMessage(null, 2));
      bmr.printState();

      bmr.addMessage(new QueuedMessage(null, 3));
      bmr.printState();

      bmr.addMessage(new QueuedMessage(null, 2147483550));
      bmr.printState();

      bmr.addMessage(new QueuedMessage(null, 2147483549));
      bmr.printState();
    }
}
