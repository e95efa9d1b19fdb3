package com.aldadex.general.objects;

import java.io.Serializable;

/**
 * A program favourite as stored in favorites.txt: the event id, when it was last toggled and
 * whether it is currently added (removal is soft, the entry stays with added false).
 */
public class Holder implements Serializable {

	private static final long serialVersionUID = 1L;

	private int eventId;
	private long time;
	private boolean added;

	public Holder(int eventId, long time, boolean added) {
		this.eventId = eventId;
		this.time = time;
		this.added = added;
	}

	public int getEventId() {
		return eventId;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Equal by event id only (time and added are ignored), also to the event itself, so a list of
	 * holders can be searched with a new Holder or with the PdfObject.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Holder)
			return eventId == ((Holder) o).eventId;
		else if (o instanceof PdfObject)
			return eventId == ((PdfObject) o).getId();
		else
			return false;
	}

	@Override
	public int hashCode() {
		return eventId;
	}

	@Override
	public String toString() {
		return "Holder " + eventId + " added: " + added + " time: " + time;
	}
}
