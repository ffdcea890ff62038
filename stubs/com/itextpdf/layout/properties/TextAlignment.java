// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.properties;

/** Horizontal alignment of text lines. */
public enum TextAlignment {
    /**
     * iText also has JUSTIFIED_ALL, which this stub lacks.
     */
    LEFT, CENTER, RIGHT, JUSTIFIED
}
