// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.borders;

import com.itextpdf.kernel.colors.DeviceRgb;

/** A solid border: colour, width in points and opacity 0..1. */
public class SolidBorder extends Border {
    private final DeviceRgb color;
    private final float width;
    private final float opacity;

    public SolidBorder(DeviceRgb color, float width, float opacity) {
        this.color = color;
        this.width = width;
        this.opacity = opacity;
    }

    public DeviceRgb getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getOpacity() {
        return opacity;
    }
}
