// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.colors;

/** The named colours the project uses. */
public final class ColorConstants {
    public static final DeviceRgb BLACK = new DeviceRgb(0, 0, 0);
    public static final DeviceRgb GRAY = new DeviceRgb(128, 128, 128);
    public static final DeviceRgb WHITE = new DeviceRgb(255, 255, 255);

    private ColorConstants() {
    }
}
