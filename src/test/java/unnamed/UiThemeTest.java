package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class UiThemeTest {

    @Test
    void aLocaleWhoseFontIsNotInstalledFallsBackToTheBaseFont() {
        UiTheme.setLocale(Locale.JAPANESE);
        UiTheme.initFonts();
        assertEquals("MS UI Gothic", UiTheme.missingFontName);
        assertSame(UiTheme.baseFont, UiTheme.localeFont);
        // CJK locales get the larger sizes in slots 7 and 38
        assertEquals(12, UiTheme.getFont(UiTheme.fontSlot7).getSize());
        assertEquals(21, UiTheme.getFont(UiTheme.fontSlot38).getSize());
        UiTheme.setLocale(Locale.ENGLISH);
        UiTheme.initFonts();
        assertEquals(10, UiTheme.getFont(UiTheme.fontSlot7).getSize());
    }

    @Test
    void nonHtmlTextIsWrappedInTheFontOfTheSlot() {
        UiTheme.setLocale(Locale.ENGLISH);
        UiTheme.initFonts();
        String out = UiTheme.internationalizeTextAtSize("Hello", true, false, UiTheme.fontSlot1);
        assertTrue(out.startsWith("<HTML><BODY style=\"font-family:") && out.contains("font-weight:bold;font-size:12pt"), out);
        assertTrue(out.endsWith(">Hello</BODY></HTML>"), out);
        // text already in HTML is not wrapped again
        assertEquals("<HTML>Hello</HTML>", UiTheme.internationalizeText2("<HTML>Hello</HTML>", true, false));
    }
}
