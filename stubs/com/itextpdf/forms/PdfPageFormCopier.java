// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.forms;

/** Marker passed to PdfDocument.copyPagesTo: the copied pages keep their form fields. */
public class PdfPageFormCopier {
    /**
     * Empty, unlike iText's copier, which copies the fields itself.
     */
    public PdfPageFormCopier() {
    }
}
