// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// reads a string from a resource bundle (<bundle>.properties on the class path).
package org.resilientefforts.util;

import java.util.ResourceBundle;

public class ResourceUtilities {
	public static String getResourceString(String bundle, String key) {
		return ResourceBundle.getBundle(bundle).getString(key);
	}
}
