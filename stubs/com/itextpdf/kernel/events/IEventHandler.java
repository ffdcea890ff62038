// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.events;

/** Receives the events a {@link com.itextpdf.kernel.pdf.PdfDocument} fires. */
public interface IEventHandler {
    void handleEvent(Event event);
}
