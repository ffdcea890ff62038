// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.geom;

/** A page size; the document's default one is mutable and taken by pages added later. */
public class PageSize extends Rectangle {
    /**
     * No A4 or other presets, unlike iText.
     */
    public PageSize(float width, float height) {
        super(0, 0, width, height);
    }
}
