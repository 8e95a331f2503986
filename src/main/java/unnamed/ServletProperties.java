package unnamed;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the web tier: servlet.properties on the class path, each overridden by a system
 * property of the same name (-Dserver.url=... and so on).
 */
public class ServletProperties {
	private static Properties settings;

	public static synchronized String getSetting(String key, String defaultValue) {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = ServletProperties.class.getResourceAsStream("/servlet.properties")) {
				if (in != null) settings.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return System.getProperty(key, settings.getProperty(key, defaultValue));
	}

	/** Base address of the web pages, ending with a slash. */
	public static String getServerUrl() {
		return getSetting("server.url", "http://localhost:8080/");
	}

	/** Address of the public site, without a trailing slash. */
	public static String getMioNetUrl() {
		return getSetting("site.url", "http://localhost:8080");
	}

	/** Host of the SMTP server; its port is JavaMail's mail.smtp.port. */
	public static String getSmtpServer() {
		return getSetting("smtp.server", "localhost");
	}
}
