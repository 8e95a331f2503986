package unnamed;

import java.awt.Rectangle;

/**
 * Sixteen-slot sprite list plus a single movable sprite drawn over a target pixel array, with the
 * pixels underneath saved so it can be erased.
 */
public class SpriteCache 
{
  public static final int SLOT_COUNT = 16;
  public static final int MID_SLOT = 8;
  public static final int NONE = -1;
  private PixelBlock[] slots;
  public static final int GREY_COLOUR = 0x808080;
  public static final int MAGENTA_COLOUR = 0xff00ff;
  public static final int GREEN_COLOUR = 0x00ff00;
  public int posX = -1;
  public int posY = -1;
  public PixelBlock current;
  public int bufferSize = -1;
  public int[] buffer;
  public int[] pixels;
  public int width;
  public int height;

  public SpriteCache() {
    this.slots = new PixelBlock[16];
    clearSlots();
  }

  public void setTarget(int[] pix, int w, int h) {
    this.pixels = pix;
    this.width = w;
    this.height = h;
  }
  
  public boolean hitTest(int x, int y, int w, int h) {
    if (this.current == null) return false;
    int x1 = this.posX - this.current.anchorX;
    int y1 = this.posY - this.current.anchorY;
    int x2 = x1 + this.current.width;
    int y2 = y1 + this.current.height;
    if (x2 < x) return false;
    if (y2 < y) return false;
    if (x1 > x + w) return false;
    if (y1 > y + h) return false;
    return true;
  }

  /**
   * Clips the sprite rectangle to the target; the dstMinus values are the pixels cut off each
   * edge. With inverse set, rows are read bottom-up, so the source starts past the rows clipped at
   * the bottom. Example: 10x10 image at x1=-3 on a 100-wide target gives dstMinusX1=3,
   * renderWidth=7, destOffset starting at column 0.
   */
  private void drawSprite(int dx, int dy, PixelBlock img, int[] pix, Rectangle affectedRect, boolean trans, boolean inverse) {
    int x1 = dx - img.anchorX;
    int y1 = dy - img.anchorY;
    int x2 = x1 + img.width;
    int y2 = y1 + img.height;

    // A sprite lying entirely off the target gives a zero or negative renderWidth or renderHeight.
    int dstMinusX1 = x1 < 0 ? -x1 : 0;
    int dstMinusY1 = y1 < 0 ? -y1 : 0;
    int dstMinusX2 = x2 > this.width ? x2 - this.width : 0;
    int dstMinusY2 = y2 > this.height ? y2 - this.height : 0;
    int sourceOffset = dstMinusX1 + (inverse ? dstMinusY2 : dstMinusY1) * img.width;
    int destOffset = x1 + dstMinusX1 + (y1 + dstMinusY1) * this.width;
    int renderWidth = img.width - dstMinusX1 - dstMinusX2;
    int renderHeight = img.height - dstMinusY1 - dstMinusY2;
    if (inverse) {
      if (trans)
        BlockCache.copyBlockReversedKeyed(this.pixels, pix, destOffset, sourceOffset, renderWidth, renderHeight, this.width, img.width);
      else
        BlockCache.copyBlockReversed(this.pixels, pix, destOffset, sourceOffset, renderWidth, renderHeight, this.width, img.width);
    }
    else if (trans)
      BlockCache.copyBlockKeyed(this.pixels, pix, destOffset, sourceOffset, renderWidth, renderHeight, this.width, img.width);
    else {
      BlockCache.copyBlock(this.pixels, pix, destOffset, sourceOffset, renderWidth, renderHeight, this.width, img.width);
    }
    // Reports the clipped area actually written, in target coordinates.
    if (affectedRect != null) {
      affectedRect.x = (x1 + dstMinusX1);
      affectedRect.y = (y1 + dstMinusY1);
      affectedRect.width = renderWidth;
      affectedRect.height = renderHeight;
    }
  }

  /**
   * Copies the target pixels under the clipped sprite area into buffer, using the same offsets as
   * drawSprite so eraseCurrent can put them back.
   */
  private void saveBackground(int dx, int dy, PixelBlock img) {
    int x1 = dx - img.anchorX;
    int y1 = dy - img.anchorY;
    int x2 = x1 + img.width;
    int y2 = y1 + img.height;
    int dstMinusX1 = x1 < 0 ? -x1 : 0;
    int dstMinusY1 = y1 < 0 ? -y1 : 0;
    int dstMinusX2 = x2 > this.width ? x2 - this.width : 0;
    int dstMinusY2 = y2 > this.height ? y2 - this.height : 0;
    int sourceOffset = dstMinusX1 + dstMinusY1 * img.width;
    int destOffset = x1 + dstMinusX1 + (y1 + dstMinusY1) * this.width;
    int renderWidth = img.width - dstMinusX1 - dstMinusX2;
    int renderHeight = img.height - dstMinusY1 - dstMinusY2;
    // buffer is reallocated whenever its length differs from the sprite area, since bufferSize is
    // never updated here.
    if (this.bufferSize != img.width * img.height) {
      this.buffer = new int[img.width * img.height];
    }
    // Source and destination offsets are swapped relative to drawSprite because here the target is
    // read and the buffer written.
    BlockCache.copyBlock(this.buffer, this.pixels, sourceOffset, destOffset, renderWidth, renderHeight, img.width, this.width);
  }

  public void eraseCurrent(Rectangle affectedRect) {
    if (this.current == null) {
      if (affectedRect != null) {
        affectedRect.width = 0;
        affectedRect.height = 0;
      }
      return;
    }

    // Writes the saved background back unkeyed and unreversed, at the stored position.
    drawSprite(this.posX, this.posY, this.current, this.buffer, affectedRect, false, false);
  }

  /**
   * Skips all work when the position is unchanged, reporting empty rectangles; otherwise rect1
   * gets the erased area and rect2 the new one.
   */
  public void redraw(int x, int y, Rectangle rect1, Rectangle rect2) {
    if ((x == this.posX) && (y == this.posY)) {
      if (rect1 != null) {
        rect1.width = 0;
        rect1.height = 0;
      }
      if (rect2 != null) {
        rect2.width = 0;
        rect2.height = 0;
      }
      return;
    }
    eraseCurrent(rect1);
    placeSprite(x, y, this.current, rect2);
  }

  public void drawCurrent(Rectangle affectedRect) {
    placeSprite(this.posX, this.posY, this.current, affectedRect);
  }

  public void drawSpriteAtCurrent(PixelBlock sprite, Rectangle affectedRect) {
    placeSprite(this.posX, this.posY, sprite, affectedRect);
  }

  public void drawAt(int x, int y, Rectangle affectedRect) {
    placeSprite(x, y, this.current, affectedRect);
  }

  /**
   * The background must be saved before the sprite is drawn, or the buffer would capture the
   * sprite itself. A null sprite leaves position and current untouched.
   */
  public void placeSprite(int x, int y, PixelBlock sprite, Rectangle rect) {
    if (sprite == null) {
      if (rect != null) {
        rect.width = 0;
        rect.height = 0;
      }
      return;
    }
    saveBackground(x, y, sprite);
    this.posX = x;
    this.posY = y;
    this.current = sprite;
    drawSprite(x, y, sprite, sprite.pixels, rect, true, true);
  }

  public PixelBlock getSprite(int slot) {
    return this.slots[slot];
  }

  public int indexOf(PixelBlock sprite) {
    for (int i = 0; i < 16; i++) {
      if (sprite == this.slots[i]) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Swaps with the previous slot and returns the new index; slot 0 stays put.
   */
  public int moveUp(int slot) {
    if (slot == 0) {
      return slot;
    }
    int prevSlot = slot - 1;
    PixelBlock swap = this.slots[prevSlot];
    this.slots[prevSlot] = this.slots[slot];
    this.slots[slot] = swap;
    return prevSlot;
  }

  /**
   * Shifts slots 8..14 down by one, dropping whatever was in slot 15, and always places the sprite
   * in slot 8.
   */
  public int insertSprite(PixelBlock sprite)
  {
    for (int i = 14; i >= 8; i--) {
      this.slots[(i + 1)] = this.slots[i];
    }
    this.slots[8] = sprite;
    return 8;
  }

  public void clearSlots() {
    for (int i = 0; i < 16; i++)
      this.slots[i] = null;
  }
}
