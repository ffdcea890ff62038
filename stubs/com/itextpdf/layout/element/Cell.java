// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

import java.util.ArrayList;
import java.util.List;

/** A table cell: blocks stacked top to bottom; 2 points of padding, a thin black border by default. */
public class Cell extends AbstractElement<Cell> {
    final List<AbstractElement<?>> children = new ArrayList<>();

    public Cell() {
    }

    public Cell add(AbstractElement<?> element) {
        children.add(element);
        return this;
    }
}
