// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.properties;

/** A corner radius; kept on the element but not drawn (corners stay square). */
public class BorderRadius {
    private final float radius;

    public BorderRadius(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }
}
