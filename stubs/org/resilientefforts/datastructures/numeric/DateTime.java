// Stand-in for the in-house org.resilientefforts library (not served by any registry): date parsing.
package org.resilientefforts.datastructures.numeric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.resilientefforts.exceptions.WrappedException;

public class DateTime {
	public static Date getDateInFormat(String text, String pattern) throws WrappedException {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new WrappedException("DateTime.BadDate", e);
		}
	}
}
