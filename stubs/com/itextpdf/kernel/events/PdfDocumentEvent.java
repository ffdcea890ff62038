// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.events;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;

/**
 * A page event: INSERT_PAGE when the layout adds a page (before laying out on it), END_PAGE for
 * every page when the document closes.
 */
public class PdfDocumentEvent extends Event {
    /**
     * iText also defines START_PAGE and REMOVE_PAGE.
     */
    public static final String INSERT_PAGE = "InsertPdfPage";
    public static final String END_PAGE = "EndPdfPage";

    private final PdfDocument document;
    private final PdfPage page;

    public PdfDocumentEvent(String type, PdfDocument document, PdfPage page) {
        super(type);
        this.document = document;
        this.page = page;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public PdfPage getPage() {
        return page;
    }
}
