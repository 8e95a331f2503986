/*
 * Singleton that tracks transfers through ItemStateListener callbacks. Every started item except
 * thumbs.db files goes into pending, and items matching TRACKED_FILTER also go into active, which
 * drives TransferIndicator, firstStartTime and the active byte totals. On each stop it logs an
 * event through ActionLoggingManager, coded by type, side and connection state, and updates the
 * tracked count. The repeating doWork step removes items from pending once they have been finished
 * for longer than staleAfterMs.
 */
package unnamed;

import java.util.Vector;

public class TransferQueue extends RepeatRunner
						   implements ItemStateListener {

	private static TransferQueue instance = null;
	private Vector pending = new Vector(10, 10);
	private Vector active = new Vector(10, 10);
	private long firstStartTime = -1;
	private int activeCount = 0;

	/**
	 * FILTER_TYPE_1, 2 and 3 admit file, device and account items. REMOTE and LOCAL admit items by
	 * isRemoteSide, and SIDE_TRUE and SIDE_FALSE admit symmetric and asymmetric items.
	 */
	private static final int FILTER_TYPE_3 = 0x40; // 64
	private static final int FILTER_TYPE_2 = 0x20; // 32
	private static final int FILTER_TYPE_1 = 0x10; // 16
	private static final int FILTER_REMOTE = 0x08; // 8
	private static final int FILTER_LOCAL = 0x04; // 4
	private static final int FILTER_SIDE_FALSE = 0x02; // 2
	private static final int FILTER_SIDE_TRUE = 0x01; // 1

	public static final int FILTER_ALL =
			FILTER_TYPE_3 | FILTER_TYPE_2 | FILTER_TYPE_1 |
			FILTER_REMOTE | FILTER_LOCAL | FILTER_SIDE_FALSE | FILTER_SIDE_TRUE;
	/**
	 * Admits only remote, asymmetric file items, that is file transfers with isRemote true and
	 * isSource false. COUNTED_FILTER has the same bits.
	 */
	public static final int TRACKED_FILTER =
			FILTER_TYPE_1 |
			FILTER_REMOTE |
			FILTER_SIDE_FALSE;
	public static final int COUNTED_FILTER =
			FILTER_TYPE_1 |
			FILTER_REMOTE |
			FILTER_SIDE_FALSE;

	// Finished transfers are kept this long before they are removed
	private long staleAfterMs = 2000;

	public static synchronized TransferQueue getInstance()
	{
		if (instance == null) {
			instance = new TransferQueue();
		}
		return instance;
	}


	/**
	 * Registers for start and stop callbacks and starts the repeating doWork loop with a period of
	 * 100.
	 */
	private TransferQueue()
	{
		ItemStateManager.addStateListener(this);
		setPeriod(100);
		startThread(true);
	}


	/**
	 * File items whose local path contains thumbs.db, in any letter case, are neither queued nor
	 * counted.
	 */
	private static boolean isThumbnailCache(TransferItem item) {
		if (item.getType() != TransferItem.TYPE_FILE) {
			return false;
		}
		if (StringUtil.indexOfIgnoreCase(item.getLocalPath(), "thumbs.db", 0) != -1) {
			return true;
		}
		return false;
	}


	public synchronized void onItemStarted(TransferItem item)
	{
		System.out.println("Started Transfer: " + item.getLocalPath());
		if (isThumbnailCache(item)) {
			return;
		}

		pending.addElement(item);
		// Only tracked items feed the indicator, the active totals and firstStartTime.
		// firstStartTime is stamped by the first tracked item after the queue went idle.
		if (matchesFilter(item, TRACKED_FILTER)) {
			if (firstStartTime == -1) {
				firstStartTime = System.currentTimeMillis();
			}
			active.addElement(item);
			activeCount += 1;
			if (activeCount == 1) {
				TransferIndicator.getInstance().start();
			}
		}
	}


	public synchronized void onItemStopped(TransferItem item)
	{

		try {

		int indEvent = -1;
		int indSize = -1;
		long indCount = -1;

		// Event code: files get 120 to 123 by source side and then remote side, devices get 100 or
		// 101 and accounts 110 or 111 by remote side. The size is 100 when connected and 101
		// otherwise.
		switch (item.getType()) {
		case TransferItem.TYPE_FILE:

			if (item.isSourceSide()) {
				if (item.isRemoteSide()) {
					indEvent = 120;
				} else {
					indEvent = 121;
				}
			} else {
				if (item.isRemoteSide()) {
					indEvent = 122;
				} else {
					indEvent = 123;
				}
			}
			if (item.isConnected()) {
				indSize = 100;
			} else {
				indSize = 101;
			}

			// Files report their total bytes. Device and account items report whole seconds since
			// lastActiveTime, so 5400 ms gives 5.
			indCount = item.getBytesTotal();
			break;

		case TransferItem.TYPE_DEVICE:

			if (item.isRemoteSide()) {
				indEvent = 100;
			} else {
				indEvent = 101;
			}
			if (item.isConnected()) {
				indSize = 100;
			} else {
				indSize = 101;
			}
			indCount = (System.currentTimeMillis() - item.getLastActiveTime())/1000;
			break;

		case TransferItem.TYPE_ACCOUNT:

			if (item.isRemoteSide()) {
				indEvent = 110;
			} else {
				indEvent = 111;
			}
			if (item.isConnected()) {
				indSize = 100;
			} else {
				indSize = 101;
			}
			indCount = (System.currentTimeMillis() - item.getLastActiveTime())/1000;
			break;
		}

		if (indEvent != -1) {
			ActionLoggingManager.getInstance().logEvent(indEvent, indSize, indCount);
		}

		} catch (Throwable e) {
			// A failure in logging is printed and does not stop the bookkeeping below.
			e.printStackTrace();
		}

		System.out.println("Done Transfer: " + item.getLocalPath());
		if (isThumbnailCache(item)) {
			return;
		}
		// Items that were never queued are ignored, so they can't decrement activeCount. A stopped
		// item stays in pending until doWork drops it.
		if (indexOf(item) == -1) {
			return;
		}
		if (matchesFilter(item, TRACKED_FILTER)) {
			activeCount -= 1;
			// The active list is kept until the last tracked transfer stops, so the active byte
			// totals cover the whole burst of overlapping transfers.
			if (activeCount == 0) {
				TransferIndicator.getInstance().stop();
				active.removeAllElements();
				firstStartTime = -1;
			}
		}
	}


	public long getFirstStartTime()
	{
		return firstStartTime;
	}


	/**
	 * Includes tracked items that have already stopped, as long as some tracked transfer is still
	 * running.
	 */
	public long getActiveTotalBytes()
	{
		long total = 0;
		for (int index = 0; index < active.size(); index++) {
			total += ((TransferItem) active.elementAt(index)).getBytesTotal();
		}
		return total;
	}


	public long getActiveBytesDone()
	{
		long total = 0;
		for (int index = 0; index < active.size(); index++) {
			total += ((TransferItem) active.elementAt(index)).getBytesDone();
		}
		return total;
	}


	private boolean matchesFilter(TransferItem item, int filter) {

		int type = item.getType();

		if (type == TransferItem.TYPE_FILE &&
                (filter & FILTER_TYPE_1) == 0) {
			return false;
		}
		if (type == TransferItem.TYPE_DEVICE &&
                (filter & FILTER_TYPE_2) == 0) {
			return false;
		}
		if (type == TransferItem.TYPE_ACCOUNT &&
                (filter & FILTER_TYPE_3) == 0) {
			return false;
		}

		if (item.isRemoteSide() && (filter & FILTER_REMOTE) == 0) {
			return false;
		}
		if (!item.isRemoteSide() && (filter & FILTER_LOCAL) == 0) {
			return false;
		}

		if (item.isSymmetric() && (filter & FILTER_SIDE_TRUE) == 0) {
			return false;
		}
		if (!item.isSymmetric() && (filter & FILTER_SIDE_FALSE) == 0) {
			return false;
		}

		return true;
	}


	/**
	 * Matches by identity, not by equals.
	 */
	private synchronized int indexOf(TransferItem item)
	{
		TransferItem compare;
		for (int index = 0; index < pending.size(); index++) {
			compare = (TransferItem) pending.elementAt(index);

			if (compare == item) {
				return index;
			}
		}
		return -1;
	}


	public synchronized int countFiles()
	{
		return countByType(TransferItem.TYPE_FILE);
	}

	public synchronized int countByType(int type)
	{
		int total = pending.size();
		int result = 0;

		for (int index = 0; index < total; index++) {
			if (((TransferItem) pending.elementAt(index)).getType() == type) {
				result += 1;
			}
		}
		return result;
	}

	
	public synchronized TransferItem[] getItems()
	{
		int total = pending.size();

		TransferItem[] result = new TransferItem[total];

		for (int index = 0; index < total; index++) {
			result[index] = (TransferItem) pending.elementAt(index);
		}

		return result;
	}


	public int getCount()
	{
		return pending.size();
	}


	public int size()
	{
		return getCount();
	}


	public int getTotalBytes()
	{
		int total = 0;
		for (int index = 0; index < pending.size(); index++) {
			total +=
					((TransferItem) pending.elementAt(index)).getBytesTotal();
		}
		return total;		
	}

	
	public int getBytesDone()
	{
		int total = 0;
		for (int index = 0; index < pending.size(); index++) {
			total +=
					((TransferItem) pending.elementAt(index)).getBytesDone();
		}
		return total;		
	}


	/**
	 * Returns -1 while any pending item is unfinished, and also when pending is empty; otherwise
	 * returns the largest finish time.
	 */
	public long getLatestFinishTime()
	{
		TransferItem item;
		long result = -1;
		for (int i = 0; i < pending.size(); i++) {
			item = (TransferItem) pending.elementAt(i);
			if (!item.isFinished()) {
				// There are still active transfers, we are not done yet
				return -1;
			}
			if (item.getFinishTime() > result) {
				result = item.getFinishTime();
			}
		}
		return result;
	}


	public synchronized void doWork()
	{
		TransferItem item;

		// Go in reverse to preserve indexes
		for (int index = pending.size() - 1; index >= 0; index--) {
			item = (TransferItem) pending.elementAt(index);
			// Finished items stay listed for staleAfterMs, 2000 ms, so callers still see them
			// briefly before removal.
			if (item.isFinished() && (System.currentTimeMillis() -
					item.getFinishTime() > staleAfterMs)) {
				pending.removeElementAt(index);
			}
		}
	}
}
