package com.aldadex.general.Comparators;

import com.aldadex.general.objects.MapRoomObject;

import java.util.Comparator;

/**
 * Orders the rooms of a map by the name of the exhibitor in them, then by full room name.
 */
public class RoomExhibitorNameMapComparator implements Comparator<MapRoomObject> {

	@Override
	public int compare(MapRoomObject lhs, MapRoomObject rhs) {
		int result = StringComparatorHelper.compare(lhs.getExhibitorName(), rhs.getExhibitorName());
		if (result != 0)
			return result;
		return StringComparatorHelper.compare(lhs.getRoomFull(), rhs.getRoomFull());
	}
}
