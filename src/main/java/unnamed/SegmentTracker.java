/*
 * Tracks the state of each 31250-byte segment of a file of known length, one byte per segment. It
 * answers which segments are untouched, requested or failed, and whether a byte range or a prefix
 * has been fully received. Requests change only untouched segments, while received and failed
 * marks overwrite any state. The first time every segment is found received, the array is replaced
 * by an empty one and the complete flag answers all later queries. A tracker is unbounded when
 * both range ends hold the NO_VALUE marker, otherwise it is tied to the range its creator gave.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

public class SegmentTracker implements Serializable
{
  public static final long serialVersionUID = -5820947827685214679L;

  private long totalLength = 0L;
  private byte[] statuses = null;

  private static final byte STATUS_NONE      = 0;
  private static final byte STATUS_NULL      = 1;
  private static final byte STATUS_REQUESTED = 2;
  private static final byte STATUS_FAILED    = 3;
  private static final byte STATUS_RECEIVED  = 4;

  /**
   * A one-byte array holding one of these codes makes setStatuses set every segment at once.
   */
  public static final byte ALL_RECEIVED_CODE = 80;
  public static final byte ALL_NULL_CODE = 81;

  /**
   * Once true it is never cleared.
   */
  private boolean complete = false;

  // Range of this tracking entry.
  // Unbounded entries use NO_VALUE for both range ends.
  private long rangeStart = -1;
  private long rangeEnd = -1;

  // Marker for the range ends of unbounded entries
  private final static long NO_VALUE = Long.MIN_VALUE + 12345L;


  public SegmentTracker (long totalLength)
  {
    this (totalLength, NO_VALUE, NO_VALUE);
  } // ctor


  /**
   * A length of zero or less gives zero segments. Every segment starts as STATUS_NULL (not
   * STATUS_NONE), which is the state markIfNull and the null-segment queries look for.
   */
  public SegmentTracker (long totalLength, long rangeStart, long rangeEnd)
  {
    if (totalLength > 0)
      this.totalLength = totalLength;
    else
      this.totalLength = 0L;

    statuses = new byte[getSegmentCount()];
    for (int ii = 0; ii < statuses.length; ii++)
      statuses[ii] = STATUS_NULL;

    this.rangeStart = rangeStart;
    this.rangeEnd = rangeEnd;

  } // ctor


  public boolean isUnbounded()
  {
    return ((rangeStart == NO_VALUE) && (rangeEnd == NO_VALUE));
  } // isUnbounded


  public long getRangeStart()
  {
    return rangeStart;
  } // getRangeStart


  public long getRangeEnd()
  {
    return rangeEnd;
  } // getRangeEnd


  public long getTotalLength()
  {
    return totalLength;
  } // getTotalLength


  /**
   * Example: 200000 bytes is 6 full segments (187500 bytes) plus 12500 left over, so 7 segments;
   * 62500 bytes is exactly 2.
   */
  public int getSegmentCount()
  {
    // Segments are 31250 bytes long; a partial last segment counts as one.

    if (totalLength > 0)
    {
      if ((totalLength % 31250) == 0)
        return (int)(totalLength / 31250);
      else
        return (int)(totalLength / 31250) + 1;
    }

    return 0;
  } // getSegmentCount


  /**
   * Refused when there are no segments, and that includes a complete tracker whose array was
   * emptied. A one-byte array holding any other value falls through to the length check, so it is
   * accepted only when there is exactly one segment.
   */
  public synchronized boolean setStatuses (byte[] newStatuses)
  {
    if (newStatuses == null)
      return false;

    if (statuses == null)
      return false;

    if (statuses.length <= 0)
      return false;
    
    // Special one-byte codes set all segments at once
    if (newStatuses.length == 1)
    {
      if (newStatuses[0] == ALL_NULL_CODE)
      {
        for (int ii = 0; ii < statuses.length; ii++)
          statuses[ii] = STATUS_NULL;

        return true;
      } // if
      else if (newStatuses[0] == ALL_RECEIVED_CODE)
      {
        for (int ii = 0; ii < statuses.length; ii++)
          statuses[ii] = STATUS_RECEIVED;

        return true;
      } // else if
    } // if

    if (newStatuses.length != statuses.length)
      return false;

    for (int ii = 0; ii < statuses.length; ii++)
      statuses[ii] = newStatuses[ii];

    return true;
  } // setStatuses


  /**
   * Indices outside 0 to segmentCount-1 are skipped without notice. Without force, only
   * STATUS_NULL segments change, so a request never downgrades a received or failed segment.
   */
  private synchronized void markSegments (int[] indices, byte status, boolean force)
  {
    if (indices == null)
      return;
    
    int value = -1;
    for (int ii = 0; ii < indices.length; ii++)
    {
      value = indices[ii];
      if (value < 0)
        continue;

      if (value >= statuses.length)
        continue;
      
      if (force == true)
        statuses[value] = status;

      else if (statuses[value] == STATUS_NULL)
        statuses[value] = status;

    } // for ii

  } // markSegments

 
  private void markIfNull (int[] indices, byte status)
  {
    markSegments (indices, status, false);
  } // markIfNull
  
 
  private void markForced (int[] indices, byte status)
  {
    markSegments (indices, status, true);
  } // markForced


  /**
   * On an empty array this returns true, so a zero-length tracker counts as complete.
   */
  private synchronized boolean allSegmentsHave (byte status)
  {
    for (int ii = 0; ii < statuses.length; ii++)
    {
      if (statuses[ii] != status)
        return false;
    } // for ii

    return true;
  } // allSegmentsHave


  /**
   * Returns null both for a complete tracker and when no segment matches, never an empty array.
   */
  public int[] getNullSegments()
  {
    if (isComplete() == true)
      return null;

    return findSegments (STATUS_NULL);
  } // getNullSegments


  public int[] getRequestedSegments()
  {
    if (isComplete() == true)
      return null;
    
    return findSegments (STATUS_REQUESTED);
  } // getRequestedSegments


  public int[] getFailedSegments()
  {
    if (isComplete() == true)
      return null;
    
    return findSegments (STATUS_FAILED);
  } // getFailedSegments


  public int[] getNullSegmentIndices()
  {
    if (isComplete() == true)
      return null;
    
    return findSegments (STATUS_NULL);
  } // getNullSegmentIndices


  /**
   * Collects matching indices in ascending order, returning null rather than an empty array when
   * none match.
   */
  private synchronized int[] findSegments (byte status)
  {
    Vector results = null;

    for (int ii = 0; ii < statuses.length; ii++)
    {
      if (statuses[ii] == status)
      {
        if (results == null)
          results = new Vector();
        
        results.addElement (new Integer (ii));
      }
    } // for ii

    if (results == null)
      return null;
    
    int[] indices = new int[results.size()];
    for (int ii = 0; ii < indices.length; ii++)
      indices[ii] = ((Integer)results.elementAt(ii)).intValue();

    return indices;
  } // findSegments


  /**
   * Returns a fresh array, so changes to it do not reach the tracker; a complete tracker yields an
   * empty array.
   */
  public synchronized byte[] copyStatuses()
  {
    if (statuses == null)
      return null;
    
    byte[] results = new byte[statuses.length];
    for (int ii = 0; ii < statuses.length; ii++)
      results[ii] = statuses[ii];

    return results;
  } // copyStatuses


  /**
   * Does nothing once complete; an out-of-range index is skipped by markSegments.
   */
  public synchronized void markFailed (int segmentIndex)
  {
    if (isComplete() == true)
      return;
    
    markForced (new int[]{segmentIndex}, STATUS_FAILED);
  } // markFailed


  public synchronized void markReceived (int segmentIndex)
  {
    if (isComplete() == true)
      return;
    
    markForced (new int[]{segmentIndex}, STATUS_RECEIVED);
  } // markReceived


  /**
   * Each call scans every segment until completion. The first full scan of received segments
   * empties the array, and from then on every per-segment check depends on the flag alone.
   */
  public synchronized boolean isComplete()
  {
    // Once every segment is received, the statuses are dropped.
    if (complete == true)
      return true;

    complete = allSegmentsHave (STATUS_RECEIVED);
    if (complete == true)
      statuses = new byte[0];

    return complete;
  } // isComplete


  /**
   * Returns true when the range maps to segments, marking those still STATUS_NULL as requested. A
   * complete tracker also returns true, and an invalid range returns false.
   */
  public boolean requestRange (long rangeStart, int rangeLength)
  {
    if (isComplete() == true)
      return true;
    
    int[] segmentIndices = rangeIndices (rangeStart, rangeLength);
    if (segmentIndices != null)
    {
      markIfNull (segmentIndices, STATUS_REQUESTED);
      return true;
    }
    
    return false;
  } // requestRange


  /**
   * An invalid or empty range gives false even for a complete tracker, because the range is
   * checked before completeness.
   */
  public synchronized boolean isRangeReceived (long rangeStart, int rangeLength)
  {
    int[] segmentIndices = rangeIndices (rangeStart, rangeLength);
    if (segmentIndices == null)
      return false;

    if (segmentIndices.length == 0)
      return false;

    // A complete tracker needs no inspection of statuses.
    if (isComplete() == true)
      return true;
    
    for (int ii = 0; ii < segmentIndices.length; ii++)
    {
      if (isReceived (segmentIndices[ii]) == false)
        return false;
    } // for ii

    return true;
  } // isRangeReceived


  // Get the indices of all segments that overlap the given byte range
  private int[] rangeIndices (long rangeStart, int rangeLength)
  {
    // Returns null when the start lies outside 0 to totalLength-1 or the length is 0 or less.
    // Example: start 31200 with length 100 covers bytes 31200 to 31299. That maps to segment 0
    // (31200/31250) through segment 1 (31299/31250), giving {0,1}.
    if ((rangeStart < 0) || (rangeStart >= getTotalLength()))
      return null;

    if (rangeLength < 0)
      return null;
    
    if (getTotalLength() == 0)
      return null;

    if (rangeLength == 0)
      return null;

    // Segments from the first byte to the last byte of the range
    long firstSegmentIndex = rangeStart / 31250;
    long lastSegmentIndex = (rangeStart + rangeLength - 1) / 31250;

    // A range running past the end of the file is clamped to the last segment.
    if (lastSegmentIndex >= getSegmentCount())
      lastSegmentIndex = getSegmentCount() - 1;

    int[] segmentIndices = new int[(int)(lastSegmentIndex - firstSegmentIndex + 1)];
    for (int ii = 0; ii < segmentIndices.length; ii++)
      segmentIndices[ii] = (int)(firstSegmentIndex + ii);

    return segmentIndices;
  } // rangeIndices


  /**
   * Returns the values of A that do not occur in B, in A's order, and null if either array is
   * null. Example: A {1,2,3,2} and B {2} give {1,3}.
   */
  public static int[] subtractIndices (int[] valuesA, int[] valuesB)
  {
    if (valuesA == null)
      return null;

    if (valuesB == null)
      return null;
    

    boolean[] subtractFlags = new boolean[valuesA.length];
    int totalSubtractions = 0;
    for (int ii = 0; ii < valuesA.length; ii++)
    {
      subtractFlags[ii] = false;

      for (int jj = 0; jj < valuesB.length; jj++)
      {
        if (valuesA[ii] == valuesB[jj])
        {
          subtractFlags[ii] = true;
          totalSubtractions++;
          break;
        }
      } // for jj

    } // for ii
      
    if (valuesA.length - totalSubtractions <= 0)
      return new int[0];

    int[] results = new int[valuesA.length - totalSubtractions];
    int resultsIndex = 0;
    for (int ii = 0; ii < valuesA.length; ii++)
    {
      if (subtractFlags[ii] == false)
      {
        results[resultsIndex] = valuesA[ii];
        resultsIndex++;
      }
    } // for ii

    return results;
  } // subtractIndices


  /**
   * Forces the given segments back to STATUS_NULL whatever their state, so they can be requested
   * again.
   */
  public void resetSegments (int[] segmentIndices)
  {
    if (isComplete() == true)
      return;

    markForced (segmentIndices, STATUS_NULL);
  } // resetSegments


  public void markRequested (int[] segmentIndices)
  {
    if (isComplete() == true)
      return;

    // Under the same rule as requestRange, only segments still STATUS_NULL become requested.
    markIfNull (segmentIndices, STATUS_REQUESTED);
  } // markRequested


  public synchronized void printStatus()
  {
    // A tracker already found complete prints a count of 0. STATUS_FAILED has no case below, so it
    // prints as CODE 3.
    System.out.println ("Dynamic Tracking Status: " + statuses.length);

    String entryStatus = null;
    for (int ii = 0; ii < statuses.length; ii++)
    {
      switch (statuses[ii])
      {
        case STATUS_NULL:
          entryStatus = "NULL";
          break;

        case STATUS_REQUESTED:
          entryStatus = "REQUESTED";
          break;

        case STATUS_RECEIVED:
          entryStatus = "RECEIVED ***";
          break;

        default:
          entryStatus = "CODE " + statuses[ii];
          break;
      }

      System.out.println ("  === status segment: " + ii + " === " + entryStatus);
    } // for ii

  } // printStatus


  /**
   * A complete tracker answers false here and in isRequested, but true in isReceived and
   * isPrefixReceived, whatever the index.
   */
  public synchronized boolean isNull (int segmentIndex)
  {
    if (isComplete() == true)
      return false;

    if (segmentIndex < 0)
      return false;

    if (segmentIndex >= statuses.length)
      return false;

    return (statuses[segmentIndex] == STATUS_NULL);
  } // isNull


  /**
   * True when every segment before segmentIndex is received; segment 0 has none before it.
   * Example: with states received, received, null, index 2 gives true; if segment 1 were only
   * requested, the answer would be false.
   */
  public synchronized boolean isPrefixReceived (int segmentIndex)
  {
    // A complete tracker needs no inspection of statuses.
    if (isComplete() == true)
      return true;

    if (segmentIndex < 0)
      return false;

    if (segmentIndex >= statuses.length)
      return false;

    if (segmentIndex == 0)
      return true;

    for (int ii = segmentIndex - 1; ii >= 0; ii--)
    {
      if (statuses[ii] != STATUS_RECEIVED)
        return false;
    } // for ii

    return true;
  } // isPrefixReceived


  public synchronized boolean isRequested (int segmentIndex)
  {
    if (isComplete() == true)
      return false;

    if (segmentIndex < 0)
      return false;

    if (segmentIndex >= statuses.length)
      return false;

    return (statuses[segmentIndex] == STATUS_REQUESTED);
  } // isRequested


  public synchronized boolean isReceived (int segmentIndex)
  {
    if (isComplete() == true)
      return true;

    if (segmentIndex < 0)
      return false;

    if (segmentIndex >= statuses.length)
      return false;

    return (statuses[segmentIndex] == STATUS_RECEIVED);
  } // isReceived


  /**
   * Demo: a 200000-byte tracker (7 segments) with -1 range ends, which is bounded, not the
   * unbounded marker, gets fifteen 10-byte requests starting at 31200. The first five stay within
   * segment 0, and from offset 31250 on, segment 1 is requested as well.
   */
  public static void main (String[] args)
  {
    long totalFileLength = 200000L;
    SegmentTracker tracker = new SegmentTracker (totalFileLength, -1, -1);

    System.out.println ("DynamicTrackingReceiver totalFileLength: " + tracker.getTotalLength() +
                        ":" + tracker.getSegmentCount());
    tracker.printStatus();
    System.out.println ("");


    System.out.println ("DynamicTrackingReceiver  - test");

    long startingFileOffset = 31200;
    int rangeSize = 10;
    int[] results = null;

    for (int ii = 0; ii < 15; ii++)
    {
      System.out.println ("DynamicTrackingReceiver 10: " + startingFileOffset + ":" + rangeSize +
                          ":" + tracker.requestRange (startingFileOffset, rangeSize) + "  ***");

      results = tracker.getRequestedSegments();
      if (results == null)
        System.out.println ("DynamicTrackingReceiver 20: NULL RESULT");
      else
      {
        for (int jj = 0; jj < results.length; jj++)
          System.out.println ("DynamicTrackingReceiver 30: RESULT "  + jj + ": " + results[jj]);
      }

      startingFileOffset += 10;
    } // for ii

  } // main

} // class SegmentTracker
