package com.ralrovio.pdf

import com.itextpdf.kernel.events.Event
import com.itextpdf.kernel.events.IEventHandler
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph

/**
 * Page handlers here read and write the shared fields below, so only one document should be built
 * at a time; overlapping builds would overwrite each other's margins.
 */
object Pdf {

    private class NewPageEventHandler : IEventHandler {
        override fun handleEvent(currentEvent: Event) {
            // Safe calls make the handler a no-op when no document has been set, such as when an
            // event arrives before assignment.
            documentForEvent?.topMargin = 20f
            documentForEvent?.bottomMargin = 50f
            documentForEvent?.leftMargin = 13f
            documentForEvent?.rightMargin = 23f
        }

    }

    private class NewPageEventHandlerForBuyBack : IEventHandler {
        override fun handleEvent(currentEvent: Event) {
            documentForEvent?.topMargin = 20f
            // Also resets the held paragraph's top margin so it matches the document margin on
            // each new page.
            paragraph?.setMarginTop(20f)
        }

    }

    /**
     * Null until assigned; the buy-back handler skips the paragraph step while it stays null.
     */
    private var paragraph: Paragraph? = null

    private var documentForEvent: Document? = null

    // Upper-cases the first character of a label word, leaving the rest unchanged.
    private fun String.titleCaseLabel59mm(): CharSequence = if (isNotEmpty()) buildString {
        append(if (this@titleCaseLabel59mm[0].isLowerCase()) {
            this@titleCaseLabel59mm[0].titlecase()
        } else this@titleCaseLabel59mm[0].toString())
        append(this@titleCaseLabel59mm.substring(1))
    } else this@titleCaseLabel59mm

    private fun String.titleCaseSummary4(): CharSequence = if (isNotEmpty()) buildString {
        append(if (this@titleCaseSummary4[0].isLowerCase()) {
            this@titleCaseSummary4[0].titlecase()
        } else this@titleCaseSummary4[0].toString())
        append(this@titleCaseSummary4.substring(1))
    } else this@titleCaseSummary4

    private fun String.titleCaseSummary10(): CharSequence = if (isNotEmpty()) buildString {
        append(if (this@titleCaseSummary10[0].isLowerCase()) {
            this@titleCaseSummary10[0].titlecase()
        } else this@titleCaseSummary10[0].toString())
        append(this@titleCaseSummary10.substring(1))
    } else this@titleCaseSummary10

    private fun String.titleCaseSummary2(): CharSequence = if (isNotEmpty()) buildString {
        append(if (this@titleCaseSummary2[0].isLowerCase()) {
            this@titleCaseSummary2[0].titlecase()
        } else this@titleCaseSummary2[0].toString())
        append(this@titleCaseSummary2.substring(1))
    } else this@titleCaseSummary2
}
