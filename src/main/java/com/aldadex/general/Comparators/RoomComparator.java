package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders events by room name, so each room's events are together, and within a room by time.
 */
public class RoomComparator implements Comparator<PdfObject> {

	private final TimeComparator timeComparator = new TimeComparator();

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		int result = StringComparatorHelper.compare(lhs.getRoomName(), rhs.getRoomName());
		if (result != 0)
			return result;
		return timeComparator.compare(lhs, rhs);
	}
}
