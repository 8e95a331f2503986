/*
 * A Java handle for a block set in the native SpatialCompression library, which identifies each
 * set by this object's hash code plus a block-set id. The first constructor or close call loads
 * the library once. encode and decode pass byte ranges straight to the library, and close ends the
 * set. Ids are either given or taken from a counter seeded randomly at load time.
 */
package unnamed;

import lorlelin.nativeCode.SpatialCompression;

public class SpatialBlockSet
{
  private long pointer = -1;
  private int blockSetId = -1;
  private static int seed = 0;
  private static boolean initialized = false;
  public static String prefix = "";

  public static void initNative()
  {
    if (initialized)
    {
      return;
    }
    lorlelin.nativeCode.SpatialCompression.loadLibrary();
    // Random starting point for the id counter that the one-argument constructor increments.
    seed = new java.util.Random(System.currentTimeMillis()).nextInt();
    initialized = true;
  }

  public int encode(byte [] input, int input_offset, int input_length, byte [] out, int out_offset, int out_length)
  {
    return lorlelin.nativeCode.SpatialCompression.encode(input, input_offset, input_length, out, out_offset, out_length, this.hashCode(), blockSetId);
  }
  
  public int decode(byte [] input, int input_offset, int input_length, byte [] out, int out_offset, int out_length)
  {
    return lorlelin.nativeCode.SpatialCompression.decode(input, input_offset, input_length, out, out_offset, out_length, this.hashCode(), blockSetId);
  }
    
  public SpatialBlockSet(long pointer, int blockSetId)
	{
    if (!initialized)
    {
      initNative();
    }
    int num_blocks = 0;
    this.blockSetId = blockSetId;
    this.pointer = pointer;
    lorlelin.nativeCode.SpatialCompression.initializeBlockSet(this.hashCode(), this.blockSetId, num_blocks);
	}
    
  public SpatialBlockSet(long pointer)
  {
    if (!initialized)
    {
      initNative();
    }

    int num_blocks = 0;
    // Increments the shared counter, so successive sets get consecutive ids within one run.
    seed++;
    blockSetId = seed;
    this.pointer = pointer;
    lorlelin.nativeCode.SpatialCompression.initializeBlockSet(this.hashCode(), this.blockSetId, num_blocks);
  }

  public int getBlockSetId()
  {
    return blockSetId;
  }

  public long getPointer()
  {
    return pointer;
  }

  public void close()
  {
    if (!initialized)
    {
      initNative();
    }
    SpatialCompression.terminateBlockSet(this.hashCode(), blockSetId);
  }

  /**
   * Reads up to to_read bytes from the start of the file into the array at offset start; returns
   * null on any exception, including a missing file.
   */
  public static byte [] readFileBytes(String base, int start, int to_read)
  {
    byte[] ret = new byte[to_read];
    try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(base, "r"))
    {
      raf.read(ret, start, to_read);
    }
    catch (Exception e)
    {
      ret = null;
    }
    return ret;
  }
}
