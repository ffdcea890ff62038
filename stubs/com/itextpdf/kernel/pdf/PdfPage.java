// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** A page of a {@link PdfDocument}. */
public class PdfPage {
    private final PdfDocument document;
    private final PDPage page;

    PdfPage(PdfDocument document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    /** The PDFBox page (used by the stubs themselves). */
    public PDPage getPdfBoxPage() {
        return page;
    }

    /** The page's media box. */
    public Rectangle getPageSize() {
        PDRectangle box = page.getMediaBox();
        return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
    }

    /** A new content stream placed before the page's existing content, so it draws underneath. */
    public PDPageContentStream newContentStreamBefore() {
        // This gives a PDFBox content stream, where iText's newContentStreamBefore returns a
        // PdfStream.
        try {
            return new PDPageContentStream(document.getPdfBoxDocument(), page,
                    PDPageContentStream.AppendMode.PREPEND, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PDResources getResources() {
        PDResources resources = page.getResources();
        if (resources == null) {
            resources = new PDResources();
            page.setResources(resources);
        }
        return resources;
    }
}
