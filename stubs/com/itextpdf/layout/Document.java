// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.AbstractElement;
import com.itextpdf.layout.element.BoxLayout;

/**
 * Lays elements out on a PdfDocument: a flow from the top of page 1 inside the margins (36 points
 * each unless set), moving to the next page (an existing one, else a new one of the default size)
 * when a block does not fit; elements with a fixed position are drawn there instead.
 */
public class Document {
    private final PdfDocument pdfDocument;
    private final BoxLayout layout;
    private float topMargin = 36f;
    private float rightMargin = 36f;
    private float bottomMargin = 36f;
    private float leftMargin = 36f;
    private boolean closed;

    public Document(PdfDocument pdfDocument) {
        this(pdfDocument, pdfDocument.getDefaultPageSize(), true);
    }

    /** The page size becomes the document's default page size (the same object). */
    public Document(PdfDocument pdfDocument, PageSize pageSize, boolean immediateFlush) {
        // immediateFlush is ignored, unlike iText; every element is drawn as soon as it is added.
        this.pdfDocument = pdfDocument;
        pdfDocument.setDefaultPageSize(pageSize);
        this.layout = new BoxLayout(this);
    }

    public PdfDocument getPdfDocument() {
        return pdfDocument;
    }

    public Document add(AbstractElement<?> element) {
        layout.add(element);
        return this;
    }

    /** Nothing to do: content is written when drawn. */
    public void flush() {
    }

    /** Closes the PdfDocument (which writes the file); closing again does nothing. */
    public void close() {
        if (!closed) {
            closed = true;
            pdfDocument.close();
        }
    }

    public float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(float margin) {
        topMargin = margin;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(float margin) {
        rightMargin = margin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(float margin) {
        bottomMargin = margin;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(float margin) {
        leftMargin = margin;
    }
}
