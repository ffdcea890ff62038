// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.pdf.PdfDocument;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;

/** Text drawing on a page content stream (see PdfPage.newContentStreamBefore()). */
public class PdfCanvas {
    private final PDPageContentStream stream;
    private PdfFont font;

    public PdfCanvas(PDPageContentStream stream, PDResources resources, PdfDocument document) {
        // The resources and document arguments are ignored, unlike iText, which registers each
        // font set on the canvas in the given resources.
        this.stream = stream;
    }

    private interface Op {
        void run() throws IOException;
    }

    private PdfCanvas op(Op op) {
        try {
            op.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PdfCanvas beginText() {
        return op(stream::beginText);
    }

    public PdfCanvas setFontAndSize(PdfFont font, float size) {
        this.font = font;
        return op(() -> stream.setFont(font.getPdfBoxFont(), size));
    }

    public PdfCanvas moveText(double x, double y) {
        return op(() -> stream.newLineAtOffset((float) x, (float) y));
    }

    /** Shows the text, leaving out characters the current font cannot encode. */
    public PdfCanvas showText(String text) {
        return op(() -> stream.showText(font == null ? text : font.keepEncodable(text)));
    }

    public PdfCanvas endText() {
        return op(stream::endText);
    }

    /** Closes the content stream. */
    public void release() {
        op(stream::close);
    }
}
