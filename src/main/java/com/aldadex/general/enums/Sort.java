package com.aldadex.general.enums;

/**
 * Sort keys of the event, exhibitor, map-room and self-test lists.
 */
public enum Sort {
	ABS_NBR,
	AUTHOR,
	AUTHOR_FIRST,
	AUTHOR_LAST,
	AUTHOR_SCHEME,
	AUTHOR_TYPE,
	CATEGORY,
	DAY_TIME,
	GRADE,
	GRADE_1,
	GRADE_2,
	INSTITUTION,
	ROOM,
	ROOM_MAP_EXHIBITOR,
	TIME,
	TITLE,
	TYPE,
	YOUTUBE_VIEWS
}
