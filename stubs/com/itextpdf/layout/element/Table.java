// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

import java.util.ArrayList;
import java.util.List;

/** Cells in rows of fixed column widths (points; scaled down when wider than the space). */
public class Table extends AbstractElement<Table> {
    final float[] columnWidths;
    final List<Cell> cells = new ArrayList<>();

    public Table(float[] columnWidths) {
        this.columnWidths = columnWidths.clone();
    }

    public Table addCell(Cell cell) {
        cells.add(cell);
        return this;
    }

    /** Draws the table on the page (1-based) with its bottom-left corner at (left, bottom). */
    public Table setFixedPosition(int pageNumber, float left, float bottom, float width) {
        return fixAt(pageNumber, left, bottom, width);
    }
}
