// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// a checked exception that carries a message key, an optional resource bundle and the cause.
package org.resilientefforts.exceptions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WrappedException extends Exception {
	private final String bundle;
	private final String key;

	public WrappedException(String key, Throwable cause) {
		this(null, key, cause);
	}

	public WrappedException(String bundle, String key, Throwable cause) {
		super(key, cause);
		this.bundle = bundle;
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/** The text of the key in the bundle when the bundle has it, else the key itself. */
	public String getMessage() {
		String text = key;
		if (bundle != null) {
			try {
				text = ResourceBundle.getBundle(bundle).getString(key);
			} catch (MissingResourceException e) {
				// the key stands for itself
			}
		}
		return getCause() == null ? text : text + ": " + getCause();
	}
}
