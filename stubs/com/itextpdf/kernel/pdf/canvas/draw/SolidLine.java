// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.pdf.canvas.draw;

import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** A solid line, 1 point thick. */
public class SolidLine implements ILineDrawer {
    public SolidLine() {
    }

    @Override
    public float getLineWidth() {
        return 1f;
    }

    @Override
    public void draw(PDPageContentStream cs, float x1, float x2, float y) throws IOException {
        cs.setLineWidth(getLineWidth());
        cs.moveTo(x1, y);
        cs.lineTo(x2, y);
        cs.stroke();
    }
}
