package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Opens a frame built from the themed widgets; needs a display (Xvfb), and is skipped headless.
 */
class ThemedFrameTest {
    static {
        // the JVM's first MouseEvent before any window shows (see PortableClientTest)
        MouseEvent.getMouseModifiersText(0);
    }

    @Test
    void aFrameOfThemedWidgetsOpensWithItsTextAndIcons() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File home = Files.createTempDirectory("prefs").toFile();
        TheApp.setUserDirectoryStr(home.getPath());
        TheApp.setAlliance("AWD");
        UiTheme.refresh();
        UiTheme.missingFontName = null;
        AppStrings.init();
        final JFrame[] frame = new JFrame[1];
        final CustomButton[] button = new CustomButton[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame(UiStrings.getString(UiStrings.helpHeaderText).getValue());
            frame[0].getContentPane().setLayout(new FlowLayout());
            frame[0].add(new AntialiasedLabel(Icons.infoIcon, UiStrings.noteTitle, UiTheme.fontSlot12, 2));
            button[0] = new CustomButton(UiStrings.ok, UiStrings.helpHomeText, UiTheme.fontSlot4, Icons.okIcon);
            frame[0].add(button[0]);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        try {
            assertTrue(button[0].isShowing());
            assertEquals("OK", button[0].getText());
            assertNotNull(button[0].getIcon());
            assertTrue(button[0].getWidth() > button[0].getIcon().getIconWidth());
            BufferedImage image = new BufferedImage(button[0].getWidth(), button[0].getHeight(), BufferedImage.TYPE_INT_ARGB);
            SwingUtilities.invokeAndWait(() -> button[0].paint(image.createGraphics()));
            int drawn = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    drawn += (image.getRGB(x, y) >>> 24) != 0 ? 1 : 0;
                }
            }
            assertTrue(drawn > 0);
            // a press and a release over the button fire its action
            final int[] clicks = new int[1];
            button[0].addActionListener(e -> clicks[0]++);
            SwingUtilities.invokeAndWait(() -> {
                long now = System.currentTimeMillis();
                button[0].dispatchEvent(new MouseEvent(button[0], MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
                button[0].dispatchEvent(new MouseEvent(button[0], MouseEvent.MOUSE_RELEASED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            });
            assertEquals(1, clicks[0]);
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
