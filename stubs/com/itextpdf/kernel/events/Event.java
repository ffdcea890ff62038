// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.events;

/** An event of a given type. */
public class Event {
    private final String type;

    protected Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
