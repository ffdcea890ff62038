// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.font;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * A font: a PDFBox font (a standard 14 font, or a form field's font from the AcroForm resources).
 * Characters the font cannot encode are left out when measuring and drawing.
 */
public class PdfFont {
    private final PDFont font;
    private final Map<Integer, Boolean> encodable = new HashMap<>();

    public PdfFont(PDFont font) {
        this.font = font;
    }

    /** The PDFBox font (used by the stubs themselves). */
    public PDFont getPdfBoxFont() {
        return font;
    }

    /** Width in points of the text at the given size. */
    public float getWidth(String text, float fontSize) {
        try {
            return font.getStringWidth(keepEncodable(text)) * fontSize / 1000f;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text without the characters this font cannot encode. */
    public String keepEncodable(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        text.codePoints().forEach(cp -> {
            if (encodable.computeIfAbsent(cp, this::canEncode)) {
                sb.appendCodePoint(cp);
            }
        });
        return sb.toString();
    }

    private boolean canEncode(int cp) {
        try {
            return font.encode(new String(Character.toChars(cp))).length > 0;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Whether the font's name says it is bold. */
    public boolean isBold() {
        String name = font.getName();
        return name != null && name.toLowerCase().contains("bold");
    }
}
