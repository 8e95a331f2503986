package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The camera's video codec, device side. It reads each frame from the buffer handed to setInput
 * (YUV 4:2:0: the Y plane, then the U and the V plane at half size each way) and encodes it as a
 * key frame (encodeKeyFrame, the whole picture) or a delta frame (encodeDeltaFrame, only the rectangle that
 * changed since the last frame) at the quality set by setRate. FrameDecoderImpl reads the frames.
 * A frame is: a type byte, width, height, then x, y, width and height of the rectangle sent (all
 * shorts) and that rectangle as a JPEG (left out when it is empty).
 */
public class VideoEncoder implements StreamBuffer
{
  public static final byte KEY_FRAME = 1;
  public static final byte DELTA_FRAME = 2;
  /** Summed difference of the three colour levels from which a pixel counts as changed. */
  private static final int CHANGE_LEVEL = 48;

  private int width;
  private int height;
  private byte[] input;
  private float rate = 0.75f;
  private int[] reference;
  private byte[] output = new byte[0];
  private int length;
  private int position;

  /** The codec is Java, so there is no library to load; kept for the callers that ask. */
  public static boolean loadNativeLibrary() {
    return true;
  }

  public VideoEncoder(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setRate(float rate) {
    this.rate = rate;
  }

  public float getRate() {
    return this.rate;
  }

  /** Sets the buffer that the frames are read from. */
  public void setInput(byte[] data) {
    this.input = data;
  }

  /** Encodes the frame in the input buffer as a key frame. */
  public boolean encodeKeyFrame() {
    return encode(true);
  }

  /** Encodes the frame in the input buffer as a delta frame. */
  public boolean encodeDeltaFrame() {
    return encode(false);
  }

  /** Length of the last encoded frame, in bits. */
  public int getLength() {
    return this.length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  /** Copies the encoded frame, from the current position on, into data. */
  public boolean writeBytes(byte[] data) {
    int n = Math.min(data.length, this.output.length - this.position);
    if (n < 0)
      return false;
    System.arraycopy(this.output, this.position, data, 0, n);
    this.position += n;
    return true;
  }

  public int getPosition() {
    return this.position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /** Size in bytes of the input frame that the encoder expects. */
  public int getCapacity() {
    return this.width * this.height * 3 / 2;
  }

  public void reset() {
    this.reference = null;
    this.output = new byte[0];
    this.length = 0;
    this.position = 0;
  }

  private boolean encode(boolean key) {
    if (this.input == null || this.input.length < getCapacity())
      return false;
    int[] frame = toRgb();
    int x1 = 0, y1 = 0, x2 = this.width, y2 = this.height;
    if (!key && this.reference != null) {
      x1 = this.width; y1 = this.height; x2 = 0; y2 = 0;
      for (int y = 0; y < this.height; y++) {
        for (int x = 0; x < this.width; x++) {
          int i = x + y * this.width;
          if (difference(frame[i], this.reference[i]) >= CHANGE_LEVEL) {
            x1 = Math.min(x1, x); y1 = Math.min(y1, y);
            x2 = Math.max(x2, x + 1); y2 = Math.max(y2, y + 1);
          }
        }
      }
      if (x2 <= x1) { x1 = 0; y1 = 0; x2 = 0; y2 = 0; }
    }
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeByte(key ? KEY_FRAME : DELTA_FRAME);
      out.writeShort(this.width);
      out.writeShort(this.height);
      out.writeShort(x1);
      out.writeShort(y1);
      out.writeShort(x2 - x1);
      out.writeShort(y2 - y1);
      if (x2 > x1) {
        BufferedImage part = new BufferedImage(x2 - x1, y2 - y1, BufferedImage.TYPE_INT_RGB);
        part.setRGB(0, 0, x2 - x1, y2 - y1, frame, x1 + y1 * this.width, this.width);
        out.write(ImageEncoder.writeJpeg(part, this.rate));
      }
      out.flush();
      this.output = buffer.toByteArray();
    } catch (IOException e) {
      return false;
    }
    this.reference = frame;
    this.length = this.output.length * 8;
    this.position = 0;
    return true;
  }

  private static int difference(int a, int b) {
    return Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff)) + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff))
        + Math.abs((a & 0xff) - (b & 0xff));
  }

  private int[] toRgb() {
    int[] rgb = new int[this.width * this.height];
    int uPlane = this.width * this.height;
    int vPlane = uPlane + uPlane / 4;
    int cw = this.width / 2;
    for (int y = 0; y < this.height; y++) {
      for (int x = 0; x < this.width; x++) {
        int c = x / 2 + (y / 2) * cw;
        int yy = this.input[x + y * this.width] & 0xff;
        int u = (this.input[uPlane + c] & 0xff) - 128;
        int v = (this.input[vPlane + c] & 0xff) - 128;
        int r = clamp(yy + (1402 * v) / 1000);
        int g = clamp(yy - (344 * u + 714 * v) / 1000);
        int b = clamp(yy + (1772 * u) / 1000);
        rgb[x + y * this.width] = 0xff000000 | r << 16 | g << 8 | b;
      }
    }
    return rgb;
  }

  private static int clamp(int c) {
    return c < 0 ? 0 : (c > 255 ? 255 : c);
  }
}
