/*
 * Reads pickled values from an input stream and counts the bytes consumed in bytesRead, so values
 * can be found by absolute position. Datums whose bytes come later in the stream are queued with
 * their position. processPending then walks that queue in insertion order and skips forward to
 * each position before filling the datum. skipTo never moves backward, so the queued positions
 * must rise for each read to land on its value.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public final class UnpickleStream  {

	public static boolean DEBUG = false;
	
	
	public long count = 0;
	
	public InputStream input;
	
	public boolean [] nullFlags;
	
	/**
	 * Count of bytes consumed so far. Every read helper and skipTo advance it, and it is compared
	 * against queued positions.
	 */
	public long bytesRead = 0;
	  
	public long lastPosition = 0;

	
	public long [] lengths;
	
	public boolean hasDatum = false;  
	
	public PendingQueue pending;
	
	public UnpickleStream()
	{
	    
	}
	
	/**
	 * The flags and lengths arrays are kept as given; isNull indexes flags directly.
	 */
	public UnpickleStream(InputStream in, boolean [] flags, long[] len, boolean hasDatum)
	{
		this.hasDatum = hasDatum;
		input = in;
		nullFlags = flags;
		pending = new PendingQueue();
		lengths = len;
	}
	
	public void enqueueWithType(long pos, Datum instance,  int externalType)
	{
		// QueueItem takes the position as an int, so pos is narrowed here.
		QueueItem newQueueItem = 
			new QueueItem((int)pos, instance, externalType, null);
		
		pending.add(newQueueItem);
	}
	
	public void enqueueWithCallback(long pos, Datum instance, AdtType callback)
	{
		QueueItem newQueueItem =
			new QueueItem ((int)pos, instance, 0, callback);
		
		pending.add(newQueueItem);
	}
	
	public void processPending() throws SQLException
	{
		if(!pending.items.isEmpty())
		{
			// The size is taken once, so items added while processing are not visited.
			int count = pending.items.size();
			
			for(int i = 0; i < count; i++)
			{
				QueueItem nextItem =
					(QueueItem)pending.items.elementAt(i);
				processItem(nextItem);
			}
		}
	}
	
	public void processItem(QueueItem qItem) throws SQLException
	{
		if(qItem.datum instanceof CharValue)
		{
			// A four-byte unsigned length precedes the value; lengths above Integer.MAX_VALUE
			// raise error 68.
			skipTo(qItem.position);
			long lengthBytes = readUInt32();
			if (lengthBytes < 0 || lengthBytes > Integer.MAX_VALUE)
				DbError.raiseError(68, "processItem()");
			qItem.datum.setRawBytes(readBytes((int)lengthBytes));
			qItem.datum.getRawBytes();
		}
		else if(qItem.datum instanceof RawValue)
		{
			skipTo(qItem.position);
			long lengthBytes = readUInt32();
			if (lengthBytes < 0 || lengthBytes > Integer.MAX_VALUE)
				DbError.raiseError(68, "processItem()");
			qItem.datum.setRawBytes(readBytes((int)lengthBytes));
            qItem.datum.getRawBytes();
		}
		else if(qItem.datum instanceof BfileLocator || qItem.datum instanceof BlobLocator || 
				qItem.datum instanceof ClobLocator || qItem.datum instanceof RefValue)
		{
			// Locator and ref values keep their two length bytes in the stored raw bytes. Example:
			// length bytes 0x01 0x02 give 258 data bytes and a 260-byte array.
			skipTo(qItem.position);
			byte[] lengthBytes = readBytes(2);
			// two byte big-endian length, read unsigned
			long remaining = (lengthBytes[0] & 0xff) * 256 + (lengthBytes[1] & 0xff);
			byte [] buf = 
				readBytes((int)remaining);
			byte [] tmp = new byte [2 + (int)remaining];
			tmp[0] = lengthBytes[0];
			tmp[1] = lengthBytes[1];
			System.arraycopy(buf,0, tmp, 2, (int)remaining);
			qItem.datum.setRawBytes(tmp);
		}
		else if(qItem.datum instanceof StructImpl)
		{
			skipTo(qItem.position);
			// Struct values are decoded by the queued callback, which reads from this stream at
			// the current position.
			SubAdtType callback = (SubAdtType)qItem.callback;
			callback.unpickleInto(this, (StructImpl)qItem.datum);
		}
		else if (qItem.datum instanceof StructDatum) 
		{
			skipTo(qItem.position);
			qItem.callback.unpickleStruct(this, (StructDatum) qItem.datum);
		}
	}
	
	public boolean isNull(int i)
	{
		return nullFlags[i];
	}
	
	public byte readByte() throws SQLException
	{
		byte[] temp = readBytes(1);
		return temp[0];
	}
	
	 public byte[] readBytes(int count) throws SQLException {
		if (count < 0)
			DbError.raiseError(68, "readBytes()");
		byte [] res = new byte[count];
		// bytesRead advances by count; reads repeat until count bytes arrive or input ends.
		bytesRead += count;

	    try {
			int off = 0;
			while (off < count) {
				int n = input.read(res, off, count - off);
				// At end of input the rest of res stays zero, while bytesRead already counts the
				// full amount.
				if (n < 0)
					break;
				off += n;
			}
		} catch (IOException ioe) {
		  DbError.raiseIoError(ioe);
		}
		
		return res;
	}
	
	public long readUInt32() throws SQLException
	{
		// ImageUtil reads from input directly, so the count is kept here by hand.
		bytesRead += 4;	
		return ImageUtil.readUnsignedInt(input);
	}
	
	public int readUInt16() throws SQLException
	{
		bytesRead += 2;
		return ImageUtil.readUnsignedShort(input);
	}
	
	public void skipTo(long position) throws SQLException
	{
		try
		{
			// A position at or behind bytesRead does nothing, because the stream cannot move
			// backward.
			if(position > bytesRead)
			{
				long remaining = position - bytesRead;
				while (remaining > 0)
				{
					long n = input.skip(remaining);
					// When skip makes no progress, a single read tells the end of input apart from
					// a stalled skip.
					if (n <= 0)
					{
						if (input.read() < 0)
							break;
						n = 1;
					}
					remaining -= n;
				}
				// Set to position; skipping stops early only at end of input.
				bytesRead = position;
			}
		}
		catch (java.io.IOException ioe)
		{
			DbError.raiseIoError(ioe);
		}
	}
}
