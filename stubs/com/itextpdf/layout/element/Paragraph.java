// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Text runs wrapped into lines; separators added to it sit inline (their width as a gap), other
 * blocks (tables, paragraphs, images) go on lines of their own.
 */
public class Paragraph extends AbstractElement<Paragraph> {
    final List<AbstractElement<?>> children = new ArrayList<>();

    public Paragraph() {
    }

    public Paragraph(String text) {
        add(text);
    }

    public Paragraph(Text text) {
        add(text);
    }

    public Paragraph add(String text) {
        return add(new Text(text));
    }

    public Paragraph add(Text text) {
        children.add(text);
        return this;
    }

    public Paragraph add(AbstractElement<?> element) {
        children.add(element);
        return this;
    }

    public Paragraph addAll(Collection<? extends Text> texts) {
        children.addAll(texts);
        return this;
    }

    /** Draws the paragraph with its bottom-left corner at (left, bottom), width points wide. */
    public Paragraph setFixedPosition(float left, float bottom, float width) {
        return fixAt(0, left, bottom, width);
    }
}
