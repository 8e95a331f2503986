/*
 * Builds and holds the app's Swing theme as static state: named colour constants, an indexed font
 * table, an indexed colour palette, a CSS string, the current locale and the insets and Graphics
 * taken from a probe frame. refresh() is the entry point. It reads the preferred locale, then runs
 * initFonts, initPalette, buildCss and applyUiDefaults in that order, because the CSS reads
 * palette entries and the UI defaults read both fonts and palette. Callers look up fonts, colours
 * and dimensions through slot constants whose values are sequential array indices.
 * internationalizeTextWithFont rewrites HTML text so that each character the base font cannot draw
 * is wrapped in a FONT tag naming a CJK family that can draw it. Only refresh is synchronized, and
 * the arrays and fonts stay null until it, or the matching init method, has run.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import lorlelin.webTop.client.apps.TheApp;

/**
 * All of the theme management for the app goes here.
 * <p>
 * Cascading style sheet definitions (localized).
 * HTML font tags for edge cases of internationalization.
 */
public class UiTheme {

    /**
     * Shared Color constants referenced by the palette, the UI defaults and the help panel
     * gradient; several hold identical RGB values and are distinct objects.
     */
    public final static Color ivoryColor = new Color(253, 249, 235);
    public final static Color grayBeigeColor = new Color(203, 199, 185);
    public final static Color linenColor = new Color(255, 251, 245);
    public final static Color paleBeigeColor = new Color(243, 239, 225);
    public final static Color lightBeigeColor = new Color(223, 219, 205);
    public final static Color lightBlueColor = new Color(190, 190, 255);
    public final static Color periwinkleColor = new Color(120, 120, 255);
    public final static Color blueColor = new Color(50, 50, 255);
    public final static Color silverColor = new Color(200, 200, 200);
    public final static Color grayColor = new Color(180, 180, 180);
    public final static Color darkGrayColor = new Color(100, 100, 100);
    public final static Color oliveColor = new Color(200, 200, 50);
    public final static Color yellowColor = new Color(250, 250, 50);
    public final static Color paleYellowColor = new Color(250, 250, 150);
    public final static Color darkOliveColor = new Color(120, 120, 0);
    public final static Color creamColor = new Color(250, 250, 230);
    public final static Color xpFaceColor = new Color(236, 233, 216);
    public final static Color paleBlueColor = new Color(214, 223, 247);
    public final static Color xpBlueColor = new Color(49, 106, 197);
    public final static Color xpShadowColor = new Color(172, 168, 153);
    public final static Color brightBlueColor = new Color(93, 129, 243);
    public final static Color greenColor = new Color(0, 120, 0);
    public final static Color darkRedColor = new Color(155, 0, 0);
    public final static Color navyColor = new Color(20, 44, 106);
    public final static Color slateBlueColor = new Color(47, 71, 133);
    public final static Color orangeColor = new Color(255, 187, 36);
    public final static Color mediumBlueColor = new Color(100, 100, 255); // medium blue-periwinkle
    public final static Color whiteTintColor = new Color(252, 252, 254);
    public final static Color offWhiteColor = new Color(244, 243, 238);
    public final static Color offWhiteAltColor = new Color(244, 243, 238);
    public final static Color lightSkyColor = new Color(213, 225, 245);
    public final static Color steelColor = new Color(119, 138, 234);

    public final static Color navyDarkColor = new Color(0, 0, 128);

    public final static Color maroonColor = new Color(128, 0, 0);
    public final static Color whiteFrostColor = new Color(252, 252, 254);
    public final static Color ivoryPaleColor = new Color(248, 248, 243);
    public final static Color paleSkyColor = new Color(227, 233, 255);
    public final static Color paleCornflowerColor = new Color(222, 228, 255);
    public final static Color charcoalColor = new Color(86, 83, 66);
    public final static Color softBlueColor = new Color(180, 200, 255);
    public final static Color steelBlueColor = new Color(62, 102, 171);
    public final static Color goldColor = new Color(255, 200, 0);
    public final static Color amberColor = new Color(220, 140, 0);
    public final static Color sunflowerColor = new Color(254, 203, 65);
    public final static Color darkRedAltColor = new Color(153, 0, 0);
    public final static Color redColor = new Color(255, 13, 21);
    public final static Color coralColor = new Color(255, 84, 42);
    public final static Color crimsonColor = new Color(179, 0, 0);

    // Frame used to probe insets and graphics
    private static JFrame probeFrame;
    /**
     * Stays null until probeGraphics runs; refresh probes only while this is null, so the first
     * refresh fixes both this and insets for later calls.
     */
    public static Graphics graphics = null;
    /**
     * Decoration insets of a shown top-level frame, captured by probeGraphics.
     */
    public static Insets insets;
    /**
     * Set only through setLocale; fontFamilyFor, initFonts and getLanguageCode dereference it, so
     * they throw while it is null.
     */
    public static Locale locale;
    /**
     * Overwritten with "Arial" by initFonts, and every entry of fonts is built from it.
     */
    public static String fontFamily = "";
    /**
     * Rebuilt by each initFonts call with 41 entries whose positions are fontSlot0 to fontSlot40.
     */
    public static Font fonts[];
    /**
     * Rebuilt by each initPalette call with 54 entries whose positions are paletteSlot0 to
     * paletteSlot53; applyAllianceColors edits it in place afterwards.
     */
    public static Color palette[];
    /**
     * Stylesheet text built by buildCss, holding BODY, A and H1 rules.
     */
    public static String css;

    // Fonts
    public static Font baseFont;
    /**
     * The four script fonts, all size 10 plain, serve only as canDisplay probes in
     * fontFamilyForChar, which reports a family name and not one of these fonts.
     */
    public static Font japaneseFont;
    public static Font traditionalChineseFont;
    public static Font simplifiedChineseFont;
    public static Font koreanFont;
    /**
     * The locale's font, or baseFont itself when initFonts finds the locale family not installed.
     */
    public static Font localeFont;
    /**
     * Name of the locale font that initFonts could not find, otherwise null; refresh clears it
     * before each rebuild.
     */
    public static String missingFontName;

    // Font slots (indices into fonts)
    private static int fontSlotCounter = 0;
    /**
     * Static initializers run in textual order, so each slot equals its position: fontSlot0 is 0
     * and fontSlot40 is 40. Inserting a line here shifts every later index, and the fonts array
     * must be shifted to match.
     */
    public final static int fontSlot0 = fontSlotCounter++;
    public final static int fontSlot1 = fontSlotCounter++;
    public final static int fontSlot2 = fontSlotCounter++;
    public final static int fontSlot3 = fontSlotCounter++;
    public final static int fontSlot4 = fontSlotCounter++;
    public final static int fontSlot5 = fontSlotCounter++;
    public final static int fontSlot6 = fontSlotCounter++;
    public final static int fontSlot7 = fontSlotCounter++;
    public final static int fontSlot8 = fontSlotCounter++;
    public final static int fontSlot9 = fontSlotCounter++;
    public final static int fontSlot10 = fontSlotCounter++;
    public final static int fontSlot11 = fontSlotCounter++;
    public final static int fontSlot12 = fontSlotCounter++;
    public final static int fontSlot13 = fontSlotCounter++;
    public final static int fontSlot14 = fontSlotCounter++;
    public final static int fontSlot15 = fontSlotCounter++;
    public final static int fontSlot16 = fontSlotCounter++;
    public final static int fontSlot17 = fontSlotCounter++;
    public final static int fontSlot18 = fontSlotCounter++;
    public final static int fontSlot19 = fontSlotCounter++;
    public final static int fontSlot20 = fontSlotCounter++;
    public final static int fontSlot21 = fontSlotCounter++;
    public final static int fontSlot22 = fontSlotCounter++;
    public final static int fontSlot23 = fontSlotCounter++;
    public final static int fontSlot24 = fontSlotCounter++;
    public final static int fontSlot25 = fontSlotCounter++;
    public final static int fontSlot26 = fontSlotCounter++;
    public final static int fontSlot27 = fontSlotCounter++;
    public final static int fontSlot28 = fontSlotCounter++;
    public final static int fontSlot29 = fontSlotCounter++;
    public final static int fontSlot30 = fontSlotCounter++;
    public final static int fontSlot31 = fontSlotCounter++;
    public final static int fontSlot32 = fontSlotCounter++;
    public final static int fontSlot33 = fontSlotCounter++;
    public final static int fontSlot34 = fontSlotCounter++;
    public final static int fontSlot35 = fontSlotCounter++;
    public final static int fontSlot36 = fontSlotCounter++;
    public final static int fontSlot37 = fontSlotCounter++;
    public final static int fontSlot38 = fontSlotCounter++;
    public final static int fontSlot39 = fontSlotCounter++;
    public final static int fontSlot40 = fontSlotCounter++;

    // Palette slots (indices into palette)
    private static int paletteSlotCounter = 0;
    /**
     * Numbered the same way as the font slots, 0 through 53, matching the 54 entries built by
     * initPalette.
     */
    public final static int paletteSlot0 = paletteSlotCounter++;
    public final static int paletteSlot1 = paletteSlotCounter++;
    public final static int paletteSlot2 = paletteSlotCounter++;
    public final static int paletteSlot3 = paletteSlotCounter++;
    public final static int paletteSlot4 = paletteSlotCounter++;
    public final static int paletteSlot5 = paletteSlotCounter++;
    public final static int paletteSlot6 = paletteSlotCounter++;
    public final static int paletteSlot7 = paletteSlotCounter++;
    public final static int paletteSlot8 = paletteSlotCounter++;
    public final static int paletteSlot9 = paletteSlotCounter++;
    public final static int paletteSlot10 = paletteSlotCounter++;
    public final static int paletteSlot11 = paletteSlotCounter++;
    public final static int paletteSlot12 = paletteSlotCounter++;
    public final static int paletteSlot13 = paletteSlotCounter++;
    public final static int paletteSlot14 = paletteSlotCounter++;
    public final static int paletteSlot15 = paletteSlotCounter++;
    public final static int paletteSlot16 = paletteSlotCounter++;
    public final static int paletteSlot17 = paletteSlotCounter++;
    public final static int paletteSlot18 = paletteSlotCounter++;
    public final static int paletteSlot19 = paletteSlotCounter++;
    public final static int paletteSlot20 = paletteSlotCounter++;
    public final static int paletteSlot21 = paletteSlotCounter++;
    public final static int paletteSlot22 = paletteSlotCounter++;
    public final static int paletteSlot23 = paletteSlotCounter++;
    public final static int paletteSlot24 = paletteSlotCounter++;
    public final static int paletteSlot25 = paletteSlotCounter++;
    public final static int paletteSlot26 = paletteSlotCounter++;
    public final static int paletteSlot27 = paletteSlotCounter++;
    public final static int paletteSlot28 = paletteSlotCounter++;
    public final static int paletteSlot29 = paletteSlotCounter++;
    public final static int paletteSlot30 = paletteSlotCounter++;
    public final static int paletteSlot31 = paletteSlotCounter++;
    public final static int paletteSlot32 = paletteSlotCounter++;
    public final static int paletteSlot33 = paletteSlotCounter++;
    public final static int paletteSlot34 = paletteSlotCounter++;
    public final static int paletteSlot35 = paletteSlotCounter++;
    public final static int paletteSlot36 = paletteSlotCounter++;
    public final static int paletteSlot37 = paletteSlotCounter++;
    public final static int paletteSlot38 = paletteSlotCounter++;
    public final static int paletteSlot39 = paletteSlotCounter++;
    public final static int paletteSlot40 = paletteSlotCounter++;
    public final static int paletteSlot41 = paletteSlotCounter++;
    public final static int paletteSlot42 = paletteSlotCounter++;
    public final static int paletteSlot43 = paletteSlotCounter++;
    public final static int paletteSlot44 = paletteSlotCounter++;
    public final static int paletteSlot45 = paletteSlotCounter++;
    public final static int paletteSlot46 = paletteSlotCounter++;
    public final static int paletteSlot47 = paletteSlotCounter++;
    public final static int paletteSlot48 = paletteSlotCounter++;
    public final static int paletteSlot49 = paletteSlotCounter++;
    public final static int paletteSlot50 = paletteSlotCounter++;
    public final static int paletteSlot51 = paletteSlotCounter++;
    public final static int paletteSlot52 = paletteSlotCounter++;
    public final static int paletteSlot53 = paletteSlotCounter++;


    // Slots by role: the wizard pages' title, text, check box and radio button fonts, their text
    // and link colours, the help panel's link colours and the pricing dialog's background.
    public final static int fontTitle = fontSlot33;
    /**
     * fontText, fontCheckBox and fontRadioButton all name slot 34, so replacing fonts[34] changes
     * all three roles at once.
     */
    public final static int fontText = fontSlot34;
    public final static int fontCheckBox = fontSlot34;
    public final static int fontRadioButton = fontSlot34;
    /**
     * Slots 37 and 40 are overwritten in place by applyAllianceColors for the "AWD" and "ASD"
     * alliances, so these roles can differ from the defaults set in initPalette.
     */
    public final static int colorText = paletteSlot37;
    public final static int colorLink = paletteSlot40;
    public final static int linkColor = paletteSlot49;
    public final static int linkHoverColor = paletteSlot50;
    /**
     * Slot 42 is also what applyUiDefaults installs as the Panel and OptionPane background.
     */
    public final static int dialogBackground = paletteSlot42;
    // the help panel's background gradient
    public final static Color gradientStartColor = whiteFrostColor;
    public final static Color gradientEndColor = lightSkyColor;

    // Dimension slots (indices into dimensions)
    public final static int dimensionSlot0;
    /**
     * These blank finals get their values in the static block below.
     */
    public final static int dimensionSlot1;
    public final static int dimensionSlot2;
    private static int dimensionSlotCounter = 0;

    static {
        // The block runs after dimensionSlotCounter is initialized to 0, giving slots 0, 1 and 2,
        // one for each entry of dimensions.
        dimensionSlot0 = dimensionSlotCounter++;
        dimensionSlot1 = dimensionSlotCounter++;
        dimensionSlot2 = dimensionSlotCounter++;
    }

    /**
     * The array reference is final, but the Dimension objects are mutable and getDimension hands
     * out the shared instances, so a caller that resizes one changes it for every other caller.
     */
    public final static Dimension dimensions[] = {
            new Dimension(0, 0),
            new Dimension(250, 100),
            new Dimension(10, 60),
    };

    public final static int gapSmall1 = 18;
    public final static int gapSmall2 = 18;
    public final static int gapSmall3 = 18;
    public final static int gapSmall4 = 18;
    public final static int gapSmall5 = 18;
    public final static int gapSmall6 = 18;
    public final static int gapSmall7 = 18;
    public final static int gapMedium = 20;
    public final static int gapTiny = 5;
    public final static int gapTen = 10;
    public final static int gapFifty = 50;

    /**
     * Alliance state lives in TheApp; this class reads it in applyAllianceColors to choose palette
     * overrides.
     */
    public static String getAlliance() {
        return TheApp.getAlliance();
    }

    /**
     * Storing a new alliance does not repaint or re-theme anything; the palette changes only when
     * applyAllianceColors runs again, for example through refresh.
     */
    public static void setAlliance(String alliance) {
        TheApp.setAlliance(alliance);
    }

    /**
     * Only stores the locale, without rebuilding fonts or CSS. A later refresh replaces it with
     * the preference locale, so a locale set here takes effect only when initFonts and buildCss
     * are called directly afterwards.
     */
    public static void setLocale (Locale l) {
        locale = l;
    }

    /**
     * Synchronized so two threads cannot interleave the rebuilds; the readers of the rebuilt
     * fields are not synchronized.
     */
    public static synchronized void refresh () {
        // Cleared first so a stale name from an earlier locale does not survive when the new
        // locale font is found.
        missingFontName = null;
        // The locale must be set before initFonts, which calls locale.equals and
        // fontFamilyFor(getLocale()) and would throw on null.
        setLocale (UserPreferences.getInstance().getLocale(UserPreferences.PREFERED_LOCALE));
        initFonts();
        // Must come before buildCss, which reads palette slots 48 and 49, and before
        // applyUiDefaults, which reads slots 23 and 42 and the fonts array.
        initPalette();
        buildCss();
        applyUiDefaults();

        // The probe frame is shown only on the first refresh; later refreshes keep the insets and
        // Graphics captured then.
        if (graphics == null) {
            probeGraphics();
        }
    }

    /**
     * Rebuilds the stylesheet from scratch by concatenation, with no separator between rules.
     * Colours come from paletteHex as six hex digits with no leading '#'; for black in slot 48 the
     * BODY colour reads "color:000000;".
     */
    public static void buildCss () {
        css = "BODY";
        css += "{";
        css += " color:" + paletteHex(paletteSlot48) + ";";
        // Uses the locale's family name from fontFamilyFor, not localeFont, so the name appears
        // here even when initFonts recorded it in missingFontName.
        css += " font-family:" + fontFamilyFor(getLocale()) + ";";
        css += " font-size:12pt;";
        css += "}";

        css += "A";
        css += "{";
        css += " color:" + paletteHex(paletteSlot49) + ";";
        css += " font-family:" + fontFamilyFor(getLocale()) + ";";
        css += " font-size:12pt;";
        css += " font-weight:200;";
        css += " text-decoration:none;";
        css += "}";

        css += "H1";
        css += "{";
        css += "font-size:24pt;";
        css += "}";
    }

    /**
     * Chooses by language first and by country only for Chinese. "zh_TW" gives "MingLiU" and
     * "zh_CN" gives "SimSun", but a Chinese locale with any other country falls through both tests
     * and returns the empty string. Languages not listed return "Arial".
     */
    public static String fontFamilyFor (Locale locale) {
        String name = "";
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        if (lang.equals(Locale.ENGLISH.getLanguage())) {
            name = "Arial";
        } else
        if (lang.equals(Locale.JAPANESE.getLanguage())) {
            name = "MS UI Gothic";
        } else
        if (lang.equals(Locale.KOREAN.getLanguage())) {
            name = "Gulim";
        } else
        if (lang.equals(Locale.CHINESE.getLanguage())) {
            if (country.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                name = "MingLiU";
            } else
            if (country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                name = "SimSun";
            }
        } else {
            name = "Arial";
        }
        return name;
    }

    /**
     * Tries the locale font first, then Japanese, Korean, Traditional Chinese and Simplified
     * Chinese in that fixed order, and falls back to the English family "Arial". Needs initFonts
     * to have run, since every probe font is null before then.
     */
    public static String fontFamilyForChar (char ch) {
        String name = null;

        if (localeFont.canDisplay(ch)) {
            name = fontFamilyFor(getLocale());
        } else
        if (japaneseFont.canDisplay(ch)) {
            name = fontFamilyFor(Locale.JAPANESE);
        } else
        if (koreanFont.canDisplay(ch)) {
            name = fontFamilyFor(Locale.KOREAN);
        } else
        if (traditionalChineseFont.canDisplay(ch)) {
            name = fontFamilyFor(Locale.TRADITIONAL_CHINESE);
        } else
        if (simplifiedChineseFont.canDisplay(ch)) {
            name = fontFamilyFor(Locale.SIMPLIFIED_CHINESE);
        } else {
            name = fontFamilyFor(Locale.ENGLISH);
        }
        return name;
    }

    /**
     * Passes no font, so the FONT tags carry only a family and the wrapper gets no style
     * attribute.
     */
    public static String internationalizeText2(String in, boolean html, boolean table) {
        return internationalizeTextWithFont(in, html, table, null);
    }

    /**
     * fontIndex is a font slot; that font's family, style and size go into the wrapper's style,
     * and its style picks bold, italic or normal inside each FONT tag.
     */
    public static String internationalizeTextAtSize (String in, boolean html, boolean table, int fontIndex) {
        return internationalizeTextWithFont(in, html, table, getFont(fontIndex));
    }

    /**
     * Walks the text one character at a time, wraps each character baseFont cannot draw in its own
     * FONT tag, then wraps the result in HTML unless it already began with the marker. Null input
     * returns null.
     */
    public static String internationalizeTextWithFont(String in, boolean html, boolean table, Font font) {
        String out = null;

        if (in == null) {
            out = null;
        } else {
            out = in;

            // Case-sensitive, and the length must exceed 6, so "<html>..." or a bare "<HTML>"
            // counts as plain text.
            boolean isHtml =
                (out.length() > 6)
                && (out.substring(0,6).equals("<HTML>"));
            // Plain text without the html flag only prints a warning and is returned unchanged.
            if (! html && ! isHtml) {
                System.out.println("!!!!!!!!!!!!!!!!!!!!");
                System.out.println("internationalizeText() only works on an HTML string");
                System.out.println("!!!!!!!!!!!!!!!!!!!!");
            } else {
                // n is recomputed inside the loop because each substitution lengthens out.
                for (int i = 0, n = out.length(); i < n; i++) {
                    char ch = out.charAt(i);
                    // Tag and markup characters are scanned too; only characters baseFont cannot
                    // draw are replaced.
                    if (baseFont.canDisplay(ch) == false) {

                        String family = fontFamilyForChar(ch);

                        String style = "<FONT style=\"" + "font-family:" + family + ";";

                        if (font != null) {
                            // Compares for exact equality, so a BOLD|ITALIC font fails both tests
                            // and gets font-weight:normal.
                            if (font.getStyle() == Font.BOLD) {
                                style += "font-weight:bold;";
                            } else
                            if (font.getStyle() == Font.ITALIC) {
                                style += "font-style:italic;";
                            } else {
                                style += "font-weight:normal;";
                            }
                        }

                        style += "\">";

                        String pre = "";
                        String post = "";
                        pre = style;
                        post = "</FONT>";

                        // Replaces the single character at i with the opening tag, the character
                        // and "</FONT>".
                        out =
                            out.substring(0, i)
                            + pre + ch + post
                            + out.substring(i + 1);
                        // Skips past the inserted markup. With an opening tag of p chars, the
                        // character now sits at i+p and "</FONT>" (7 chars) ends at i+p+7; adding
                        // p+7 here plus the loop's i++ lands on i+p+8, the next original
                        // character.
                        i += (pre + post).length();
                        n = out.length();
                    }
                }

                // Text that already began with "<HTML>" gets only the FONT insertions; text forced
                // in through the html flag is wrapped here.
                if (! isHtml) {
                    // Wrap the string in a single-cell table
                    if (table) {
                        // Single borderless cell, left-aligned and nowrap, so the text stays on
                        // one line at its natural width.
                        out =
                            "<HTML><TABLE border='0' cellpadding='0' cellspacing='0'><TR><TD valign=\"center\" align=\"left\""
                            + (font == null ? "" :
                                ("style=\"font-family:" + font.getFamily() + ";"
                                + (font.getStyle() == Font.BOLD ? "font-weight:bold;" :
                                (font.getStyle() == Font.ITALIC ? "font-style:italic;" : "font-weight:normal;"))
                                + "font-size:" + font.getSize() + "pt\""))
                            + " nowrap>"
                            + out
                            + "</TD></TR></TABLE></HTML>"
                            ;
                    } else {
                        // Same font style as the table branch, carried on the BODY tag instead of
                        // a cell.
                        out =
                            "<HTML>"
                            + "<BODY "
                            + (font == null ? "" :
                                ("style=\"font-family:" + font.getFamily() + ";"
                                + (font.getStyle() == Font.BOLD ? "font-weight:bold;" :
                                (font.getStyle() == Font.ITALIC ? "font-style:italic;" : "font-weight:normal;"))
                                + "font-size:" + font.getSize() + "pt\""))
                            + ">"
                            + out
                            + "</BODY>"
                            + "</HTML>"
                            ;
                    }
                }
            }
        }
        return out;
    }

    /**
     * Returns a new Font in the locale's family, keeping the given font's style and size; the
     * family is the empty string for Chinese locales other than Taiwan and China.
     */
    public static Font deriveFont(Font baseFont, Locale locale) {
        return new Font(fontFamilyFor(locale), baseFont.getStyle(), baseFont.getSize());
    }

    /**
     * Rebuilds every font from the current locale; refresh must have set the locale first, since
     * both the locale font and the CJK size bump read it.
     */
    public static void initFonts() {
        fontFamily = "Arial";

        // baseFont is the reference font: internationalizeTextWithFont wraps exactly those
        // characters it cannot display.
        baseFont = new Font(fontFamily, Font.PLAIN, 10);

        japaneseFont = new Font(fontFamilyFor(Locale.JAPANESE), Font.PLAIN, 10);
        traditionalChineseFont = new Font(fontFamilyFor(Locale.TRADITIONAL_CHINESE), Font.PLAIN, 10);
        simplifiedChineseFont = new Font(fontFamilyFor(Locale.SIMPLIFIED_CHINESE), Font.PLAIN, 10);
        koreanFont = new Font(fontFamilyFor(Locale.KOREAN), Font.PLAIN, 10);

        // Created before the install check below, which may replace it with baseFont.
        localeFont = new Font(fontFamilyFor(getLocale()), Font.PLAIN, 10);
        // Fall back to the base font when the locale's font is not installed
        if (!(localeFont.getFamily()).equalsIgnoreCase("Dialog")
            && (Arrays.binarySearch(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(),
                    localeFont.getFamily(), new StringComparator(true))) >= 0) {
            missingFontName = null;
        } else {
// Records and reports the missing family, then uses baseFont so text in the missing family still
// has a font to fall back on.
System.out.println("Could not find " + localeFont.getName());
            missingFontName = localeFont.getName();
            localeFont = baseFont;
        }
        
        // Font
        fonts = new Font[] {
/*  0 */    new Font(fontFamily, Font.PLAIN, 8),
/*  1 */    new Font(fontFamily, Font.BOLD, 12),
/*  2 */    new Font(fontFamily, Font.PLAIN, 12),
/*  3 */    new Font(fontFamily, Font.PLAIN, 12),
/*  4 */    new Font(fontFamily, Font.PLAIN, 12),
/*  5 */    new Font(fontFamily, Font.PLAIN, 14),
/*  6 */    new Font(fontFamily, Font.BOLD, 12),
/*  7 */    new Font(fontFamily, Font.PLAIN, 10),
/*  8 */    new Font(fontFamily, Font.ITALIC, 12),
/*  9 */    new Font(fontFamily, Font.PLAIN, 12),
/* 10 */    new Font(fontFamily, Font.BOLD, 28),
/* 11 */    new Font(fontFamily, Font.PLAIN, 12),
/* 12 */    new Font(fontFamily, Font.BOLD, 14),
/* 13 */    new Font(fontFamily, Font.BOLD, 14),
/* 14 */    new Font(fontFamily, Font.PLAIN, 12),
/* 15 */    new Font(fontFamily, Font.PLAIN, 12),
/* 16 */    new Font(fontFamily, Font.PLAIN, 12),
/* 17 */    new Font(fontFamily, Font.PLAIN, 12),
/* 18 */    new Font(fontFamily, Font.PLAIN, 12),
/* 19 */    new Font(fontFamily, Font.PLAIN, 12),
/* 20 */    new Font(fontFamily, Font.PLAIN, 12),
/* 21 */    new Font(fontFamily, Font.PLAIN, 12),
/* 22 */    new Font(fontFamily, Font.PLAIN, 16),
/* 23 */    new Font(fontFamily, Font.PLAIN, 12),
/* 24 */    new Font(fontFamily, Font.PLAIN, 10),
/* 25 */    new Font(fontFamily, Font.BOLD, 16),
/* 26 */    new Font(fontFamily, Font.BOLD, 36),
/* 27 */    new Font(fontFamily, Font.BOLD, 14),
/* 28 */    new Font(fontFamily, Font.PLAIN, 12),
/* 29 */    new Font(fontFamily, Font.PLAIN, 12),
/* 30 */    new Font(fontFamily, Font.PLAIN, 14),
/* 31 */    new Font(fontFamily, Font.BOLD, 14),
/* 32 */    new Font(fontFamily, Font.ITALIC, 32),
/* 33 */    new Font(fontFamily, Font.PLAIN, 18),
/* 34 */    new Font(fontFamily, Font.PLAIN, 16),
/* 35 */    new Font(fontFamily, Font.PLAIN, 10),
/* 36 */    new Font(fontFamily, Font.BOLD, 12),
/* 37 */    new Font(fontFamily, Font.PLAIN, 12),
/* 38 */    new Font(fontFamily, Font.BOLD, 20),
/* 39 */    new Font(fontFamily, Font.BOLD, 16),
/* 40 */    new Font(fontFamily, Font.BOLD, 16),
        };

        // Locale.equals compares language, country and variant, so only exact matches qualify:
        // Locale.JAPANESE and Locale.KOREAN carry no country, so "ja_JP" or "ko_KR" get no size
        // change. When it matches, slot 7 goes from 10 to 12 points and slot 38 from 20 to 21.
        if (locale.equals(Locale.TRADITIONAL_CHINESE)
            || locale.equals(Locale.SIMPLIFIED_CHINESE)
            || locale.equals(Locale.JAPANESE)
            || locale.equals(Locale.KOREAN)) {
            // CJK locales get slightly larger fonts in these slots
            fonts[fontSlot7] = new Font(fonts[fontSlot7].getName(), fonts[fontSlot7].getStyle(), fonts[fontSlot7].getSize() + 2);
            fonts[fontSlot38] = new Font(fonts[fontSlot38].getName(), fonts[fontSlot38].getStyle(), fonts[fontSlot38].getSize() + 1);
        }
    }

    /**
     * Upper-cases the text and matches it whole, so a FACE attribute anywhere naming one of the
     * four CJK families from fontFamilyFor, in single or double quotes with optional spaces around
     * '=', returns true. The '.' in the patterns does not match line terminators, so text that
     * contains a line break never matches.
     */
    public static boolean isCjkFaceName(String text) {
        if (text.toUpperCase().matches(".*FACE[ ]*=[ ]*['\"]MS UI GOTHIC['\"].*")) {
            return true;
        } else
        if (text.toUpperCase().matches(".*FACE[ ]*=[ ]*['\"]GULIM['\"].*")) {
            return true;
        } else
        if (text.toUpperCase().matches(".*FACE[ ]*=[ ]*['\"]MINGLIU['\"].*")) {
            return true;
        } else
        if (text.toUpperCase().matches(".*FACE[ ]*=[ ]*['\"]SIMSUN['\"].*")) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new array on each call, discarding any earlier alliance overrides; refresh restores
     * them afterwards through applyUiDefaults, which calls applyAllianceColors.
     */
    public static void initPalette () {
        palette = new Color[] {
// Black
/*  0 */    new Color(0, 0, 0),
// XP Face
/*  1 */    xpFaceColor,
// White
/*  2 */    Color.white,
// Blue
/*  3 */    blueColor,
// Periwinkle Blue
/*  4 */    periwinkleColor,
// White
/*  5 */    Color.white,
// Cream
/*  6 */    creamColor,
// Pale Sky Blue
/*  7 */    paleSkyColor,
// Pale Cornflower Blue
/*  8 */    paleCornflowerColor,
// Soft Blue
/*  9 */    softBlueColor,
// White
/* 10 */    Color.white,
// XP Face
/* 11 */    xpFaceColor,
// Slate Blue
/* 12 */    slateBlueColor,
// Navy
/* 13 */    navyColor,
// Light Sky Blue
/* 14 */    lightSkyColor,
// Steel Blue
/* 15 */    steelColor,
// Orange
/* 16 */    orangeColor,
// XP Face
/* 17 */    xpFaceColor,
// Gray Beige
/* 18 */    grayBeigeColor,
// XP Face
/* 19 */    xpFaceColor,
// White
/* 20 */    Color.white,
// White
/* 21 */    Color.white,
// White
/* 22 */    Color.white,
/* 23 */    Color.black,
/* 24 */    xpShadowColor,
/* 25 */    brightBlueColor,
/* 26 */    Color.white,
/* 27 */    Color.white,
/* 28 */    Color.black,
/* 29 */    Color.black,
/* 30 */    xpFaceColor,
/* 31 */    Color.white,
/* 32 */    greenColor,
/* 33 */    darkRedColor,
/* 34 */    navyColor,
/* 35 */    Color.white,
/* 36 */    Color.blue.darker(),
/* 37 */    Color.black,
/* 38 */    Color.white,
/* 39 */    offWhiteAltColor,
/* 40 */    navyDarkColor,
/* 41 */    Color.green.darker(),
/* 42 */    xpFaceColor,
/* 43 */    offWhiteAltColor,
/* 44 */    whiteTintColor,
/* 45 */    offWhiteColor,
/* 46 */    navyDarkColor,
/* 47 */    maroonColor,
/* 48 */    Color.black,
/* 49 */    navyDarkColor,
/* 50 */    navyDarkColor.brighter(),
/* 51 */    whiteFrostColor,
/* 52 */    ivoryPaleColor,
/* 53 */    charcoalColor,
        };
    }

    /**
     * The frame is shown so that getInsets reports its real decoration sizes. The Graphics
     * obtained while it is visible is kept in the static field after the frame is hidden and the
     * reference dropped.
     */
    public static void probeGraphics () {
        // Get insets and a Graphics from a briefly shown frame
        probeFrame = new JFrame("");
        probeFrame.setVisible(true);
        insets = probeFrame.getInsets();
        graphics = probeFrame.getGraphics();
        probeFrame.setVisible(false);
        probeFrame = null;
    }

    /**
     * Reapplies the selection colours, then overrides slots 37, 39 and 40 in place for the "AWD"
     * and "ASD" alliances; any other alliance keeps the initPalette values. Must run after
     * initPalette, and calls equals on getAlliance(), so a null alliance throws.
     */
    public static void applyAllianceColors () {
        setSelectionForeground(Color.white);
        setSelectionBackground(paletteColor(paletteSlot23));

        if (getAlliance().equals("AWD")) {
            palette[paletteSlot39] = UiTheme.offWhiteAltColor;
            palette[paletteSlot37] = Color.white;
            palette[paletteSlot40] = UiTheme.goldColor;
        } else
        if (getAlliance().equals("ASD")) {
            palette[paletteSlot39] = UiTheme.redColor;
            palette[paletteSlot37] = Color.white;
            palette[paletteSlot40] = Color.white;
        }
    }

    /**
     * Writes global UIManager defaults, which take effect for components whose UI is installed
     * afterwards. The fonts and palette must already be built.
     */
    private static void applyUiDefaults () {
        UIManager.put("SplitPaneDivider.border", BorderFactory.createEmptyBorder());
        UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());
        // Wrapped as a Boolean object because UIManager stores Object values.
        UIManager.put("TabbedPane.tabsOverlapBorder", new Boolean(true));

        // Tool tips use font slot 4, plain 12 point.
        UIManager.put("ToolTip.font", fonts[fontSlot4]);
        UIManager.put("ToolTip.background", new Color(255, 255, 225));

        UIManager.put("OptionPane.font", fonts[fontSlot30]);
        UIManager.put("OptionPane.messageFont", fonts[fontSlot30]);
        UIManager.put("OptionPane.buttonFont", fonts[fontSlot30]);

        // Default panel background
        UIManager.put("Panel.background", paletteColor(paletteSlot42));
        UIManager.put("OptionPane.background", paletteColor(paletteSlot42));

        UIManager.put("MenuBarUI", "javax.swing.plaf.basic.BasicMenuBarUI");
        // UIDefaults.put with a null value removes the key.
        UIManager.put("ScrollBar.trackForeground", null);
        UIManager.put("ScrollBar.trackHighlightForeground", null);
        UIManager.put("ScrollBar.thumb", new Color(153, 153, 204));
        UIManager.put("ScrollBar.thumbShadow", new Color(102, 102, 153));
        UIManager.put("ScrollBar.thumbDarkShadow", new Color(102, 102, 102));
        UIManager.put("ScrollBar.thumbHighlight", new Color(204, 204, 255));
        
        UIManager.put("Menu.background", Color.white);
        UIManager.put("MenuBar.background", Color.white);
        UIManager.put("MenuItem.background", Color.white);
        UIManager.put("CheckBoxMenuItem.background", Color.white);
        UIManager.put("PopupMenu.background", Color.white);

        // These two selection calls are repeated by applyAllianceColors on the next line.
        setSelectionForeground(Color.white);
        setSelectionBackground(paletteColor(paletteSlot23));

        applyAllianceColors();
    }

    /**
     * getRGB returns ARGB, so an opaque colour gives eight hex digits starting "ff", and
     * substring(2, 8) keeps rrggbb. For Color(20, 44, 106): "ff142c6a" becomes "142c6a". A colour
     * whose alpha is below 0x10 yields fewer digits, shifting the slice.
     */
    public static String toHex (Color color) {
        return Integer.toHexString(color.getRGB()).substring(2, 8);
    }

    /**
     * Same conversion as toHex, applied to a palette entry; an index outside 0 to 53 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String paletteHex(int index) {
        // HTML hex format rrggbb (alpha dropped)
        return Integer.toHexString(paletteColor(index).getRGB()).substring(2, 8);
    }

    /**
     * Returns the shared Color from the live palette, so the result reflects any alliance override
     * applied since the last initPalette.
     */
    public static Color paletteColor(int index) {
        return palette[index];
    }

    // Shifts hue, saturation and brightness each by half their range
    public static Color shiftHue(Color color) {
        // Each shift wraps modulo 1. Hue 0.25 becomes 0.75 and brightness 0.8 becomes 0.3, while
        // brightness 0.5 becomes 0.0, which turns any colour black.
        float[] hsbValues = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float hue = hsbValues[0];
        float sat = hsbValues[1];
        float brt = hsbValues[2];
        hue = (float) ((hue + 0.5) % 1.0);
        sat = (float) ((sat + 0.5) % 1.0);
        brt = (float) ((brt + 0.5) % 1.0);
        return new Color(Color.HSBtoRGB(hue, sat, brt));
    }

    /**
     * Looks up the localized title by RawName and draws it over a rounded one-pixel gray line. The
     * title font is slot 4 rebuilt in the locale's family.
     */
    public static TitledBorder createTitledBorder(RawName rawName) {
        String title = UiStrings.getString(rawName).toString();
        TitledBorder border = null;

        border = BorderFactory.createTitledBorder(new LineBorder(Color.gray, 1, true), title);
        border.setTitleFont(getLocalizedFont(fontSlot4, getLocale()));
        border.setTitleColor(Color.blue.darker());

        return border;
    }

    public static TitledBorder createIndentedTitledBorder(RawName rawName) {
        String in = "    ";
        TitledBorder b = createTitledBorder(rawName);
        // Prefixes the already localized title with four spaces.
        b.setTitle(in + b.getTitle());
        return b;
    }
    
    /**
     * Sets every UI default whose key contains "selectionForeground" (case-sensitive), for all
     * component types at once. Only existing keys are replaced, so the set of keys does not change
     * during the enumeration.
     */
    private static void setSelectionForeground (Color color) {
        for (Enumeration en = UIManager.getDefaults().keys(); en.hasMoreElements();) {
            Object key = en.nextElement();
            String keyString = key.toString();
            if (keyString.indexOf("selectionForeground") != -1) {
                UIManager.put(keyString, color);
            }
        }
    }
    
    /**
     * Same key scan as setSelectionForeground, for keys containing "selectionBackground".
     */
    private static void setSelectionBackground (Color color) {
        for (Enumeration en = UIManager.getDefaults().keys(); en.hasMoreElements();) {
            Object key = en.nextElement();
            String keyString = key.toString();
            if (keyString.indexOf("selectionBackground") != -1) {
                UIManager.put(keyString, color);
            }
        }
    }

    /**
     * Starts from "en", so any language not listed, or a Chinese locale whose country is neither
     * of the two tested, returns "en". Each listed language returns its own code, and the Chinese
     * branches return the lower-cased locale string, so Taiwan gives "zh_tw".
     */
    public static String getLanguageCode () {
        String code = null;
        code = Locale.ENGLISH.getLanguage();
        if (getLocale().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            code = Locale.ENGLISH.getLanguage();
        } else
        if (getLocale().getLanguage().equals(Locale.GERMAN.getLanguage())) {
            code = Locale.GERMAN.getLanguage();
        } else
        if (getLocale().getLanguage().equals(ClientConstants.LOCALE_SPANISH.getLanguage())) {
            code = ClientConstants.LOCALE_SPANISH.getLanguage();
        } else
        if (getLocale().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            code = Locale.FRENCH.getLanguage();
        } else
        if (getLocale().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            code = Locale.ITALIAN.getLanguage();
        } else
        if (getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            code = Locale.JAPANESE.getLanguage();
        } else
        if (getLocale().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            code = Locale.KOREAN.getLanguage();
        } else
        if (getLocale().getLanguage().equals(ClientConstants.LOCALE_DUTCH.getLanguage())) {
            code = ClientConstants.LOCALE_DUTCH.getLanguage();
        } else
        if (getLocale().getLanguage().equals(ClientConstants.LOCALE_TURKISH.getLanguage())) {
            code = ClientConstants.LOCALE_TURKISH.getLanguage();
        } else
        if (getLocale().getLanguage().equals(Locale.CHINESE.getLanguage())) {
            if (getLocale().getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                code = Locale.TRADITIONAL_CHINESE.toString().toLowerCase();
            } else
            if (getLocale().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                code = Locale.SIMPLIFIED_CHINESE.toString().toLowerCase();
            }
        }
        return code;
    }

    /**
     * Null until setLocale or refresh has run.
     */
    public static Locale getLocale () {
        return locale;
    }

    /**
     * Builds a new Font on every call, in the locale's family with the slot's style and size.
     */
    public static Font getLocalizedFont(int number, Locale locale) {
        return deriveFont(fonts[number], locale);
    }

    /**
     * Returns the shared instance from the fonts array; a number outside 0 to 40 throws.
     */
    public static Font getFont(int number) {
        return fonts[number];
    }

    /**
     * Valid numbers are the three dimension slots, 0 to 2.
     */
    public static Dimension getDimension(int number) {
        return dimensions[number];
    }

    /**
     * Takes the image from the icon that Icons supplies for APP_ICON.
     */
    public static Image getAppIcon() {
        return (Icons.getIcon(Icons.APP_ICON)).getImage();
    }

    /**
     * Prints every UIManager default as "key = value" to standard output.
     */
    public static void dumpUiDefaults (String[] args) {
        Hashtable d = UIManager.getDefaults();

        for (Enumeration en = d.keys(); en.hasMoreElements();) {
            String keyString = en.nextElement().toString();
            Object value = d.get(keyString);
            System.out.println(keyString + " = " + value);
        }

        String fontNames[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0, n = fontNames.length; i < n; i++) {
        }
    }

}
