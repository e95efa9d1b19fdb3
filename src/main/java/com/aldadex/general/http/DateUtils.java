package com.aldadex.general.http;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the dates of HTTP headers such as Last-Modified.
 */
public class DateUtils {

	/**
	 * The three formats HTTP/1.1 allows: RFC 1123 ("Sun, 06 Nov 1994 08:49:37 GMT", the one
	 * servers send), RFC 1036 ("Sunday, 06-Nov-94 08:49:37 GMT") and asctime
	 * ("Sun Nov  6 08:49:37 1994", in GMT).
	 */
	private static final String[] PATTERNS = {
		"EEE, dd MMM yyyy HH:mm:ss zzz",
		"EEEE, dd-MMM-yy HH:mm:ss zzz",
		"EEE MMM d HH:mm:ss yyyy"
	};

	/**
	 * Surrounding quotes are ignored. Throws DateParseException for a null text or one that
	 * matches none of the formats.
	 */
	public static Date parseDate(String dateValue) throws DateParseException {
		if (dateValue == null)
			throw new DateParseException("dateValue is null");
		String value = dateValue.trim();
		if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
			value = value.substring(1, value.length() - 1);

		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(value, pos);
			if (date != null && pos.getIndex() == value.length())
				return date;
		}
		throw new DateParseException("Unable to parse the date " + dateValue);
	}
}
