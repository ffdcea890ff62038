// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.properties.BorderRadius;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.VerticalAlignment;

/**
 * The style properties of a layout element; each setter returns the element itself (typed T).
 * Font, size, bold, underline, colours, text alignment and leading are inherited by the
 * element's content; the box properties (margins, padding, border, background, sizes) are not.
 */
public abstract class AbstractElement<T extends AbstractElement<T>> {
    PdfFont font;
    Float fontSize;
    Boolean bold;
    Boolean underline;
    DeviceRgb fontColor;
    DeviceRgb strokeColor;
    TextAlignment textAlignment;
    Float leading;

    Float marginTop;
    Float marginRight;
    Float marginBottom;
    Float marginLeft;
    Float paddingTop;
    Float paddingBottom;
    Border border;
    boolean borderSet;
    DeviceRgb backgroundColor;
    BorderRadius borderRadius;
    Float width;
    Float height;
    Float opacity;
    HorizontalAlignment horizontalAlignment;
    VerticalAlignment verticalAlignment;

    boolean fixed;
    int fixedPage;
    float fixedLeft;
    float fixedBottom;
    Float fixedWidth;

    @SuppressWarnings("unchecked")
    T self() {
        return (T) this;
    }

    /** The font for this element's text; null keeps standard Helvetica. */
    public T setFont(PdfFont font) {
        this.font = font;
        return self();
    }

    public T setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return self();
    }

    /** Bold text: Helvetica-Bold unless the font set is bold already. */
    public T setBold() {
        this.bold = true;
        return self();
    }

    public T setUnderline() {
        this.underline = true;
        return self();
    }

    public T setFontColor(DeviceRgb color) {
        this.fontColor = color;
        return self();
    }

    /** The colour of separator lines inside this element. */
    public T setStrokeColor(DeviceRgb color) {
        this.strokeColor = color;
        return self();
    }

    public T setTextAlignment(TextAlignment alignment) {
        this.textAlignment = alignment;
        return self();
    }

    /** The distance in points between the tops of successive lines. */
    public T setFixedLeading(float leading) {
        this.leading = leading;
        return self();
    }

    public T setMargin(float margin) {
        return setMargins(margin, margin, margin, margin);
    }

    public T setMargins(float top, float right, float bottom, float left) {
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        marginLeft = left;
        return self();
    }

    public T setMarginTop(float margin) {
        marginTop = margin;
        return self();
    }

    public T setMarginBottom(float margin) {
        marginBottom = margin;
        return self();
    }

    public T setPaddingTop(float padding) {
        paddingTop = padding;
        return self();
    }

    public T setPaddingBottom(float padding) {
        paddingBottom = padding;
        return self();
    }

    /** The border; Border.NO_BORDER (null) for none. */
    public T setBorder(Border border) {
        this.border = border;
        this.borderSet = true;
        return self();
    }

    public T setBackgroundColor(DeviceRgb color) {
        this.backgroundColor = color;
        return self();
    }

    /** Kept, not drawn: corners stay square. */
    public T setBorderRadius(BorderRadius radius) {
        this.borderRadius = radius;
        return self();
    }

    public T setWidth(float width) {
        this.width = width;
        return self();
    }

    /** The height in points (a minimum for tables and cells). */
    public T setHeight(float height) {
        // Paragraphs and list items ignore this height, unlike iText, which lays them out to it.
        this.height = height;
        return self();
    }

    /** Opacity 0..1 of drawn lines. */
    public T setOpacity(float opacity) {
        this.opacity = opacity;
        return self();
    }

    public T setHorizontalAlignment(HorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
        return self();
    }

    public T setVerticalAlignment(VerticalAlignment alignment) {
        this.verticalAlignment = alignment;
        return self();
    }

    T fixAt(int page, float left, float bottom, Float width) {
        fixed = true;
        fixedPage = page;
        fixedLeft = left;
        fixedBottom = bottom;
        fixedWidth = width;
        return self();
    }
}
