/*
 * Static helpers that load each ResourceBundle once, cache it by base name, and read strings,
 * integers or every entry from it with fixed fallbacks. findResource looks a resource up through a
 * utilities class's loader first and then through the system loader.
 */
package unnamed;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

public class ResourceBundles
{
    /**
     * Maps a base name to its loaded bundle; later calls with the same name return the cached
     * bundle without reloading it.
     */
    public static Hashtable bundleCache = new Hashtable();
    private static final String NOT_FOUND_TEXT = "[RESOURCE NOT FOUND]";
    public static Class utilitiesClass;

    public static ResourceBundle getBundle(String baseName)
    {
        ResourceBundle bundle;
        if (bundleCache.containsKey(baseName))
        {
            bundle = (ResourceBundle) bundleCache.get(baseName);
        }
        else
        {
            bundle = ResourceBundle.getBundle(baseName);
            bundleCache.put(baseName, bundle);
        }
        return bundle;
    }

    public static String getString(String bundleName, String key)
    {
        ResourceBundle bundle = getBundle(bundleName);
        String resourceString;
        try
        {
            resourceString = bundle.getString(key);
        }
        catch (RuntimeException rtEx)
        {
            // A missing key or a non-string value gives "[RESOURCE NOT FOUND]" instead of an
            // exception.
            resourceString = NOT_FOUND_TEXT;
        }
        return resourceString;
    }

    public static int getInt(String bundleName, String key)
    {
        ResourceBundle bundle = getBundle(bundleName);
        int resourceInt;
        try
        {
            resourceInt = Integer.parseInt(bundle.getString(key));
        }
        catch (Exception ex)
        {
            // A missing key or text that is not a base-10 integer, such as "12a", gives 0.
            resourceInt = 0;
        }
        return resourceInt;
    }

    public static Properties getProperties(String bundleName)
    {
        Properties properties = new Properties();
        ResourceBundle bundle = getBundle(bundleName);
        if (bundle != null)
        {
            Enumeration keys = bundle.getKeys();
            String key;
            while (keys.hasMoreElements())
            {
                key = (String)keys.nextElement();
                // Every key the bundle reports, including those from parent bundles, is copied
                // with its value.
                properties.put(key, bundle.getObject(key));
            }
        }

        return properties;
    }

    public static URL findResource(String resource)
    {
        URL url = null;
        if ( utilitiesClass == null )
        {
           // The utilities class is loaded once and kept, so later calls reuse its class loader.
           utilitiesClass = classForName("lorlelin.communication.util.ResourceUtilities");
        }
        ClassLoader loader;
        loader = utilitiesClass.getClassLoader();
        url = loader.getResource(resource);
        if (url == null)
        {
            url = ClassLoader.getSystemResource(resource);
        }
        return url;
    }

    public static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // The checked exception is turned into a NoClassDefFoundError with the original
            // exception attached as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
