package com.ralrovio.pdf

import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.Contact
import com.ralrovio.checkin.model.Country
import com.ralrovio.checkin.model.Customer
import com.ralrovio.checkin.model.Store
import com.ralrovio.qrCodes.QrCodes
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** Reads back what a job wrote, and the sample data that the tests share. */
object PdfFiles {
    /**
     * This is relative, so it resolves against the directory the tests run from.
     */
    const val RESOURCES = "src/main/resources"

    /**
     * Resources.path and Resources.temp are global. Tests that rely on them call this first,
     * because one test repoints Resources.path.
     */
    fun useTemp(temp: File) {
        Resources.path = RESOURCES
        Resources.temp = temp.absolutePath
    }

    /**
     * A PDF without a form gives an empty map. Keys are fully qualified names.
     */
    fun fields(file: File): Map<String, String> = Loader.loadPDF(file).use { doc ->
        doc.documentCatalog.acroForm?.fieldTree?.associate { it.fullyQualifiedName to it.valueAsString }.orEmpty()
    }

    fun text(file: File): String = Loader.loadPDF(file).use { PDFTextStripper().getText(it) }

    /** The text a reader sees: page text and the fields' appearances, in reading order, runs of spaces as one. */
    fun shownText(file: File): String = Loader.loadPDF(file).use { doc ->
        doc.documentCatalog.acroForm?.flatten()
        // Flattening turns field appearances into page content in this in-memory copy only.
        // Nothing is saved back to the file.
        PDFTextStripper().apply { sortByPosition = true }.getText(doc).replace(Regex(" +"), " ")
    }

    fun pages(file: File): Int = Loader.loadPDF(file).use { it.numberOfPages }

    /**
     * Only image XObjects named directly in a page's resources are counted.
     */
    fun images(file: File): Int = Loader.loadPDF(file).use { doc ->
        doc.pages.sumOf { page -> page.resources.xObjectNames.count { page.resources.isImageXObject(it) } }
    }

    /** A QR code PNG and a barcode PNG made by the project's own QrCodes, as a caller would pass. */
    fun codes(temp: File, text: String): Pair<String, String> {
        // The names come from the text, so each id gets its own pair of PNGs.
        val qr = File(temp, "qr-$text.png").path
        val bar = File(temp, "bar-$text.png").path
        QrCodes.createLabelQR(qr, text)
        QrCodes.createBarcode(bar, text)
        return qr to bar
    }

    val country = Country("United States", "US", "1", "$")
    val store = Store(
        name = "Fix It Corner", email = "desk@fixit.example", phoneNumber = "555 0100",
        address = "12 Market Street", address2 = "4", cityName = "Springfield", stateName = "IL",
        postalCode = "62701", language = "en", country = country,
    )
    val customer = Customer("Jane Roe", "1", "555 0142", "jane@mail.example")
    val contact = Contact("John Roe", "1", "555 0143")
}
