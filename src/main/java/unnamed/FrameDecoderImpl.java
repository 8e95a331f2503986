package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads the camera frames that VideoEncoder writes: a key frame gives the whole picture, a delta
 * frame the rectangle that changed, drawn over the picture kept from the frames before.
 */
public class FrameDecoderImpl implements FrameDecoder
{
  private int width = -1;
  private int height = -1;
  private int[] pixels;

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  public int[] decode(byte[] data) {
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      byte type = in.readByte();
      int w = in.readShort();
      int h = in.readShort();
      int x = in.readShort();
      int y = in.readShort();
      int rw = in.readShort();
      int rh = in.readShort();
      if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + rw > w || y + rh > h)
        throw new IOException("frame out of range");
      if (type == VideoEncoder.KEY_FRAME || this.pixels == null || w != this.width || h != this.height) {
        this.width = w;
        this.height = h;
        this.pixels = new int[w * h];
      }
      if (rw > 0 && rh > 0) {
        BufferedImage part = ImageIO.read(in);
        if (part == null || part.getWidth() != rw || part.getHeight() != rh)
          throw new IOException("bad frame picture");
        part.getRGB(0, 0, rw, rh, this.pixels, x + y * w, w);
      }
    } catch (IOException e) {
      System.out.println("FrameDecoderImpl: skipping frame: " + e);
    }
    return this.pixels == null ? new int[0] : this.pixels.clone();
  }
}
