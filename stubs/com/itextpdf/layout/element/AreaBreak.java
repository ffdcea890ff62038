// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

/** Moves the flow of a Document to the next page. */
public class AreaBreak extends AbstractElement<AreaBreak> {
    public AreaBreak() {
    }
}
