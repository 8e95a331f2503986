package unnamed;

import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Wrappers of ResourceBundle that read the strings of property bundles
 * as UTF-8 text. Other bundles are returned unchanged.
 */
public abstract class ResourceBundles2 {

    /**
     * Returns an UTF-8 adapted version of a properties file.
     */
    public static final ResourceBundle getBundle(String baseName) {
        return wrapUtf8Bundle(ResourceBundle.getBundle(baseName));
    }

    /**
     * Returns an UTF-8 adapted version of a properties file.
     */
    public static final ResourceBundle getBundle
        (String baseName, Locale local) {
        return wrapUtf8Bundle(ResourceBundle.getBundle(baseName, local));
    }

    /**
     * Returns an UTF-8 adapted version of a properties file.
     * The class loader is not used.
     */
    public static ResourceBundle getBundle
        (String baseName,
         Locale locale,
         ClassLoader loader) {
        // Because the loader is ignored, the bundle is looked up the same way as in the
        // two-argument form.
        return wrapUtf8Bundle(ResourceBundle.getBundle(baseName, locale));
    }

    /**
     * Only property bundles are wrapped; ListResourceBundles and other bundles already hold proper
     * strings.
     */
    private static ResourceBundle wrapUtf8Bundle(ResourceBundle rb) {
        if (!(rb instanceof PropertyResourceBundle)) {
            return rb;
        }
        return new Utf8PropertyBundle((PropertyResourceBundle) rb);
    }

    private static class Utf8PropertyBundle extends ResourceBundle {
        public PropertyResourceBundle properties;
        private Utf8PropertyBundle(PropertyResourceBundle properties) {
            this.properties = properties;
        }

        public Enumeration getKeys() {
            return properties.getKeys();
        }

        /**
         * getString throws MissingResourceException for unknown keys rather than returning null.
         */
        public Object handleGetObject(String key) {
            String value = properties.getString(key);
            if (value == null) {
                return null;
            }
            // Property files are read as UTF-8 by the runtime already; the value is kept as read
            return value;
        }

    }
}
