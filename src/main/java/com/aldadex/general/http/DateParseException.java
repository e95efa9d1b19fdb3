package com.aldadex.general.http;

/**
 * Thrown by DateUtils when a text is not an HTTP date.
 */
public class DateParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DateParseException(String message) {
		super(message);
	}
}
