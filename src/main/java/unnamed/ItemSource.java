/*
 * Declares a source of items identified by a long id. It takes DiskDataHolder items, starts and
 * resets, exposes entries and children, registers TransmissionQueue2 handlers, and answers block
 * lookups and range queries by block number.
 */
package unnamed;

import java.util.Vector;

public interface ItemSource {

	public long getId();

	public boolean hasId(long aId);

	public void addItem(DiskDataHolder item);

	public void start();

	public DiskClientComm getSource();

	public boolean isReady();

	public Vector getEntries();
	public Vector getChildren();

	public boolean isOpen();

	public void reset();

	public void setIds(long[] ids);

	public void registerHandler(TransmissionQueue2 handler);
	public void unregisterHandler(TransmissionQueue2 handler);

	public void removeItem(long itemId);

	public CachedNetworkFile getBlockAt(long blockNum);

	public boolean isActive(long itemId);
	public boolean isDone(long itemId);

	public long[] getRanges(long max);

	public long[] getRangesFor(long blockNum);
}
