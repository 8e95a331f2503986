package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppStringsTest {

    @BeforeAll
    static void loadTheEnglishBundle() {
        UiTheme.setLocale(Locale.ENGLISH);
        UiTheme.initFonts();
        // A machine without the locale's font would take init's font-not-found path, which
        // stores the choice in the user's preferences and asks the user.
        UiTheme.missingFontName = null;
        AppStrings.init();
    }

    @Test
    void initPutsTheTranslatedCaptionsOnTheOptionPanes() {
        assertTrue(((String) UIManager.get("OptionPane.okButtonText")).contains(AppStrings.get(AppStrings.OK).getText()));
        assertTrue(((String) UIManager.get("OptionPane.cancelButtonText")).contains("Cancel"));
    }

    @Test
    void everyKeyOfAppStringsHasTextInTheShippedBundle() throws Exception {
        int keys = 0;
        for (Field f : AppStrings.class.getFields()) {
            if (f.getType() == StringKey.class && Modifier.isStatic(f.getModifiers())) {
                assertNotNull(AppStrings.get((StringKey) f.get(null)).getText(), f.getName());
                keys++;
            }
        }
        assertTrue(keys > 900);
        assertEquals("", UiStrings.getString(UiStrings.empty).getValue());
    }

    @Test
    void labelledPlaceholdersAreFilledWithTheirValues() {
        String text = UiStrings.formatString(UiStrings.webtopClientAppResourceNotFoundBody,
                "FOLDER_NAME", "Photos", "LOCATION", "D:\\pictures");
        assertTrue(text.contains("Photos") && text.contains("D:\\pictures"), text);
        assertFalse(text.contains("%%"), text);
        // a label the template does not hold leaves it unchanged
        assertEquals(UiStrings.getString(UiStrings.ok).getValue(), UiStrings.getFormattedString(UiStrings.ok, "COUNT", "3"));
    }

    @Test
    void aSingleValueTakesTheFirstPlaceholder() {
        String text = UiStrings.getFormattedString(UiStrings.authenticationGuiNonverifiedEmailWarning, "mail.example.org");
        assertTrue(text.endsWith("mail.example.org"), text);
        // a template without a placeholder gives nothing
        assertEquals("", AppStrings.format(AppStrings.OK, "x"));
    }

    @Test
    void aTranslationWrittenAsUtf8IsReadAsItsText() {
        ResourceBundle japanese = ResourceBundles2.getBundle("strings.ApplicationStrings.LorlelinStrings", Locale.JAPANESE);
        assertEquals("\u4e86\u89e3", japanese.getString(AppStrings.OK.getName()));
    }

    @Test
    void aKeyMissingFromTheBundleThrows() {
        assertThrows(MissingResourceException.class, () -> UiStrings.getString(new RawName("NO_SUCH_KEY")));
    }
}
