package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * Set of segment trackers for one file; it holds either bounded range entries without duplicate
 * ranges or a single unbounded entry.
 */
public class TrackingList implements Serializable
{
  public static final long serialVersionUID = -8296389747127294104L;

  private Vector entries = null;


  public TrackingList()
  {
    entries = new Vector (1, 1);
  } // ctor


  public synchronized boolean addEntry (SegmentTracker tracker)
  {
    // Unbounded entries are not allowed to be added because
    // there is an independent replaceWith method
    if (tracker.isUnbounded() == true)
      return false;

    // A bounded entry may not sit beside the unbounded entry
    if (getCompleteEntry() != null)
      return false;

    // Search for duplicate entries
    SegmentTracker current = null;
    // Ranges count as duplicates only when both start and end match exactly.
    for (int ii = 0; ii < entries.size(); ii++)
    {
      current = (SegmentTracker)entries.elementAt(ii);
      if ((current.getRangeStart() == tracker.getRangeStart()) &&
          (current.getRangeEnd() == tracker.getRangeEnd()))
      {
        return false;
      }
    } // for ii

    entries.addElement (tracker);
    return true;
  } // addEntry

  
  public synchronized boolean removeEntry (long rangeStart, long rangeEnd)
  {
    SegmentTracker current = null;
    
    // Search for matching entry
    for (int ii = 0; ii < entries.size(); ii++)
    {
      current = (SegmentTracker)entries.elementAt(ii);
      if ((current.getRangeStart() == rangeStart) && (current.getRangeEnd() == rangeEnd))
      {
        // Removes only the first match; addEntry prevents duplicate ranges anyway.
        entries.removeElementAt (ii);
        return true;
      }
    } // for ii

    return false;
  } // removeEntry

  
  public synchronized SegmentTracker findEntry (long rangeStart, long rangeEnd)
  {
    SegmentTracker current = null;
    
    // Search for matching entry
    for (int ii = 0; ii < entries.size(); ii++)
    {
      current = (SegmentTracker)entries.elementAt(ii);
      if ((current.getRangeStart() == rangeStart) && (current.getRangeEnd() == rangeEnd))
        return current;
    } // for ii

    return null;
  } // findEntry

  
  /**
   * Adds a bounded entry for the range rangeStart..rangeEnd.
   */
  public boolean add (long rangeStart, long rangeEnd)
  {
    return addEntry (new SegmentTracker (0L, rangeStart, rangeEnd));
  } // add


  /**
   * The tracker that covers rangeStart..rangeEnd: the complete entry when there is one, else the
   * entry of that range, added when missing.
   */
  public synchronized SegmentTracker trackRange (long rangeStart, long rangeEnd)
  {
    SegmentTracker tracker = getCompleteEntry();
    if (tracker != null)
      return tracker;
    tracker = findEntry (rangeStart, rangeEnd);
    if (tracker == null)
    {
      tracker = new SegmentTracker (0L, rangeStart, rangeEnd);
      entries.addElement (tracker);
    }
    return tracker;
  } // trackRange


  public synchronized boolean replaceWith (SegmentTracker tracker)
  {
    // Replacement only allowed by unbounded entries
    if (tracker.isUnbounded() == false)
      return false;

    // The unbounded entry replaces all others.
    entries.removeAllElements();
    entries.addElement (tracker);
    return true;
  } // replaceWith
  

  public synchronized SegmentTracker getCompleteEntry()
  {
    // Only a single, unbounded entry counts as the complete entry
    if (entries.size() == 1)
    {
      SegmentTracker tracker = (SegmentTracker)entries.elementAt(0);
      if (tracker.isUnbounded() == true)
      {
        return tracker;
      }
    }

    return null;
  } // getCompleteEntry

} // class TrackingList
