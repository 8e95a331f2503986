/*
 * Maps between locale names, codes and java.util.Locale objects, using nine tables that a concrete
 * subclass supplies through the abstract build methods. Each table is built on the first call to
 * its getter and then kept in a field of that instance. getDefault picks a table version from the
 * running Java version, and forVersion loads the subclass for that version by class name and
 * caches one instance per version. parseLocale and buildLocale turn a name into a Locale, while
 * getLocaleName, getCountryName and getLanguageCode go the other way.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public abstract class LocaleNames 
{   
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    /**
     * Used when the running Java version is not listed in VERSION_MAP.
     */
    private static final int DEFAULT_VERSION = VERSION_2;
    
    private static final String BASE_CLASS_NAME = "oracle.gss.util.NLSLocale";
    private static final String PAD = "000";
    /**
     * Version strings longer than this are cut to it before the map lookup.
     */
    private static final int MAX_VERSION_LENGTH = 5;
    
    private int version;

    private Hashtable languageNames;
    private Hashtable languageCodes;
    private Hashtable localeNames;
    private Hashtable localeLanguages;
    private Hashtable countryNames;
    private Hashtable countryCodes;
    private Hashtable localeCodes;
    private Hashtable nameIndex;
    private Hashtable languageIndex;

    /**
     * Maps a Java version string to a table version: 1.1 through 1.1.5 give VERSION_1, and 1.1.6
     * through 1.1.8 give VERSION_2.
     */
    private static Hashtable VERSION_MAP = new Hashtable();
    static {
        VERSION_MAP.put("1.1",   new Integer(VERSION_1));
        VERSION_MAP.put("1.1.1", new Integer(VERSION_1));
        VERSION_MAP.put("1.1.2", new Integer(VERSION_1));
        VERSION_MAP.put("1.1.3", new Integer(VERSION_1));
        VERSION_MAP.put("1.1.4", new Integer(VERSION_1));
        VERSION_MAP.put("1.1.5", new Integer(VERSION_1));
        VERSION_MAP.put("1.1.6", new Integer(VERSION_2));
        VERSION_MAP.put("1.1.7", new Integer(VERSION_2));
        VERSION_MAP.put("1.1.8", new Integer(VERSION_2));
    }
    
    public abstract Hashtable buildLanguageNames();
    public abstract Hashtable buildLanguageCodes();
    public abstract Hashtable buildLocaleNames();
    public abstract Hashtable buildLocaleLanguages();
    public abstract Hashtable buildCountryNames();
    public abstract Hashtable buildNameIndex();
    public abstract Hashtable buildCountryCodes();
    public abstract Hashtable buildLocaleCodes();
    public abstract Hashtable buildLanguageIndex();

    public Enumeration languageNameKeys()
    {
        return getLanguageNames().keys();
    }

    public Enumeration localeLanguageKeys()
    {
        return getLocaleLanguages().keys();
    }

    public Enumeration nameIndexKeys()
    {
        return getNameIndex().keys();
    }

    public Enumeration localeCodeKeys()
    {
        return getLocaleCodes().keys();
    }

    public static LocaleNames getDefault()
    {
        Integer v;
        int version;
        String javaVersion = System.getProperty("java.version");
        // "1.1.8_003" is cut to "1.1.8" and gives VERSION_2; "1.4.2" fits but is not in the map,
        // so DEFAULT_VERSION is used.
        if (javaVersion.length() > MAX_VERSION_LENGTH)
            javaVersion = javaVersion.substring(0, MAX_VERSION_LENGTH);
        
        v = (Integer) VERSION_MAP.get(javaVersion);
        if (v != null)
            version = (v).intValue();
        else
            version = DEFAULT_VERSION;
        
        return forVersion(version);
    }
    
    /**
     * Holds one loaded instance per version, keyed by Integer; it is created on the first call to
     * forVersion.
     */
    private static Hashtable instanceCache;
    
    public static LocaleNames forVersion(int version)
    {
        LocaleNames instance = null;
        Integer key = new Integer(version);
        
        // No subclass exists above VERSION_2, so higher versions return null.
        if (version > VERSION_2)
            return null;
        
        if (instanceCache == null)
        {
            instanceCache = new Hashtable();
        }
        else
        {
            instance = (LocaleNames)instanceCache.get(key);
            if (instance != null) return instance;
        }
        
        String className = BASE_CLASS_NAME;
        String vstr = Integer.toHexString(version);
        // The version is appended in hex, padded with zeros to three digits, so version 2 gives
        // the base name followed by "002".
        className += PAD.substring(0, (PAD.length() - vstr.length())) + vstr;
        
        try
        {
            // If loading or creating the class fails, the error is printed and null is returned
            // without being cached, so the next call tries again.
            instance = (LocaleNames)Class.forName(className).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        if (instance != null)
            instanceCache.put(key, instance);
        
        return instance;
    }
    
    /**
     * Built by the subclass on the first call and reused afterwards; the other table getters
     * follow the same pattern.
     */
    public Hashtable getLanguageNames()
    {
        if (languageNames == null)
            languageNames = buildLanguageNames();
        
        return languageNames;
    }

    public String lookupName(String name)
    {
        // The key is upper-cased with Locale.US so the result doesn't depend on the default
        // locale's casing rules; the other upper-casing lookups do the same.
        return (String) getNameIndex().get(name.toUpperCase(Locale.US));
    }

    public Hashtable getLanguageCodes()
    {
        if (languageCodes == null)
            languageCodes = buildLanguageCodes();
        
        return languageCodes;
    }
    
    public String lookupCountryCode(String name)
    {
        return (String) getCountryCodes().get(name.toUpperCase(Locale.US));
    }

    public Hashtable getLocaleNames()
    {
        if (localeNames == null)
            localeNames = buildLocaleNames();
        
        return localeNames;
    }

    /**
     * Tries the whole upper-cased name in the locale code table first; otherwise it splits at the
     * first underscore, so "en_us" becomes "EN" and "US", and a name without one gets an empty
     * country.
     */
    public Locale parseLocale(String name)
    {
        String upname = name.toUpperCase(Locale.US);
        Locale retlocale = (Locale) getLocaleCodes().get(upname);
        if (retlocale == null)
        {
            String lang;
            String country;

            int i = upname.indexOf("_");
            if (i > -1)
            {
                lang    = upname.substring(0, i);
                country = upname.substring(i + 1);
            }
            else
            {
                lang = upname;
                country = "";
            }
            retlocale = buildLocale(lang, country);
        }
        return retlocale;
    }

    public Hashtable getLocaleLanguages()
    {
        if (localeLanguages == null)
            localeLanguages = buildLocaleLanguages();
        
        return localeLanguages;
    }

    public Hashtable getCountryNames()
    {
        if (countryNames == null)
            countryNames = buildCountryNames();
        
        return countryNames;
    }

    public String lookupLanguageIndex(String name)
    {
        return (String) getLanguageIndex().get(name.toUpperCase(Locale.US));
    }

    public Locale buildLocale(String language, String country)
    {
        Locale retval = null; // if not found

        String lang    = language.toUpperCase(Locale.US);
        String country_ = country.toUpperCase(Locale.US);

        // An empty language gives "" rather than a lookup; a language that can't be resolved makes
        // the method return null.
        String l = (lang.compareTo("") == 0) ? "" : lookupCountryCode(lang);
        if (l != null)
        {
            // With no country the Locale is built from the resolved language alone.
            if (country_.compareTo("") == 0)
            {
                retval = new Locale(l, "");
                return retval;
            }
            
            // The country part is resolved through the language index; if it is not found, null is
            // returned.
            String c = lookupLanguageIndex(country_);
            if (c != null)
                retval = new Locale(l, c);
        }
        return retval; // note, may be null!
    }

    public Hashtable getNameIndex()
    {
        if (nameIndex == null)
            nameIndex = buildNameIndex();
        
        return nameIndex;
    }

    public String lookupLanguageName(String code)
    {
        return (String) getLanguageNames().get(code);
    }

    public Hashtable getCountryCodes()
    {
        if (countryCodes == null)
            countryCodes = buildCountryCodes();
        
        return countryCodes;
    }

    public String lookupLanguageCode(String name)
    {
        return (String) getLanguageCodes().get(name);
    }

    public Hashtable getLocaleCodes()
    {
        if (localeCodes == null)
            localeCodes = buildLocaleCodes();
        
        return localeCodes;
    }

    public String getDefaultLocaleName()
    {
        return getLocaleName(Locale.getDefault());
    }

    /**
     * A direct entry in the locale language table wins. Otherwise the name is the language code,
     * plus "_" and the country name when the Locale has a country; it is null if either part can't
     * be found.
     */
    public String getLocaleName(Locale curlocale)
    {
        String l = (String) getLocaleLanguages().get(curlocale);
        if (l == null)
        {
            String language = getLanguageCode(curlocale);
            String country = curlocale.getCountry();

            // Returns just the language code, which may be null, when the Locale has no country.
            if (country.compareTo("") == 0)
                return language;

            String c = lookupCountryName(country);
            if (language != null && c != null)
                l = language + "_" + c;
        }
        return l;
    }

    public Hashtable getLanguageIndex()
    {
        if (languageIndex == null)
            languageIndex = buildLanguageIndex();
        
        return languageIndex;
    }
    
    public String lookupCountryName(String countryCode)
    {
        return (String) getCountryNames().get(countryCode);
    }

    /**
     * Returns the text after the first underscore of the locale name for a Locale without a
     * country; otherwise, or if no such underscore exists, it looks up the country code, which may
     * be empty.
     */
    public String getCountryName(Locale thelocale)
    {
        // without a country, take the part after '_' of the locale name
        if (thelocale.getCountry().compareTo("") == 0)
        {
            String localename = getLocaleName(thelocale);
            if (localename != null)
            {
                int i = localename.indexOf('_');
                if (i != -1)
                    return localename.substring(i + 1);
            }
        }

        return lookupCountryName(thelocale.getCountry());
    }

    /**
     * Uses the locale name table keyed by the whole Locale first, then falls back to the language
     * code table keyed by the Locale's language.
     */
    public String getLanguageCode(Locale thelocale)
    {
        String l = null;
        Hashtable tab = getLocaleNames();
        Object o = tab.get(thelocale);
        if (o != null)
            l = (String) o;
        else
            l = lookupLanguageCode(thelocale.getLanguage());

        return l;
    }
}
