package com.aldadex.general.presentationAndNote;

import com.aldadex.general.noteView.NoteView;

/**
 * The note screen opened for an event whose presentation is stored, on large screens (extras as
 * for NoteView, the presentation's path as the intent data). NoteView's PresentationAndNoteView
 * already shows the stored presentation beside the note on large screens, so this screen is
 * NoteView itself.
 */
public class PresentationAndNote extends NoteView {
}
