// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

/** An image; without a size set it takes its size in pixels as points. */
public class Image extends AbstractElement<Image> {
    final ImageData data;

    public Image(ImageData data) {
        this.data = data;
    }

    /** Draws the image with its bottom-left corner at (left, bottom) of the current page. */
    public Image setFixedPosition(float left, float bottom) {
        return fixAt(0, left, bottom, null);
    }
}
