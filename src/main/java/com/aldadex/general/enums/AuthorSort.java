package com.aldadex.general.enums;

/**
 * Sort keys of the people lists.
 */
public enum AuthorSort {
	FIRST,
	LAST,
	CITY,
	SCAN_TIME
}
