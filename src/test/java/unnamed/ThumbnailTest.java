package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Thumbnails of pictures, as the file sharing serves them: JPEGs of the asked size, the picture
 * centred on white.
 */
public class ThumbnailTest {

    @TempDir
    Path dir;

    private static int red(int rgb) { return rgb >> 16 & 0xff; }
    private static int blue(int rgb) { return rgb & 0xff; }

    @Test
    public void wideJpegIsScaledAndCentredOnWhite() throws Exception {
        BufferedImage wide = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = wide.getGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 800, 200);
        File f = dir.resolve("wide.jpg").toFile();
        ImageIO.write(wide, "jpeg", f);

        byte[] jpeg = ThumbnailGenerator.renderThumbnail(80, 80, f.getPath());
        BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(80, thumb.getWidth());
        assertEquals(80, thumb.getHeight());
        assertTrue(blue(thumb.getRGB(40, 40)) > 200 && red(thumb.getRGB(40, 40)) < 60);
        assertTrue(red(thumb.getRGB(40, 5)) > 200); // white above and below
        assertTrue(red(thumb.getRGB(40, 75)) > 200);
    }

    @Test
    public void smallPictureStaysUnscaled() throws Exception {
        BufferedImage small = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = small.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 20);
        File f = dir.resolve("small.png").toFile();
        ImageIO.write(small, "png", f);

        BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(ThumbnailGenerator.renderThumbnail(60, 60, f.getPath())));
        assertTrue(red(thumb.getRGB(30, 30)) > 200 && blue(thumb.getRGB(30, 30)) < 60);
        assertTrue(blue(thumb.getRGB(15, 30)) > 200); // outside the 20x20 square: white
    }
}
