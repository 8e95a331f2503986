package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes pictures as image files: an Image of at most 256 colours as a GIF to a stream (the
 * desktop snapshot of ImageCompressor), or a frame of pixels as a JPEG of a given quality, kept
 * until toBytes (the camera snapshot of VideoDevice).
 */
public class ImageEncoder
{
  private Image image;
  private OutputStream out;
  private int width;
  private int height;
  private byte[] bytes = new byte[0];

  public ImageEncoder(Image image, OutputStream out) {
    this.image = image;
    this.out = out;
  }

  public ImageEncoder(int width, int height) {
    setSize(width, height);
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /** Writes the image as a GIF to the stream. */
  public void encode() throws IOException {
    PixelGrabber grabber = new PixelGrabber(this.image, 0, 0, -1, -1, true);
    try {
      if (!grabber.grabPixels())
        throw new IOException("image could not be read");
    } catch (InterruptedException e) {
      throw new IOException("interrupted while reading the image");
    }
    int w = grabber.getWidth();
    int h = grabber.getHeight();
    BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    bi.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
    if (!ImageIO.write(bi, "gif", this.out))
      throw new IOException("no GIF writer");
  }

  /** Encodes width by height pixels as a JPEG; quality runs from 0 (smallest) to 1 (best). */
  public void encode(int[] pixels, float quality) {
    BufferedImage bi = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
    bi.setRGB(0, 0, this.width, this.height, pixels, 0, this.width);
    this.bytes = writeJpeg(bi, quality);
  }

  public byte[] toBytes() {
    return this.bytes;
  }

  static byte[] writeJpeg(BufferedImage bi, float quality) {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
    ImageWriter writer = (ImageWriter) writers.next();
    try {
      ImageWriteParam param = writer.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(Math.max(0f, Math.min(1f, quality)));
      ImageOutputStream ios = ImageIO.createImageOutputStream(buffer);
      writer.setOutput(ios);
      writer.write(null, new IIOImage(bi, null, null), param);
      ios.close();
    } catch (IOException e) {
      e.printStackTrace();
      return new byte[0];
    } finally {
      writer.dispose();
    }
    return buffer.toByteArray();
  }
}
