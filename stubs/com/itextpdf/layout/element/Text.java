// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

/** A run of text inside a paragraph; "\n" in it breaks the line. */
public class Text extends AbstractElement<Text> {
    final String text;

    /** A null text counts as empty. */
    public Text(String text) {
        // iText's own Text throws on a null text instead.
        this.text = text == null ? "" : text;
    }
}
