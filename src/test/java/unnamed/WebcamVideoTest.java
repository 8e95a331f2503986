package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The webcam: frames encoded on the device end as VideoDevice does and shown on the viewer's
 * VideoComponent; the camera buttons.
 */
public class WebcamVideoTest {

    @BeforeAll
    static void theme() {
        UiTheme.setLocale(java.util.Locale.ENGLISH);
        UiTheme.initFonts();
        UiTheme.initPalette();
        UiTheme.missingFontName = null;
        AppStrings.init();
    }

    /** A grey YUV 4:2:0 frame with a brighter square at (x, y). */
    private static byte[] frame(int w, int h, int sx, int sy) {
        byte[] f = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                f[x + y * w] = (byte) ((x >= sx && x < sx + 16 && y >= sy && y < sy + 16) ? 220 : 60);
        java.util.Arrays.fill(f, w * h, f.length, (byte) 128);
        return f;
    }

    private static byte[] encode(VideoEncoder enc, boolean key) {
        assertTrue(key ? enc.encodeKeyFrame() : enc.encodeDeltaFrame());
        byte[] out = new byte[(enc.getLength() + 7) / 8];
        enc.writeBytes(out);
        return out;
    }

    private static int grey(int rgb) {
        return rgb & 0xff;
    }

    @Test
    public void cameraFramesReachTheViewer() {
        VideoEncoder enc = new VideoEncoder(64, 48);
        byte[] buffer = frame(64, 48, 8, 8);
        enc.setInput(buffer);
        enc.setRate(0.9f);
        byte[] key = encode(enc, true);

        VideoComponent view = new VideoComponent();
        List<Component> resized = new ArrayList<>();
        view.setSizeListener(resized::add);
        view.decodeFrame(key);
        assertEquals(64, view.imageWidth);
        assertEquals(48, view.imageHeight);
        assertEquals(1, resized.size());
        view.decodeFrame(encode(enc, false));
        assertEquals(1, resized.size()); // same size: no new layout
    }

    @Test
    public void deltaFramesCarryOnlyTheChangedRectangle() throws Exception {
        VideoEncoder enc = new VideoEncoder(64, 48);
        enc.setInput(frame(64, 48, 8, 8));
        enc.setRate(0.9f);
        FrameDecoderImpl dec = new FrameDecoderImpl();
        byte[] key = encode(enc, true);
        int[] shown = dec.decode(key);
        assertEquals(64 * 48, shown.length);
        assertTrue(grey(shown[10 + 10 * 64]) > 190);
        assertTrue(grey(shown[40 + 30 * 64]) < 90);

        // the square moves: the delta frame holds just the rectangle around both places
        enc.setInput(frame(64, 48, 32, 24));
        byte[] delta = encode(enc, false);
        assertTrue(delta.length < key.length);
        shown = dec.decode(delta);
        assertTrue(grey(shown[10 + 10 * 64]) < 90);
        assertTrue(grey(shown[40 + 30 * 64]) > 190);
        assertEquals(32 - 8 + 16, ImageIO.read(new ByteArrayInputStream(delta, 13, delta.length - 13)).getWidth());

        // nothing changed: no picture in the frame, the view stays
        byte[] still = encode(enc, false);
        assertEquals(13, still.length);
        assertArrayEquals(shown, dec.decode(still));

        // a broken frame is skipped
        assertArrayEquals(shown, dec.decode(new byte[] { 1, 0 }));
    }

    @Test
    public void cameraButtonsAskForMotion() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        MotionControlPanel panel = new MotionControlPanel();
        List<int[]> asked = new ArrayList<>();
        panel.addMotionListener((x, y) -> asked.add(new int[] { x, y }));
        panel.actionPerformed(new ActionEvent(panel.panRightButton, ActionEvent.ACTION_PERFORMED, ""));
        panel.actionPerformed(new ActionEvent(panel.zoomOutButton, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(2, asked.size());
        assertArrayEquals(new int[] { 103168, 100 }, asked.get(0));
        assertArrayEquals(new int[] { 103172, 100 }, asked.get(1)); // the Out button
    }
}
