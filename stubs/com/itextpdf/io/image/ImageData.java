// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.io.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** A decoded PNG or JPEG image; its natural size in points is its size in pixels. */
public class ImageData {
    private final byte[] bytes;
    private final BufferedImage image;
    private final boolean jpeg;

    ImageData(byte[] bytes, BufferedImage image, boolean jpeg) {
        this.bytes = bytes;
        this.image = image;
        this.jpeg = jpeg;
    }

    public float getWidth() {
        return image.getWidth();
    }

    public float getHeight() {
        return image.getHeight();
    }

    /** The image as a PDFBox XObject of the given document (used by the stubs themselves). */
    public PDImageXObject toXObject(PDDocument document) throws IOException {
        return jpeg ? JPEGFactory.createFromByteArray(document, bytes)
                : LosslessFactory.createFromImage(document, image);
    }
}
