/*
 * Connects the activity's pdfView field to the view with id pdf_viewer_pdfview and clears it again
 * on unbind. The one-argument constructor searches from the window's decor view.
 */
package com.aldadex.general.pdfViewer;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldadex.general.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfViewer_ViewBinding implements Unbinder {
  private PdfViewer target;

  @UiThread
  public PdfViewer_ViewBinding(PdfViewer target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PdfViewer_ViewBinding(PdfViewer target, View source) {
    this.target = target;

    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdf_viewer_pdfview, "field 'pdfView'", PDFView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PdfViewer target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
  }
}
