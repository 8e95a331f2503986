package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reduces an image to at most 256 colors, then writes it through ImageEncoder.
 */
public class ImageCompressor
{

/**
 * Returns null on any write failure, and never returns a partial byte array.
 */
public static byte[] encode (int[] pixels, int width, int height, boolean make16)
  {
   byte[] bytes = null;
   try
     {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.reset();
      boolean written = writeImage (pixels, width, height, out, make16);
      if (written == false)
        return null;
      bytes = out.toByteArray();
      out.close();
      return bytes;
     }
   catch (IOException e)
     {
      return null;
     }
  }

/**
 * Quantizes a copy of the pixels and writes the resulting image to a stream.
 *
 * @param  pixels - the source pixels, left unchanged
 * @param  width  - width in pixels
 * @param  height - height in pixels
 * @param  out    - stream to write to
 * @param  make16 - clear pixels without alpha
 *
 * @return true on success, false on an I/O error
 */

public static boolean writeImage (int[] pixels, int width, int height, OutputStream out, boolean make16)
  {
   // get a copy to quantize

   int size = width * height;
   int[] working = new int[size];
   for (int i = 0; i < size; i++)
     working[i] = pixels[i];

   quantize (working, size, make16);

   try
     {
      MemoryImageSource source = new MemoryImageSource (width, height, working, 0, width);
      Image newImage = Toolkit.getDefaultToolkit().createImage (source);

      ImageEncoder encoder = new ImageEncoder (newImage, out);

      encoder.encode();
      out.flush();
      return true;
     }
   catch (IOException e)
     {
      return false;
     }
  }

/*
 * we nuke the bottom four bits of each RGB component - gives a 4K colour map.
 * When make16 is set, pixels without alpha are set to 0.
 * @param  pixels - the pixel array
 * @param  size   - the array size
 */

public static void quantize (int pixels[], int size, boolean make16)
  {
   // Masking each channel to its top 4 bits leaves 16 levels per channel, so 16^3 = 4096 possible
   // colors. For example, 0x12345678 becomes 0x12305070.
   for (int i = 0; i < size; i++)
     pixels[i] &= ~0x0f0f0f;

   // keep a count of how many of each color exist in the pixel array

   int[] colorIndex = new int[4096]; // indexed by possible 4096 colors (4Kb)
   for (int i = 0; i < 4096; i++)
     colorIndex[i] = 0;

   for (int i = 0; i < size; i++)
     {
      final int rgb8 = pixels[i];
      // Packs the high nibble of each channel into 12 bits, with blue in bits 0-3, green in 4-7
      // and red in 8-11. For example, 0x00305070 gives index 0x357.
      int index = ((rgb8 >> 4) & 0xf) + ((rgb8 >> 8) & 0xf0) + ((rgb8 >> 12) & 0xf00);

      // With make16, a pixel whose top two alpha bits are both 0 is cleared to 0 and left out of
      // the color counts.
      if (make16 && (rgb8 & 0xc0000000) == 0)
        pixels[i] = 0;
      else
        colorIndex[index]++; // now indexed by 4k colors
     }

   // count how many colors we actually got

   int count16 = 0;
   int colors = 0;
   for (; count16 < 4096; count16++)
     if (colorIndex[count16] != 0)
       colors++;

   // count16 is always 4096 after the loop above, so this early return never fires. The merge
   // below then does nothing when colors is 256 or fewer, because reduce is zero or negative.
   if (count16 <= 256)
     return;

   int[] color2counts = new int[colors]; // array of colors counted
   int[] counts = new int[colors]; // counts of colors

   // map each used color to its count

   int count = 0;
   for (int i = 0; i < 4096; i++)
     if (colorIndex[i] != 0)
       {
        color2counts[count] = i;
        counts[count++] = colorIndex[i];
       }

   // palette from 12-bit index to opaque RGB

   int[] palette = new int[4096];
   int limit = 256;

   for (int i = 0; i < palette.length; i++)
     {
      // Rebuilds opaque 8-bit RGB from each 12-bit index. For example, index 0x357 gives
      // 0xff305070.
      palette[i] = 0xff000000 + ((i & 0xf) << 4) + ((i & 0x00f0) << 8) + ((i & 0x0f00) << 12);
     }

   // merge the most similar colors until only the limit remains

   int reduce = count - limit;
   // lastDifference lets a pass stop early once it finds a pair as close as the previous pass's
   // best pair. Merges never bring two remaining colors closer together.
   int lastDifference = 1;

   // Each pass merges one pair of colors, so count - 256 passes leave 256 colors.
   for (int j = 0; j < reduce; j++)
     {
      int leastDifferenceP = 1000000;
      int leastDifferenceA = 0;
      int leastDifferenceB = 1;

      for (int a = 0; a < count; a++)
        {
         if (counts[a] <= 0)
           continue;

         int colA = color2counts[a];

         for (int b = a + 1; b < count; b++)
           {
            if (counts[b] <= 0)
              continue;

            int colB = color2counts[b];

            int difference = Math.abs ((colA & 0xf) - (colB & 0xf)) +
                             Math.abs ((colA >> 4 & 0xf) - (colB >> 4 & 0xf)) +
                             Math.abs ((colA >> 8 & 0xf) - (colB >> 8 & 0xf));

            if (difference < leastDifferenceP) // we want the most alike
              {
               leastDifferenceP = difference; // nearest neighbour so far
               leastDifferenceA = a;
               leastDifferenceB = b;

               // no closer pair than in the previous pass can exist
               if (leastDifferenceP == lastDifference)
                 break;
              }
           }

         if (leastDifferenceP == lastDifference)
           break;
        }

      lastDifference = leastDifferenceP;

      // map the less frequent of the two colors onto the more frequent one

      if (counts[leastDifferenceA] < counts[leastDifferenceB])
        {
         int t = leastDifferenceA;
         leastDifferenceA = leastDifferenceB;
         leastDifferenceB = t;
        }

      int origKey = 0xff000000 + ((color2counts[leastDifferenceB] & 0xf) << 4) +
                    ((color2counts[leastDifferenceB] & 0x00f0) << 8) +
                    ((color2counts[leastDifferenceB] & 0x0f00) << 12);

      int newKey = 0xff000000 + ((color2counts[leastDifferenceA] & 0xf) << 4) +
                   ((color2counts[leastDifferenceA] & 0x00f0) << 8) +
                   ((color2counts[leastDifferenceA] & 0x0f00) << 12);

      // Every palette entry already mapped to the dropped color is redirected as well, so earlier
      // merges follow the change.
      for (int i = 0; i < 4096; i++)
        if (palette[i] == origKey)
          palette[i] = newKey;

      counts[leastDifferenceB] = 0;
     }

   // now map pixels through the palette

   for (int i = 0; i < size; i++)
     {
      final int rgb8 = pixels[i];

      // Skips pixels cleared for missing alpha. Any opaque black pixel is skipped the same way,
      // because it is also 0 after masking.
      if (make16 && rgb8 == 0)
        continue;

      int to12 = ((rgb8 >> 4) & 0xf) + ((rgb8 >> 8) & 0xf0) + ((rgb8 >> 12) & 0xf00);
      int newRGB = palette[to12];

      // light grey becomes white

      if ((newRGB & 0x00ffffff) == 0x00f0f0f0)
        newRGB = 0x00ffffff;

      pixels[i] = newRGB;
     }
  }

/**
 * Replace every occurrence of a colour in the first count pixels.
 *
 * @param  sourceColor    - color to replace
 * @param  replacingColor - color to replace it with
 * @param  pixels         - image
 * @param  count          - count of pixels to process
 */

public static void replaceColor (int sourceColor, int replacingColor, int pixels[], int count)
  {
   for (int k = 0; k < count; k++)
     if (pixels[k] == sourceColor)
       pixels[k] = replacingColor;
  }

} // ImageCompressor
