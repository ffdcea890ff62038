/*
 * Draws a centered footer reading "<page number> <text> <page count>" at 9pt onto the page an
 * event names. It writes into a new content stream placed before the page's existing content, so
 * the footer is painted beneath that content. createBuybackPDF registers it for END_PAGE.
 */
package com.ralrovio.pdf

import com.itextpdf.kernel.events.Event
import com.itextpdf.kernel.events.IEventHandler
import com.itextpdf.kernel.events.PdfDocumentEvent
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfPage
import com.itextpdf.kernel.pdf.canvas.PdfCanvas

class PageXofYEventHandler( val font: PdfFont,
                            val text: String,  )  : IEventHandler {
    override fun handleEvent(event: Event) {
        val docEvent: PdfDocumentEvent  = event as PdfDocumentEvent
        val pdf: PdfDocument = docEvent.document
        val page: PdfPage = docEvent.page
        val pageNumber: Int = pdf.getPageNumber(page)
        val pageSize: Rectangle = page.pageSize

        // With text "of", page 2 of a 3-page document reads "2 of 3". The count is whatever
        // numberOfPages holds when the event fires.
        val pageXofY: String = "$pageNumber $text ${pdf.numberOfPages}"
        val footerWidth: Float = font.getWidth(pageXofY, 9f)

        // Footer is drawn centered, 20pt above the bottom edge
        val canvas = PdfCanvas(page.newContentStreamBefore(), page.resources, pdf)
        canvas.beginText()
            .setFontAndSize(font, 9f)
            .moveText(
                ((pageSize.width - footerWidth)/2).toDouble(),
                (pageSize.bottom + 20).toDouble()
            )
            .showText(pageXofY)
            .endText()
            .release()

    }
}
