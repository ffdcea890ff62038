// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

import com.itextpdf.kernel.pdf.canvas.draw.ILineDrawer;

/** A horizontal line (full width unless a width is set); opacity 0 leaves only its space. */
public class LineSeparator extends AbstractElement<LineSeparator> {
    final ILineDrawer line;

    public LineSeparator(ILineDrawer line) {
        this.line = line;
    }
}
