package unnamed;

/**
 * Keeps a copy of each block of the remote picture, by block number, so that an update can tell
 * the viewer to fill a block from a cached one instead of sending its pixels again; and the block
 * copies that the remote picture and its sprites are drawn with.
 */
public class BlockCache
{
  public static final int BLOCK_SIZE = 64; // RemoteWindow2.BLOCK_SIZE

  /** Sprite pixels of this colour are transparent in the keyed copies. */
  public static final int KEY_COLOUR = SpriteCache.MAGENTA_COLOUR;

  private int[][] blocks;

  public BlockCache(int blockCount) {
    this.blocks = new int[blockCount][];
  }

  public void reset() {
    for (int i = 0; i < this.blocks.length; i++)
      this.blocks[i] = null;
  }

  /** Stores the block whose top left pixel is at offset in the picture as block number index. */
  public void fetchBlock(int[] pixels, int offset, int stride, int index) {
    if (this.blocks[index] == null)
      this.blocks[index] = new int[BLOCK_SIZE * BLOCK_SIZE];
    copyBlock(this.blocks[index], pixels, 0, offset, BLOCK_SIZE, BLOCK_SIZE, BLOCK_SIZE, stride);
  }

  /** Draws cached block number index at offset in the picture; an empty slot leaves it as is. */
  public void readBlock(int index, int[] pixels, int offset, int stride) {
    int[] block = this.blocks[index];
    if (block != null)
      copyBlock(pixels, block, offset, 0, BLOCK_SIZE, BLOCK_SIZE, stride, BLOCK_SIZE);
  }

  /**
   * Draws the part of cached block number index that starts at left, top and is width by height
   * pixels, at offset in the picture.
   */
  public void fillBlockRegion(int index, int[] pixels, int offset, int stride, int left, int top, int width, int height) {
    int[] block = this.blocks[index];
    if (block != null)
      copyBlock(pixels, block, offset, left + top * BLOCK_SIZE, width, height, stride, BLOCK_SIZE);
  }

  /** Copies width by height pixels; the strides are the row lengths of dst and src. */
  public static void copyBlock(int[] dst, int[] src, int dstOffset, int srcOffset, int width, int height, int dstStride, int srcStride) {
    if (width <= 0)
      return; // nothing of it lies on the target
    for (int y = 0; y < height; y++)
      System.arraycopy(src, srcOffset + y * srcStride, dst, dstOffset + y * dstStride, width);
  }

  /** As copyBlock, leaving the destination where the source has the key colour. */
  public static void copyBlockKeyed(int[] dst, int[] src, int dstOffset, int srcOffset, int width, int height, int dstStride, int srcStride) {
    for (int y = 0; y < height; y++)
      copyRowKeyed(dst, src, dstOffset + y * dstStride, srcOffset + y * srcStride, width);
  }

  /** As copyBlock with the source read bottom-up: its first row lands on the last row drawn. */
  public static void copyBlockReversed(int[] dst, int[] src, int dstOffset, int srcOffset, int width, int height, int dstStride, int srcStride) {
    if (width <= 0)
      return; // nothing of it lies on the target
    for (int y = 0; y < height; y++)
      System.arraycopy(src, srcOffset + y * srcStride, dst, dstOffset + (height - 1 - y) * dstStride, width);
  }

  public static void copyBlockReversedKeyed(int[] dst, int[] src, int dstOffset, int srcOffset, int width, int height, int dstStride, int srcStride) {
    for (int y = 0; y < height; y++)
      copyRowKeyed(dst, src, dstOffset + (height - 1 - y) * dstStride, srcOffset + y * srcStride, width);
  }

  private static void copyRowKeyed(int[] dst, int[] src, int dstIndex, int srcIndex, int width) {
    for (int x = 0; x < width; x++) {
      int p = src[srcIndex + x];
      if ((p & 0xffffff) != KEY_COLOUR)
        dst[dstIndex + x] = p;
    }
  }
}
