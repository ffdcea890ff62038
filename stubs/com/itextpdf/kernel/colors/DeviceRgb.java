// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.colors;

/** An RGB colour, components 0..255. */
public class DeviceRgb {
    private final float[] value;

    public DeviceRgb(int red, int green, int blue) {
        value = new float[] {clamp(red) / 255f, clamp(green) / 255f, clamp(blue) / 255f};
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }

    /** The components, 0..1. */
    public float[] getColorValue() {
        return value.clone();
    }
}
