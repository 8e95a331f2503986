package unnamed;

import java.net.InetAddress;

/**
 * Where the web tier finds its pages and templates, and the limits given to invited users.
 */
public class WebPaths {
	/** How long an invited user's account stays open, in milliseconds (30 days). */
	public static final long EXPIRY_MS = 30L * 24 * 3600 * 1000;
	/** Most computers of an invited user. */
	public static final int RETRY_LIMIT = 1;
	/** Most permissions of an invited user. */
	public static final int THREAD_LIMIT = 0;

	/** Folder (file or class path) of the templates of a language; only language 1 ships. */
	public static String getLanguageRoot(int languageId) {
		String root = ServletProperties.getSetting("html.root", "html/");
		return root.endsWith("/") ? root : root + "/";
	}

	/** The page of a navigation menu item, or the account page when the code names none. */
	public static String getPathForCode(int code) {
		String link = NavigationMenu.getInstance().getLink(code);
		return link != null ? link : "/myAccount/myAccount.do";
	}

	/** The name this server goes by among the connection servers. */
	public static String getServerName() {
		String name = ServletProperties.getSetting("server.name", null);
		if (name == null) {
			try {
				name = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				name = "localhost";
			}
		}
		return name;
	}

	/**
	 * Fills a page's onload slot with the script that focuses the field named by the form
	 * template's FOCUS parameter (nothing when it names none).
	 */
	public static void writeOnloadFocus(HtmlMaker page, HtmlMaker form) {
		String field = form.lookupValue("FOCUS");
		page.writeString(field == null ? "" : "document.forms[0]." + field + ".focus();");
	}
}
