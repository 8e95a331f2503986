/*
 * Loads a java.util.Properties file and exposes typed getters over it. The file is looked up first
 * as a class-path resource, through this class's loader or the system loader when there is none,
 * and then as a file-system path. Strict getters throw when a key is missing or its value fails to
 * parse. The OrDefault variants catch any exception and return the supplied default instead. clear
 * removes every loaded key, after which the strict getters throw for any non-null key. main reads
 * a few keys from Server.cfg as a manual check.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class ConfigFile {
    private Properties properties;

    public ConfigFile(String cfgFile) throws Exception {
        // look on the class path first, then in the file system
        ClassLoader loader;
        InputStream is = ((loader = this.getClass().getClassLoader()) != null?loader.getResourceAsStream(cfgFile):ClassLoader.getSystemResourceAsStream(cfgFile));
        if(is == null) {
            try {
                is = new FileInputStream(cfgFile);
            } catch (Exception e) {
                // A failed file open prints its stack trace and leaves is null, which leads to the
                // not-found exception below.
                e.printStackTrace();
                is = null;
            }
        }

        if(is == null) {
            throw new Exception((new StringBuffer()).append("Configuration File Error: the file '").append(cfgFile).append("' not found").toString());
        } else {
            this.properties = new Properties();
            // Properties.load reads key=value lines from the byte stream. The stream is closed
            // right after loading.
            this.properties.load(is);
            if(is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                    ;
                }
            }

        }
    }

    public Properties getProperties() {
        return this.properties;
    }

    public void clear() {
        Enumeration keys = this.properties.propertyNames();
        String key = null;

        while(keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            this.properties.remove(key);
        }

    }

    public String getStringOrDefault(String key, String dVal) {
        try {
            return this.getString(key);
        } catch (Exception e) {
            return dVal;
        }
    }

    public int getIntOrDefault(String key, int dVal) {
        try {
            return this.getInt(key);
        } catch (Exception e) {
            return dVal;
        }
    }

    public long getLongOrDefault(String key, long dVal) {
        try {
            return this.getLong(key);
        } catch (Exception e) {
            return dVal;
        }
    }

    public String getString(String key) throws Exception {
        String val = null;
        // Only a key that is absent from loaded properties throws. A null key, or null properties,
        // returns null without an exception.
        if(this.properties != null && key != null && (val = this.properties.getProperty(key)) == null) {
            throw new Exception((new StringBuffer()).append("Configuration File Error: the key '").append(key).append("' not found").toString());
        } else {
            return val;
        }
    }

    public int getInt(String key) throws Exception {
        // A missing key throws from getString, and a non-numeric value throws
        // NumberFormatException. The OrDefault variants catch either case.
        return Integer.parseInt(this.getString(key));
    }

    public long getLong(String key) throws Exception {
        return Long.parseLong(this.getString(key));
    }

    public double getDouble(String key) throws Exception {
        // Values are parsed with Double.valueOf, so forms such as "1e3" are accepted.
        return Double.valueOf(this.getString(key)).doubleValue();
    }

    public double getDoubleOrDefault(String key, double dVal) {
        try {
            return this.getDouble(key);
        } catch (Exception e) {
            return dVal;
        }
    }

    public static void main(String[] args) {
        ConfigFile config = null;

        try {
            config = new ConfigFile("Server.cfg");
            String value = config.getString("ServerID");
            System.out.println((new StringBuffer()).append("value: ").append(value).toString());
            value = config.getString("NumberOfContactTrialsPerLabServer");
            System.out.println((new StringBuffer()).append("value: ").append(value).toString());
            int value1 = config.getInt("ServerPort");
            System.out.println((new StringBuffer()).append("value: ").append(value1).toString());
            config.clear();
        } catch (Exception e) {
            System.out.println(e);
        }

    }
}
