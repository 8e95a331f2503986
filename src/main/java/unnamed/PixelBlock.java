package unnamed;

/**
 * A small picture (a cursor sprite) with its hot spot: the pixel at anchorX, anchorY is the one
 * placed on the pointer position.
 */
public class PixelBlock
{
  public int width;
  public int height;
  public int anchorX;
  public int anchorY;
  public int[] pixels;

  public PixelBlock(int width, int height, int anchorX, int anchorY, int[] pixels) {
    this.width = width;
    this.height = height;
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.pixels = pixels;
  }
}
