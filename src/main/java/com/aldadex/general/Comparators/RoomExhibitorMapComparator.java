package com.aldadex.general.Comparators;

import com.aldadex.general.objects.MapRoomObject;

import java.util.Comparator;

/**
 * Orders the rooms of a map by their full room name, then by the exhibitor in them.
 */
public class RoomExhibitorMapComparator implements Comparator<MapRoomObject> {

	@Override
	public int compare(MapRoomObject lhs, MapRoomObject rhs) {
		int result = StringComparatorHelper.compare(lhs.getRoomFull(), rhs.getRoomFull());
		if (result != 0)
			return result;
		return StringComparatorHelper.compare(lhs.getExhibitorName(), rhs.getExhibitorName());
	}
}
