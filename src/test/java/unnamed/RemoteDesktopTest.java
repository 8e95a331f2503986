package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import lorlelin.service.messaging.Message;

/**
 * The viewer side of the remote desktop: keys and mouse queued for the remote end, the cursor
 * sprite drawn over the picture, and the block cache that updates draw from.
 */
public class RemoteDesktopTest {

    static class Recorder implements RemoteEventHandler {
        public void processMouseEvents() { }
        public void processKeyEvents() { }
    }

    private static KeyEvent key(JPanel panel, int id, int code) {
        return new KeyEvent(panel, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    public void keyStatesGoOutAsPressAndReleaseMessages() {
        JPanel panel = new JPanel();
        InputManager input = new InputManager(new Recorder(), panel);

        // a release of a key that was never pressed is dropped
        input.keyReleased(key(panel, KeyEvent.KEY_RELEASED, KeyEvent.VK_B));
        assertFalse(input.isKeyReady());

        input.keyPressed(key(panel, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT));
        input.keyPressed(key(panel, KeyEvent.KEY_PRESSED, KeyEvent.VK_A));
        input.keyReleased(key(panel, KeyEvent.KEY_RELEASED, KeyEvent.VK_A));
        // the release flushes the queue at once, in order
        Message m = input.pollKeyEvent().buildMessage();
        assertEquals(98704L, m.getMessageID());
        assertEquals(KeyEvent.VK_SHIFT, m.getParameterInt(0));
        assertEquals(98704L, input.pollKeyEvent().buildMessage().getMessageID());
        assertTrue(input.isKeyReady());
        m = input.pollKeyEvent().buildMessage();
        assertEquals(98705L, m.getMessageID());
        assertEquals(KeyEvent.VK_A, m.getParameterInt(0));

        // leaving the window lets go of the keys still held
        input.releaseHeldKeys();
        StateNotice n = input.pollKeyEvent();
        assertFalse(n.isEnabled());
        assertEquals(KeyEvent.VK_SHIFT, n.getValue());
        assertNull(input.pollKeyEvent());
    }

    @Test
    public void mouseMessageCarriesPictureCoordinates() {
        IndexMapper halfZoom = new IndexMapper() {
            public int toImageX(int viewX) { return viewX * 2; }
            public int toImageY(int viewY) { return viewY * 2; }
        };
        Message m = new IndexedMessage(98696, 10, 20, 0).buildMessage(halfZoom);
        assertEquals(98696L, m.getMessageID());
        assertEquals(20, m.getParameterInt(0));
        assertEquals(40, m.getParameterInt(1));
    }

    private static final int BG = 0x112233;
    private static final int KEY = SpriteCache.MAGENTA_COLOUR;

    @Test
    public void cursorSpriteDrawsOverThePictureAndErasesCleanly() {
        int[] picture = new int[100 * 100];
        java.util.Arrays.fill(picture, BG);
        picture[10 + 10 * 100] = 0x445566;
        int[] before = picture.clone();
        SpriteCache cursor = new SpriteCache();
        cursor.setTarget(picture, 100, 100);
        // 3x2 sprite, hot spot at (1,1); rows come bottom-up; the key colour is see-through
        PixelBlock sprite = new PixelBlock(3, 2, 1, 1, new int[] { 1, 2, KEY, 4, 5, 6 });
        Rectangle drawn = new Rectangle();
        cursor.placeSprite(10, 10, sprite, drawn);
        assertEquals(new Rectangle(9, 9, 3, 2), drawn);
        assertEquals(4, picture[9 + 9 * 100]);
        assertEquals(6, picture[11 + 9 * 100]);
        assertEquals(1, picture[9 + 10 * 100]);
        assertEquals(2, picture[10 + 10 * 100]);
        assertEquals(BG, picture[11 + 10 * 100]); // key colour left the picture showing

        Rectangle erased = new Rectangle();
        Rectangle moved = new Rectangle();
        cursor.redraw(0, 99, erased, moved);
        assertEquals(new Rectangle(9, 9, 3, 2), erased);
        // clipped at the left and bottom edges
        assertEquals(new Rectangle(0, 98, 2, 2), moved);
        cursor.eraseCurrent(null);
        assertArrayEquals(before, picture);

        // a sprite wholly off the picture draws nothing
        cursor.placeSprite(300, 300, sprite, drawn);
        cursor.eraseCurrent(null);
        assertArrayEquals(before, picture);
    }

    @Test
    public void desktopSnapshotIsAGifOfAtMost256Colours() throws Exception {
        int w = 64, h = 64;
        int[] picture = new int[w * h];
        for (int i = 0; i < picture.length; i++)
            picture[i] = 0xff000000 | (i % w) * 4 << 16 | (i / w) * 4 << 8 | 0x80;
        for (int i = 0; i < 8 * w; i++)
            picture[i] = 0xffff0000;
        byte[] gif = ImageCompressor.encode(picture, w, h, false);
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(gif));
        assertEquals(w, img.getWidth());
        assertEquals(h, img.getHeight());
        assertEquals(0xfff00000, img.getRGB(5, 5)); // four bits a colour kept
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                colours.add(img.getRGB(x, y));
        assertTrue(colours.size() <= 256);
        assertTrue(colours.size() > 100);
    }

    @Test
    public void cachedBlocksRefillOtherBlocks() {
        int size = BlockCache.BLOCK_SIZE;
        int stride = size * 2;
        int[] picture = new int[stride * size];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                picture[x + y * stride] = x * 1000 + y;
        BlockCache cache = new BlockCache(2);
        cache.fetchBlock(picture, 0, stride, 0);
        cache.readBlock(0, picture, size, stride);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                assertEquals(picture[x + y * stride], picture[size + x + y * stride]);

        // part of a cached block, inside margins
        int[] other = new int[stride * size];
        cache.fillBlockRegion(0, other, 5 + 7 * stride, stride, 5, 7, 10, 3);
        assertEquals(5 * 1000 + 7, other[5 + 7 * stride]);
        assertEquals(14 * 1000 + 9, other[14 + 9 * stride]);
        assertEquals(0, other[15 + 9 * stride]);
        assertEquals(0, other[5 + 10 * stride]);

        // an empty slot leaves the picture alone; reset empties them all
        cache.reset();
        cache.readBlock(0, other, 0, stride);
        assertEquals(0, other[0]);
    }
}
