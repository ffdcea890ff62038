// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.properties;

/** Vertical placement of a cell's content in its row. */
public enum VerticalAlignment {
    TOP, MIDDLE, BOTTOM
}
