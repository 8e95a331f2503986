package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WidgetsTest {

    @BeforeAll
    static void theme() {
        UiTheme.setLocale(Locale.ENGLISH);
        UiTheme.initFonts();
        UiTheme.initPalette();
        UiTheme.missingFontName = null;
        AppStrings.init();
    }

    @Test
    void aLabelDrawsItsTranslatedTextIntoAnImage() {
        AntialiasedLabel label = new AntialiasedLabel(UiStrings.ok, UiTheme.fontSlot4, SwingConstants.LEFT, UiTheme.colorText);
        assertEquals("OK", label.getText());
        label.setSize(label.getPreferredSize());
        BufferedImage image = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        label.paint(g);
        g.dispose();
        int drawn = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if ((image.getRGB(x, y) >>> 24) != 0) {
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 0);
    }

    @Test
    void everyIconLoadsItsShippedImage() throws Exception {
        for (Field f : Icons.class.getFields()) {
            if (f.getType() == int.class) {
                ImageIcon icon = Icons.getIcon(f.getInt(null));
                assertNotNull(icon, f.getName());
                assertTrue(icon.getIconWidth() > 0, f.getName());
            }
        }
        assertEquals(16, Icons.getIcon(Icons.okIcon).getIconWidth());
    }
}
