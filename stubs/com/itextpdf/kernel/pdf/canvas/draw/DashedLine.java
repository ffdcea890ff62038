// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.pdf.canvas.draw;

import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/** A dashed line, 0.5 point thick, dashes and gaps of 2 points. */
public class DashedLine implements ILineDrawer {
    public DashedLine() {
    }

    @Override
    public float getLineWidth() {
        return 0.5f;
    }

    @Override
    public void draw(PDPageContentStream cs, float x1, float x2, float y) throws IOException {
        cs.setLineWidth(getLineWidth());
        cs.setLineDashPattern(new float[] {2f, 2f}, 0);
        cs.moveTo(x1, y);
        cs.lineTo(x2, y);
        cs.stroke();
        cs.setLineDashPattern(new float[0], 0);
    }
}
