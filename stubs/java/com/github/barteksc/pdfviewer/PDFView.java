/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer), which no registry
 * serves. A PDF renderer is not rebuilt here: the view shows the file's name and reports one page
 * to the render listener once the file is loaded.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

public class PDFView extends TextView {

	public PDFView(Context context, AttributeSet set) {
		super(context, set);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public void fitToWidth() {
		setWidth(((android.view.View) getParent()).getWidth());
	}

	public class Configurator {
		private final File file;
		private OnRenderListener onRenderListener;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator onRender(OnRenderListener onRenderListener) {
			this.onRenderListener = onRenderListener;
			return this;
		}

		public void load() {
			setText(file.getName());
			if (onRenderListener != null)
				onRenderListener.onInitiallyRendered(1, getWidth(), getHeight());
		}
	}
}
