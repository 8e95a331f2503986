/*
 * Turns an image file into JPEG bytes of a fixed width and height. For names containing ".JPG" it
 * first tries a cheap read through ImageIO that keeps only every eighth pixel. If that read fails
 * or comes out smaller than the target, it loads the full image through AWT instead. The image is
 * drawn onto a white RGB canvas, either centered at its own size or scaled to fit with its aspect
 * ratio kept, and then encoded at quality 0.8. Any failure makes renderThumbnail return null.
 */
package unnamed;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JPanel;

/**
 *  Converts an image file to a JPEG thumbnail of the requested size. The <br>
 *  image is centered on a white background.
 *
 */

public class ThumbnailGenerator {


    /**
     * A single shared component that loadImage passes to Icons.waitForImage on every call.
     */
    private static JPanel helperPanel = new JPanel();


    private static void writeJpeg(BufferedImage bi, OutputStream outStream) {
        try {
            JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(outStream);
            JPEGEncodeParam param = enc.getDefaultJPEGEncodeParam(bi);

            // Quality 0.8 with forceBaseline set to true.
            param.setQuality(0.8f, true);
            enc.encode(bi, param);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static ImageReader openJpegReader(String path) {
        try {
            File jpegFile = new File(path);
            // Uses the first registered "jpeg" reader; if there is none, next() throws and the
            // method returns null.
            ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();

            // True asks for forward-only seeking; the stream is closed later in loadSubsampled.
            reader.setInput(ImageIO.createImageInputStream(jpegFile), true);
            return reader;
        } catch (Exception ex) {
            System.out.println(
                    "Thumbnail JPEG Loading Error: '"
                    + path + "', " + ex);
        }
        return null;
    }


    // loads a JPEG with source subsampling

    private static BufferedImage loadSubsampled(String path, int scale) {
        ImageReader reader = null;
        try {
            reader = openJpegReader(path);
            ImageReadParam param = new ImageReadParam();

            // Reads every scale-th pixel on both axes; with scale 8, a 4000x3000 photo becomes
            // 500x375.
            param.setSourceSubsampling(scale, scale, 0, 0);

            // If openJpegReader returned null, this throws NullPointerException, which the catch
            // turns into a null result.
            return reader.read(0, param);
        } catch (Exception ex) {
            System.out.println(
                    "Thumbnail JPEG Loading Error: '"
                    + path + "', " + ex);
        } finally {
            if (reader != null) {
                // The input is fetched before dispose so that the stream created in openJpegReader
                // can still be closed afterwards.
                Object input = reader.getInput();

                reader.dispose();
                if (input instanceof ImageInputStream) {
                    try {
                        ((ImageInputStream) input).close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    private static Image loadImage(String path) {
        Image img = Toolkit.getDefaultToolkit().getImage(path);

        Icons.waitForImage(img, helperPanel);
        return img;
    }

    private static boolean isJpeg(String path) {
        path = path.toUpperCase();
        // Matches ".JPG" anywhere in the name, ignoring case, not only at the end.
        return path.indexOf(".JPG") != -1;
    }


    public static byte[] renderThumbnail(int width, int height, String path) {
        try {
            Image img = null;

            if (isJpeg(path)) {
                img = loadSubsampled(path, 8);
                if (img != null) {
                    // A subsampled image smaller than the target is discarded; an 800x600 JPEG
                    // gives 100x75, which is too small for 160x120, so the full image is loaded
                    // instead.
                    if (img.getWidth(null) < width || img.getHeight(null) < height) {
                        img = null;
                    }
                }
            }
            if (img == null) {
                img = loadImage(path);
            }
            if (img == null) {
                return null;
            }
            int hImg = img.getHeight(null);
            int wImg = img.getWidth(null);
            BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = bi.getGraphics();

            g.setColor(Color.WHITE);
            // The white fill shows as the margins around a centered or letterboxed image.
            g.fillRect(0, 0, width, height);

            // small images are centered unscaled, larger ones are scaled to fit

            if (wImg < width && hImg < height) {
                // Only when both sides are strictly smaller; a 100x50 image in 160x120 is drawn at
                // (30, 35).
                g.drawImage(img, (width - wImg) / 2, (height - hImg) / 2, wImg, hImg, null);
            } else if (wImg * height > width * hImg) {
                // scale width and center vertically
                int scaled = (width * hImg / wImg);

                // Chosen when the image is relatively wider than the target; for 800x400 into
                // 160x120, 96000 > 64000 gives scaled = 80 and a top offset of 20.
                g.drawImage(img, 0, (height - scaled) / 2, width, scaled, null);
            } else {
                // scale height and center horizontally
                int scaled = (height * wImg / hImg);

                // For 300x600 into 160x120, scaled = 120 * 300 / 600 = 60, drawn at x = (160 - 60)
                // / 2 = 50.
                g.drawImage(img, (width - scaled) / 2, 0, scaled, height, null);
            }
            // encode as JPEG
            ByteArrayOutputStream baos = new ByteArrayOutputStream(2 * 1024);

            // The 2 KB initial buffer grows as needed while writing.
            writeJpeg(bi, baos);
            baos.flush();

            byte[] result = baos.toByteArray();

            baos.close();
            img.flush();
            return result;
        } catch (Throwable ex) {
            // Any Throwable, including errors from AWT or the encoder, results in null.
            ex.printStackTrace();
            return null;
        }
    }
}
