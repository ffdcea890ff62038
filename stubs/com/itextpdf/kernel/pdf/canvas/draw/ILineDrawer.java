// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.pdf.canvas.draw;

import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** Draws the horizontal line of a LineSeparator. */
public interface ILineDrawer {
    /** The line's thickness in points. */
    float getLineWidth();

    /** Strokes a line from x1 to x2 at height y (the stroking colour is already set). */
    void draw(PDPageContentStream cs, float x1, float x2, float y) throws IOException;
}
