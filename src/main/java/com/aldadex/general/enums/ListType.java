package com.aldadex.general.enums;

/**
 * Kind of list a list screen shows. Passed between screens as a Serializable extra ("listType").
 */
public enum ListType {
	ABSTRACTS,
	ABSTRACTS_FAVORITES,
	ATTENDERS,
	AUTHORS,
	AUTHORS_FAVORITES,
	BREAKOUT_SESSIONS,
	EXHIBITORS,
	EXHIBITORS_FAVORITES,
	EXHIBITOR_SCANS,
	MY_EVENT,
	PROGRAM_ONGOING,
	QR_SCANS,
	SCHEDULE,
	SCHEDULE_FAVORITES
}
