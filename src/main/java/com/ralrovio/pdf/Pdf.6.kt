package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.presentation.device.ManualDiagnosticLabelPresentation
import com.ralrovio.logger.Logger
import com.ralrovio.logger.Logger.Level
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import dev.icerock.moko.resources.StringResource
import java.io.File
import java.util.Locale

// Fills the diagnostic label form from its template and writes the finished PDF.
object Pdf {

    //========================================
    // Private Lateinit Settings
    //========================================

    private lateinit var logger: Logger

    fun createManualDiagnosticLabelPDF(
        resourcesPath: String,
        path: String,
        testReport: ManualDiagnosticLabelPresentation
    ): Int {
        val file = File(path)
        val templatePath = "${resourcesPath.trim()}/assets/Diagnostic-Label-Template.pdf"
        val template = File(templatePath)

        // Without the template nothing is written, so the return value depends only on whether the
        // output path already exists.
        if (template.exists()) {
            try {
                val pdfDoc = PdfDocument(
                    PdfReader(template),
                    PdfWriter(file)
                )

                val acroForm = PdfAcroForm.getAcroForm(pdfDoc, true)
                acroForm.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
                acroForm.getField("LBL_PO_NUMBER").setValue(MR.strings.diagnostic_batch_form_po_number.localized())
                acroForm.getField("LBL_DEVICE_BRAND").setValue(MR.strings.checkin_label_device_brand.localized())
                acroForm.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized())
                acroForm.getField("LBL_IMEI").setValue("IMEI")
                acroForm.getField("LBL_NOTES").setValue(MR.strings.diagnostic_testing_info_notes.localized())
                acroForm.getField("LBL_ISSUES").setValue(MR.strings.diagnostic_testing_imei_issues.localized())
                acroForm.getField("LBL_BATCH_ID").setValue(MR.strings.diagnostic_testing_batch_id.localized().uppercase())

                acroForm.getField("PONUMBER").setValue(testReport.poNumber)

                // The vendor field is left as the template has it when there is no vendor name.
                if (testReport.vendorName.isNotEmpty()) {
                    acroForm.getField("VENDOR").setValue("${MR.strings.diagnostic_testing_vendor.localized().uppercase()}: ${testReport.vendorName.uppercase()}")
                }
                acroForm.getField("DATE").setValue(testReport.date)

                // A blank IMEI or the literal "N/A" falls back to the serial number; if both are
                // null the IMEI field gets null.
                val deviceImeiOrSerial = if (!testReport.manualCheckInInfo.deviceImei.isNullOrBlank() && testReport.manualCheckInInfo.deviceImei != "N/A") {
                    testReport.manualCheckInInfo.deviceImei?.uppercase()
                } else {
                    testReport.manualCheckInInfo.deviceSerialNumber?.uppercase()
                }
                // A null model or manufacturer prints as the text "null" inside the string
                // template.
                acroForm.getField("DEVICE").setValue("${testReport.manualCheckInInfo.deviceModel?.uppercase()} / ${testReport.manualCheckInInfo.deviceManufacturer?.uppercase()}")
                // The five known colours are matched case-insensitively and localized; any other
                // value is upper-cased as given, and null stays null.
                acroForm.getField("COLOR").setValue(
                    when (testReport.manualCheckInInfo.deviceColor?.lowercase()) {
                        "black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
                        "silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
                        "white" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
                        "blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
                        "gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
                        else -> testReport.manualCheckInInfo.deviceColor?.uppercase()
                    }
                )
                acroForm.getField("BATCH").setValue(testReport.id.uppercase())

                acroForm.getField("IMEI").setValue(deviceImeiOrSerial)
                acroForm.getField("NOTES").setValue(testReport.notes.uppercase())

                // Create a document with the pdfDocument
                val document = Document(pdfDoc)

                // Add images
                try {
                    // Each image has its own try so a bad QR or barcode only loses that image, and
                    // the rest of the label is still written.
                    val qrImgData = ImageDataFactory.create(testReport.qrCode)
                    qrImgData?.let {
                        Image(it).apply {
                            setWidth(40f)
                            setHeight(40f)
                            // Positions and sizes are in PDF points from the page's lower-left
                            // corner, so the QR code is a 40×40 square with its corner at (226,
                            // 26).
                            setFixedPosition(226f, 26f)
                        }.also { img -> document.add(img) }
                    }
                } catch (exc: Throwable) {
                    // Logging is skipped when the global minimum level is above WARN; the lateinit
                    // logger is only read inside these checks.
                    if (Level.WARN >= Logger.minLogLevel) {
                        logger.log(Level.WARN, logger.tag, exc, null)
                    }
                }

                try {
                    val barCodeImgData = ImageDataFactory.create(testReport.barCode)
                    barCodeImgData?.let {
                        Image(it).apply {
                            // No size is set, so the barcode keeps its natural size at this
                            // position.
                            setFixedPosition(13f, 29f)
                        }.also { img -> document.add(img) }
                    }
                } catch (exc: Throwable) {
                    if (Level.WARN >= Logger.minLogLevel) {
                        logger.log(Level.WARN, logger.tag, exc, null)
                    }
                }

                // Closing the Document also closes pdfDoc and its writer, which is what flushes
                // the filled form to disk.
                document.close()

                if (Level.DEBUG >= Logger.minLogLevel) {
                    logger.log(Level.DEBUG, logger.tag, null, "Diagnostics Manual Label Created")
                }
            } catch (exc: Throwable) {
                if (Level.WARN >= Logger.minLogLevel) {
                    logger.log(Level.WARN, logger.tag, exc, "Error Creating Diagnostics Manual Label")
                }
            }
        }

        // Success is judged only by whether the output file exists: 1 if it does, 0 if not. A file
        // left by PdfWriter before a later failure, or one that existed before this call, also
        // yields 1.
        return if (file.exists()) {
            1
        } else {
            0
        }
    }
}
