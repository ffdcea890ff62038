package com.ralrovio.pdf

import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.presentation.device.ManualTestLabelPresentation
import com.ralrovio.logger.Logger
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import java.io.File
import java.util.Locale

class Pdf {

    companion object {
        private val logger: Logger by lazy { Logger("Pdf Report. ") }
    }

    fun createManualTestLabelPDF(resourcesPath: String, path: String, testReport : ManualTestLabelPresentation): Int {
        val file = File(path)
        val xQR = 224f
        val yQR = 133f
        val widthQR = 35f
        val heightQR = 35f
        val xTextImage = 13f
        val yTextImage = 145f

        val template = File("${resourcesPath.trim()}/assets/Checkin-Label-Template.pdf")

        if (template.exists()) {
            try {
                val pdfDoc = PdfDocument(PdfReader(template), PdfWriter(file))
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                val repairs = processRepairsForLabels(testReport.repairs)
                // A blank IMEI falls back to the serial number. If both are null, the IMEI field
                // gets null.
                val deviceImeiOrSerial = if (!testReport.manualCheckInInfo.deviceImei.isNullOrBlank()) {
                    testReport.manualCheckInInfo.deviceImei?.uppercase()
                } else {
                    testReport.manualCheckInInfo.deviceSerialNumber?.uppercase()
                }
                form.getField("CREATED").setValue(testReport.date)
                form.getField("CUSTOMER").setValue(testReport.customer.name.uppercase())
                form.getField("PHONENUMBER").setValue(testReport.customer.phoneNumber)
                // A null model or manufacturer is printed as the text "null" by the string
                // template.
                form.getField("DEVICE").setValue("${testReport.manualCheckInInfo.deviceModel?.uppercase()} / " +
                        testReport.manualCheckInInfo.deviceManufacturer?.uppercase())
                form.getField("PASSWORD").setValue(testReport.manualCheckInInfo.devicePassword)
                form.getField("COLOR").setValue(testReport.manualCheckInInfo.deviceColor?.uppercase())
                form.getField("CHECKIN").setValue(testReport.id.uppercase())
                form.getField("IMEI").setValue(deviceImeiOrSerial)
                // Adds a percent sign only when none is present, so "85" and "85%" both print as
                // "85%".
                form.getField("BATTERY").setValue(if (testReport.batteryHealth.contains("%")) {
                    testReport.batteryHealth.uppercase()
                } else {
                    "${testReport.batteryHealth.uppercase()}%"
                })
                form.getField("LOCATION").setValue(testReport.assetLocation.uppercase().let { location ->
                    if (location.isEmpty()) "-" else location
                })
                // Both a name and a phone number are needed; with either one empty the label shows
                // the placeholder instead.
                if (testReport.contact.name.isNotEmpty() && testReport.contact.phoneNumber.isNotEmpty()) {
                    val formattedPhoneNumber = formatPhoneNumber(
                        testReport.contact.phoneCode,
                        testReport.contact.phoneNumber,
                        false
                    )
                    val maxNameSize = 12
                    // Names longer than 12 characters are cut to 12 and get "..."; stringEnd never
                    // exceeds the length, so substring cannot throw. Newlines are removed after
                    // the length is measured, so a name with newlines may come out shorter than
                    // 12.
                    val hasExcessiveValues = testReport.contact.name.length > maxNameSize
                    val stringEnd = if (hasExcessiveValues) maxNameSize else testReport.contact.name.length
                    if (hasExcessiveValues) {
                        form.getField("CONTACT")
                            .setValue("${testReport.contact.name.uppercase().replace("\n", "").substring(0, stringEnd)}...\n$formattedPhoneNumber\n")
                    } else {
                        form.getField("CONTACT")
                            .setValue("${testReport.contact.name.uppercase().replace("\n", "").substring(0, stringEnd)}\n$formattedPhoneNumber\n")
                    }
                } else {
                    form.getField("CONTACT").setValue("NO CONTACT\nPERSON ADDED")
                }
                if (repairs.isEmpty()) {
                    form.getField("ISSUES").setValue("NO ITEMS OR REPAIRS REGISTERED.")
                } else {
                    form.getField("ISSUES").setValue(repairs.joinToString(separator = "\n"))
                    val itemsLeft = calculateNumberOfItemsLeft(repairs)
                    if (itemsLeft > 0) {
                        // ITEMS is set only when some repairs do not fit the six rows of ISSUES;
                        // otherwise it keeps the template's value.
                        form.getField("ITEMS").setValue("+$itemsLeft more items/repairs...")
                    }
                }
                val document = Document(pdfDoc)
                // QR code and barcode are each drawn separately, so bad image data for one is only
                // logged and the label is still written without it.
                runCatching {
                    val qrData = ImageDataFactory.create(testReport.qrCode)
                    if (qrData != null) {
                        val image = Image(qrData)
                        image.setWidth(widthQR)
                        image.setHeight(heightQR)
                        // Fixed positions are in PDF points from the lower-left corner and must
                        // match the blank area of the template.
                        image.setFixedPosition(xQR, yQR)
                        document.add(image)
                    }
                }.onFailure { exception ->
                    logger.w(exception)
                }
                runCatching {
                    val barcodeData = ImageDataFactory.create(testReport.barCode)
                    if (barcodeData != null) {
                        val barcodeImage = Image(barcodeData)
                        barcodeImage.setFixedPosition(xTextImage, yTextImage)
                        document.add(barcodeImage)
                    }
                }.onFailure { exception ->
                    logger.w(exception)
                }
                // Closing the document also closes pdfDoc, which writes the output file. An
                // exception before this point can leave a partial file or none.
                document.close()
                logger.d("Checkins Manual Label Created")
            } catch (exception: Throwable) {
                logger.w("Error Creating Checkins Manual Label", exception)
            }
        }
        // Returns 1 when the output file exists and 0 otherwise. An output file left from an
        // earlier run also returns 1, even when the template is missing or filling failed.
        return if (file.exists()) 1 else 0
    }

    fun saveReportPDF(pathOrigin: String, pathToSave: String): Int {
        val fileToSve = File(pathOrigin)
        val savedFile = File(pathToSave)
        return if (fileToSve.exists()) {
            // Overwrites any existing target. copyTo throws instead of returning 0 if the copy
            // fails.
            fileToSve.copyTo(savedFile, true)
            if (savedFile.exists()) 1 else 0
        } else {
            0
        }
    }

    fun saveLabelPDF(pathOrigin: String, pathToSave: String): Int {
        val fileToSve = File(pathOrigin)
        val savedFile = File(pathToSave)
        return if (fileToSve.exists()) {
            fileToSve.copyTo(savedFile, true)
            if (savedFile.exists()) 1 else 0
        } else {
            0
        }
    }

    private fun formatAccessories(accessories: String): List<String> {
        val processedAccessories = arrayListOf<String>()
        val accessoriesList = accessories.replace("|", "")
            .replace("[", "")
            .replace("]", "")
            .split(",")
        accessoriesList.forEach {
            // The check trims but the added text does not, so an accessory like " Case" keeps its
            // leading space after the bullet.
            if (it.isNotEmpty() && it.trim() != "None") {
                processedAccessories.add("\u2022 $it")
            }
        }
        return processedAccessories
    }

    private fun processRepairsForLabels(repairs: List<String>): List<String> {
        val processedRepairs = arrayListOf<String>()
        repairs.forEach {
            // Every hyphen is removed, not only list markers. A repair that is empty afterwards is
            // dropped, so the result can be shorter than the input.
            val repair = it.replace("-", "")
            val repairLines = repair.lines().size
            val repairCharacters = repair.length
            when {
                repair.isNotEmpty() -> {
                    when {
                        // Three or more lines are cut to the first two, with the second indented
                        // two spaces and ending in "...". This check wins over the length check,
                        // so a long two-line repair is still cut only by length.
                        repairLines > 2 -> {
                            val repairReducedLines = "${repair.lines()[0]}\n  ${repair.lines()[1]}..."
                            processedRepairs.add(repairReducedLines)
                        }
                        repairCharacters > 50 -> {
                            // Keeps the first 49 characters, then "..."; e.g. a 60-character
                            // repair becomes 49 characters plus the ellipsis. Only reached when
                            // the repair has at most two lines.
                            val repairReducedCharacters = "${repair.substring(0, 49)}..."
                            processedRepairs.add(repairReducedCharacters)
                        }
                        else -> {
                            processedRepairs.add(repair)
                        }
                    }
                }
            }
        }
        return processedRepairs
    }

    private fun calculateNumberOfItemsLeft(items: List<String>): Int {
        val availableRows = 6
        var currentLines = 0
        // Counts printed lines, not items: a two-line repair takes two of the six rows. On the
        // first item that overflows, that item and all after it count as left over; e.g. three
        // two-line items fill six rows, so a fourth gives 1.
        items.forEachIndexed { index, item ->
            val itemLines = item.split("\n").size
            currentLines += itemLines
            if (currentLines > availableRows) {
                return (items.size - index)
            }
        }
        // Reached only when every item fits in six rows, which means at most six items, so this
        // returns 0 in practice.
        return if (items.size < availableRows) 0 else (items.size - availableRows)
    }

    private fun calculateNumberOfPages(itemsSize: Int): Int {
        val firstPageAvailableRows = 17
        val additionalPageAvailableRows = 22
        // The first page holds 17 rows and each later page 22; e.g. 40 rows gives 23 pending, one
        // full page plus one partial, so 3 pages.
        val quantityOfPages: Int = if (itemsSize <= firstPageAvailableRows) {
            1
        } else {
            val pendingRows = itemsSize - firstPageAvailableRows
            val filledPages = pendingRows / additionalPageAvailableRows
            val noFilledPages = if (filledPages * additionalPageAvailableRows < pendingRows) 1 else 0
            filledPages + noFilledPages + 1
        }
        return quantityOfPages
    }

    private fun calculateItemsIndexStart(page: Int): Int {
        val firstPageStartIndex = 17
        val additionalPageAvailableRows = 22
        // Zero-based start index of the items on a page, for pages from 2 up; page 2 starts at 17,
        // page 3 at 39.
        return if (page == 2) firstPageStartIndex else {
            firstPageStartIndex.plus(additionalPageAvailableRows.times((page - 2)))
        }
    }

    private fun calculateItemsIndexEnd(page: Int, itemsSize: Int): Int {
        val firstPageEndIndex = 39
        val additionalPageAvailableRows = 22
        // Exclusive end index: page 2 ends at 39, page 3 at 61, limited to itemsSize so the last
        // page stops at the list end.
        val endIndex = if (page == 2) firstPageEndIndex else {
            firstPageEndIndex.plus(additionalPageAvailableRows.times((page - 2)))
        }
        return if (endIndex > itemsSize) itemsSize else endIndex
    }

    private fun deleteTemporallyFiles(path: String, size: Int) {
        // Page 1 has no "-aux" file; pages 2 to size have both a "-n.pdf" file and a "-n-aux.pdf"
        // file. Every ".pdf" in the path is replaced, not only the extension.
        val firstFile = File(path.replace(".pdf", "-${1}.pdf"))
        if (firstFile.exists()) {
            firstFile.delete()
        }
        (2..size).forEach {
            val auxFile = File(path.replace(".pdf", "-${it}-aux.pdf"))
            val additionalFile = File(path.replace(".pdf", "-${it}.pdf"))
            if (auxFile.exists()) {
                auxFile.delete()
            }
            if (additionalFile.exists()) {
                additionalFile.delete()
            }
        }
    }

    private fun createRepairForCheckIn(repair: String, price: String, quantity: String, taxes: String, subtotal: String) : Table {
        // The five widths, 190+65+40+40+50, add up to 385, the same width as the single column of
        // the empty-row table.
        val itemColumnWidths = floatArrayOf(190f, 65f, 40f, 40f, 50f)
        val tableItem = Table(itemColumnWidths).setBorder(Border.NO_BORDER)
        val paragraphRepair = Paragraph(repair).setFontSize(8f)
        val paragraphPrice = Paragraph(price).setFontSize(8f)
        val paragraphQuantity = Paragraph(quantity).setFontSize(8f)
        val paragraphTaxes = Paragraph(taxes).setFontSize(8f)
        val paragraphSubtotal= Paragraph(subtotal).setFontSize(8f)
        tableItem.addCell(Cell().add(paragraphRepair).setBorder(Border.NO_BORDER))
        tableItem.addCell(Cell().add(paragraphPrice).setBorder(Border.NO_BORDER))
        tableItem.addCell(Cell().add(paragraphQuantity).setBorder(Border.NO_BORDER))
        tableItem.addCell(Cell().add(paragraphTaxes).setBorder(Border.NO_BORDER))
        tableItem.addCell(Cell().add(paragraphSubtotal).setBorder(Border.NO_BORDER))
        return tableItem
    }

    private fun createEmptyRepairForCheckIn() : Table {
        val itemColumnWidths = floatArrayOf(385f)
        val tableItem = Table(itemColumnWidths).setBorder(Border.NO_BORDER)
        val paragraphRepair = Paragraph("No repairs or items added.").setFontSize(8f)
        tableItem.addCell(Cell().add(paragraphRepair).setBorder(Border.NO_BORDER))
        return tableItem
    }

}
