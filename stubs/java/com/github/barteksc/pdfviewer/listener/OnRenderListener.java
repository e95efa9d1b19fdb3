/*
 * Stand-in for AndroidPdfViewer's OnRenderListener (com.github.barteksc:android-pdf-viewer), which no registry serves.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
	void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
