// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.properties;

/** Horizontal placement of a block (an image, a separator) in the space around it. */
public enum HorizontalAlignment {
    LEFT, CENTER, RIGHT
}
