// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.io.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;

/** Reads PNG and JPEG files. */
public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    /** Reads the PNG or JPEG file at the path; throws when it is missing or not such an image. */
    public static ImageData create(String filename) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(filename));
            boolean png = bytes.length > 8 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P'
                    && bytes[2] == 'N' && bytes[3] == 'G';
            boolean jpeg = bytes.length > 3 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8;
            // Only PNG and JPEG pass; iText's factory also reads GIF, BMP and TIFF.
            if (!png && !jpeg) {
                throw new IllegalArgumentException("Not a PNG or JPEG image: " + filename);
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                throw new IllegalArgumentException("Cannot decode image: " + filename);
            }
            return new ImageData(bytes, image, jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
