/*
 * Holds writes to a file in memory as sorted DataBlocks and tracks the logical file size, so
 * reads, writes and truncation can be served before the data reaches the file. When built from a
 * CachedNetworkFile whose last data item is not yet valid, it registers a Signal with that item
 * and starts a thread. Once a wake finds the content valid, the thread waits two seconds, and
 * flushBlocks writes each block at its offset and truncates the file to the buffered size. reset
 * cancels this; the size-only constructor never starts a thread, so its blocks are never flushed.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

public class WriteBuffer implements Runnable {
    /**
     * Blocks of buffered bytes, kept in DataBlock's natural ordering by a sort after each new
     * block is added.
     */
    private Vector blocks = new Vector();
    /**
     * Logical file size: starts at the file's total bytes, grows when a write ends past it and is
     * set by truncate.
     */
    private long size = 0;
    /**
     * True only between starting the flush thread and either reset or the start of flushBlocks,
     * which lets the flush happen at most once.
     */
    private volatile boolean running = false;
    private CachedNetworkFile file = null;
    private DiskData stream = null;
    private Signal signal = null;

    /**
     * Buffer for a known size with no backing file and no thread, as used by runDemo.
     */
    public WriteBuffer(long fileSize) {
        size = fileSize;
        blocks = new Vector();
    }

    public WriteBuffer(CachedNetworkFile cf) {
        // Each early return leaves signal null and starts no thread. reset() then only clears
        // the buffer.
        if (cf == null) {
            return;
        }

        file = cf;

        DiskDataHolder sg = file.getFileInfo();

        if (sg == null) {
            return;
        }

        stream = sg.getLastItem();

        if (stream == null) {
            return;
        }

        if (stream.isContentValid()) {
            return;
        }

        // Starts from the file's recorded total size so later writes and truncates are measured
        // against it.
        size = sg.getInfo().totalBytes;
        blocks = new Vector();

        signal = new Signal();
        running = true;

        new Thread(this, "WriteBuffer").start();
    }

    /**
     * Clears running first, then signals to wake the thread out of await; seeing running false, it
     * leaves its loop and withdraws its request. A reset during the thread's two-second sleep also
     * stops the flush, because flushBlocks checks running.
     */
    public synchronized void reset() {
        running = false;

        if (signal != null) {
            signal.signal();
            signal.signal();
            signal.signal();
        }

        blocks.removeAllElements();
        size = 0;
    }

    public void run() {
        // The request lets the stream signal this thread; it is withdrawn on both ways out of run.
        stream.addRequest(signal);

        // running is volatile, so a change made by reset() is seen here at once.
        while (running == true) {
            signal.await();

            // A wake that finds the content still invalid just waits again.
            if ((running == true) && stream.isContentValid()) {
                stream.removeRequest(signal);

                try {
                    Thread.sleep(2000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                flushBlocks();

                return;
            }
        }

        stream.removeRequest(signal);
    }

    public synchronized long getSize() {
        return size;
    }

    /**
     * Clears running before writing, so a second call returns at once. Blocks are written in list
     * order at their start offsets; a failing block is printed and skipped, and the file is then
     * cut to the buffered size even if writes failed.
     */
    private synchronized void flushBlocks() {
        if (!running) {
            return;
        }

        running = false;

        System.out.println(
            "syncBufferData syncBufferData syncBufferData 10: " +
            blocks.size());

        for (int i = 0; i < blocks.size(); i++) {
            DataBlock db = (DataBlock) blocks.elementAt(i);
            byte[] data = db.getData();

            System.out.println("syncBufferData syncBufferData syncBufferData 20: " +
                i + ":" + data.length + ":" + db.getStartOffset());

            try {
                file.writeFile(data, data.length, 0, db.getStartOffset());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        System.out.println(
            "syncBufferData syncBufferData syncBufferData 25: truncate: " +
            size);

        try {
            file.truncateFile(size);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.println(
            "syncBufferData syncBufferData syncBufferData 30: DONE");
    }

    /**
     * Copies buffered bytes for file positions pos to pos + bufSize - 1 into b from index offset,
     * after clipping bufSize to the room left in b. Positions no block covers are skipped one at a
     * time and leave b untouched there, and the result counts only bytes copied from blocks.
     */
    public synchronized int read(byte[] b, int bufSize, int offset, long pos)
        throws IOException {
        if (b == null) {
            throw new IOException("NULL Buffer");
        }

        if (pos < 0) {
            throw new IOException("Invalid Offset");
        }

        if ((offset < 0) || (offset >= b.length)) {
            throw new IOException("Invalid bufOffset");
        }

        if (bufSize <= 0) {
            return 0;
        }

        if (bufSize > (b.length - offset)) {
            bufSize = b.length - offset;
        }

        DataBlock db = null;
        long cur = pos;
        int total = 0;

        while (true) {
            db = findBlock(cur);

            if (db == null) {
                cur++;
            } else {
                long readRemain = 0;

                // Takes the smaller of what is left in this block and what is left of the request.
                // With pos 98, bufSize 16 and a block ending at 103, at cur 100 that is min(4, 14)
                // = 4 bytes, placed at b index cur - pos + offset, which is 4 when offset is 2.
                if ((db.getEndOffset() - cur + 1) < (bufSize - (cur - pos))) {
                    readRemain = (db.getEndOffset() - cur) + 1;
                } else {
                    readRemain = bufSize - (cur - pos);
                }

                int read = db.readInto(b, cur, (int) (cur - pos + offset),
                        (int) readRemain);

                total += read;
                cur += read;
            }

            // The loop ends by position, not by size, so reading past the buffered end still walks
            // every remaining position.
            if (cur >= (pos + bufSize)) {
                break;
            }
        }

        return total;
    }

    /**
     * Returns the first block in list order that contains the offset, or null.
     */
    private synchronized DataBlock findBlock(long offset) {
        DataBlock db = null;

        for (int i = 0; i < blocks.size(); i++) {
            db = (DataBlock) blocks.elementAt(i);

            if (db.containsOffset(offset)) {
                return db;
            }
        }

        return null;
    }

    /**
     * Changes only the buffered size and blocks; the file itself is cut later by flushBlocks.
     */
    public synchronized void truncate(long truncateSize)
        throws IOException {
        System.out.println("truncate truncate truncate: " + truncateSize);

        if (truncateSize < 0) {
            throw new IOException("Invalied truncation truncateSize: " +
                truncateSize);
        }

        if (truncateSize == size) {
            return;
        }

        if (truncateSize > size) {
            // growing: fill the gap with zero bytes
            byte[] b = new byte[(int) (truncateSize - size)];

            // write advances size itself, so no assignment follows here: with size 110 and
            // truncateSize 115, 5 bytes go in at 110 and size becomes 115 once they are written.
            write(b, b.length, 0, size);
        } else {
            DataBlock db = null;

            for (int i = 0; i < blocks.size(); i++) {
                db = (DataBlock) blocks.elementAt(i);

                // Drops blocks lying wholly at or past the new end; i-- keeps the next block from
                // being skipped after a removal.
                if (db.getStartOffset() >= truncateSize) {
                    blocks.removeElementAt(i);
                    i--;
                }
            }

            for (int i = 0; i < blocks.size(); i++) {
                db = (DataBlock) blocks.elementAt(i);

                // Then cuts the one block that holds the last kept byte, truncateSize - 1; for
                // truncate(101) that is the block covering position 100.
                if (db.containsOffset(truncateSize - 1)) {
                    db.truncate(truncateSize);

                    break;
                }
            }

            size = truncateSize;
        }
    }

    public synchronized void write(byte[] b, int bufSize, int offset, long pos)
        throws IOException {
        if (b == null) {
            throw new IOException("NULL Buffer");
        }

        if (pos < 0) {
            throw new IOException("Invalid Offset");
        }

        if ((offset < 0) || (offset >= b.length)) {
            throw new IOException("Invalid bufOffset");
        }

        if (bufSize <= 0) {
            return;
        }

        if (bufSize > (b.length - offset)) {
            bufSize = b.length - offset;
        }

        DataBlock db = null;

        // Looks for a block already covering pos, so data written there goes into that block.
        for (int j = 0; j < blocks.size(); j++) {
            DataBlock db2 = (DataBlock) blocks.elementAt(j);

            if (db2.containsOffset(pos)) {
                db = db2;

                break;
            }
        }

        if (db == null) {
            db = new DataBlock(pos);
            blocks.addElement(db);
            // Sorting puts the new block in place so the next loop can treat element j + 1 as the
            // following block.
            Collections.sort(blocks);
        }

        long written = 0;

        long writeSize = 0;

        // Writes into db and then each later block, filling a block only up to the next block's
        // start. Writing 9 bytes at 98 with blocks at 98, 100 and 105 asks for 2 bytes into the 98
        // block, then 5 into the 100 block, then the last 2 into the 105 block, as long as each
        // writeFrom takes the count it is given.
        for (int j = 0; j < blocks.size(); j++) {
            DataBlock db2 = (DataBlock) blocks.elementAt(j);

            if (db2.getStartOffset() >= db.getStartOffset()) {
                DataBlock dbNext = null;

                if ((j + 1) < blocks.size()) {
                    dbNext = (DataBlock) blocks.elementAt(j + 1);
                }

                if (dbNext != null) {
                    writeSize = dbNext.getStartOffset() - (pos + written);
                } else {
                    writeSize = bufSize;
                }

                if ((bufSize - written) > writeSize) {
                    // The file position stays a long; the int casts are of buffer offsets and
                    // sizes only.
                    written += db2.writeFrom(b, written + pos,
                            (int) written + offset, (int) writeSize);
                } else {
                    written += db2.writeFrom(b, written + pos,
                            (int) written + offset, (int) (bufSize - written));
                }

                if (written >= bufSize) {
                    break;
                }
            }
        }

        // Size only grows here; a write inside the current size leaves it unchanged.
        if ((pos + written) > size) {
            size = pos + written;
        }
    }

    /**
     * Prints the block count and size, then each block's start, end and data.
     */
    private synchronized void dump() {
        DataBlock db = null;

        System.out.println("Print Buffer: " + blocks.size() + ":" + size);

        for (int i = 0; i < blocks.size(); i++) {
            db = (DataBlock) blocks.elementAt(i);
            System.out.println(i + ". " + db.getStartOffset() + " : " +
                db.getEndOffset() + " : " + db.dumpData());
        }

        System.out.println("");
    }

    /**
     * Each write is followed by dump, so the block layout after it is printed. In the read part
     * bb4 is filled with (byte) 255, so positions no block covers stay -1, and its 18 requested
     * bytes at offset 2 are clipped to 16.
     */
    public static void runDemo(String[] args) {
        System.out.println("WRITE DEMO ***");

        byte[] b1 = { 10, 11, 12, 13 };
        byte[] b2 = { 20, 21, 22, 23, 24 };
        byte[] b3 = { 30 };
        byte[] b4 = { 40, 41, 42, 43, 44, 45, 46, 47, 48 };
        byte[] b5 = { 50, 51, 52, 53 };
        byte[] b6 = { 60, 61, 62 };
        WriteBuffer wb = new WriteBuffer(110L);

        try {
            wb.write(b1, b1.length, 0, 100);
            wb.dump();
            wb.write(b2, b2.length, 0, 105);
            wb.dump();
            wb.write(b3, b3.length, 0, 112);
            wb.dump();
            wb.write(b4, b4.length, 0, 98);
            wb.dump();
            wb.truncate(101);
            wb.dump();
            wb.write(b5, b5.length, 0, 110);
            wb.dump();
            wb.write(b6, b6.length, 0, 116);
            wb.dump();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.println("READ DEMO ***");

        byte[] bb1 = { 10, 11, 12, 13 };
        byte[] bb2 = { 20, 21, 22, 23, 24 };
        byte[] bb3 = { 30, 31, 32, 33, 34, 35, 36 };
        WriteBuffer wb2 = new WriteBuffer(110L);

        try {
            wb2.write(bb1, bb1.length, 0, 100);
            wb2.write(bb2, bb2.length, 0, 105);
            wb2.write(bb3, 3, 0, 106);
            wb2.dump();

            for (int i = 0; i < 10; i++) {
                byte[] bb4 = new byte[18];

                for (int j = 0; j < bb4.length; j++) {
                    bb4[j] = (byte) 255;
                }

                int off = 2;
                long req = 98;
                int cnt = bb4.length;
                wb2.read(bb4, cnt, off, req);
                System.out.println("Read: " + bb4.length + ":" + off + ":" +
                    req + ":" + cnt + ":" + DataBlock.formatBytes(bb4));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
