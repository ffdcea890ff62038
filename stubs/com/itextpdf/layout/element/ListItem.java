// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

/** A list entry added on its own: its text laid out as a paragraph (no list symbol is added). */
public class ListItem extends AbstractElement<ListItem> {
    final Paragraph content;

    public ListItem(String text) {
        content = new Paragraph(text);
    }
}
