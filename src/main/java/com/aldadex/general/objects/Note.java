package com.aldadex.general.objects;

import com.aldadex.general.exhibitorView.ExhibitorObject;

import java.io.Serializable;

/**
 * A user's note on an event, a person or an exhibitor, or the general note (id "-1"). Stored in
 * notes.txt and passed to the note screen as the extra "note".
 *
 * The note id names what the note is about: "scheme_<event id>", "author_<person id>" or
 * "exhibitor_<exhibitor id>". The type name is the title or name of that item, shown in the
 * conference report.
 */
public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	private String noteId;
	private String noteText;
	private String typeName;

	public Note(String noteId, String noteText, String typeName) {
		this.noteId = noteId;
		this.noteText = noteText;
		this.typeName = typeName;
	}

	public Note(PdfObject pdf, String noteText) {
		this("scheme_" + pdf.getId(), noteText, pdf.getTitle());
	}

	public Note(NameObject nameObject, String noteText) {
		this("author_" + nameObject.getId(), noteText, nameObject.getFirstLastName());
	}

	public Note(ExhibitorObject exhibitor, String noteText) {
		this("exhibitor_" + exhibitor.getId(), noteText, exhibitor.getTitle());
	}

	public String getNoteId() {
		return noteId;
	}

	public String getNoteText() {
		return noteText;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Notes are equal when they are about the same item, whatever their text.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Note))
			return false;
		return noteId.equals(((Note) o).noteId);
	}

	@Override
	public int hashCode() {
		return noteId.hashCode();
	}

	@Override
	public String toString() {
		return noteId + ": " + noteText;
	}
}
