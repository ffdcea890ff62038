// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.borders;

/** A border drawn around an element's box. {@link #NO_BORDER} (null) means none. */
public abstract class Border {
    public static final Border NO_BORDER = null;

    protected Border() {
    }
}
