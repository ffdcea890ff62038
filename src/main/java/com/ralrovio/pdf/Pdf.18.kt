package com.ralrovio.pdf

import com.adcentral.client.model.tradein.TradeinGradingModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradeins.getDescription
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.PrintBuybackModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.logger.Logger
import com.ralrovio.qrCodes.QrCodes
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import java.io.File

internal object Pdf {

    private val logger: Logger = Logger.withTag("Pdf")

    /**
     * Reads the Trade-In Label29mm template PDF from assets,
     * fills AcroForm fields with buyback data and generates a QR code + barcode,
     * then saves the result to Resources.temp.
     */
    fun createBuybackLabel29mm(buybackInfo: PrintBuybackModel, printer: Printer) {
        val targetPath = Resources.temp + "/Trade-In-Label-${buybackInfo.id}.pdf"
        val file = File(targetPath)

        val templateFile = File("${Resources.path.trim()}/assets/Trade-In-Label-29mm.pdf")

        // A blank, null or literal "N/A" IMEI falls back to the serial number, so the barcode and
        // the IMEI field always show the same identifier; if both are missing the barcode encodes
        // "-".
        val deviceImeiOrSerial = if (buybackInfo.basicInfo.imei.isNullOrBlank() || buybackInfo.basicInfo.imei == "N/A") {
            buybackInfo.basicInfo.serialNumber?.uppercase()
        } else buybackInfo.basicInfo.imei?.uppercase()
        // The QR code and barcode are written to fixed file names in Resources.temp, so each label
        // overwrites the previous images; they are read back below from the same paths.
        QrCodes.createLabelQR(Resources.temp + "/trade-in-label-qr.png", buybackInfo.id)
        QrCodes.createBarcode(Resources.temp + "/trade-in-barcode.png", deviceImeiOrSerial ?: "-")

        // When the template is missing, no PDF is produced and nothing is logged, although the QR
        // and barcode images have already been written.
        if (templateFile.exists()) {
            var doc: Document? = null
            try {
                val pdfDoc = PdfDocument(PdfReader(templateFile), PdfWriter(file))
                val acroForm = PdfAcroForm.getAcroForm(pdfDoc, true)

                val gradeDesc = if (buybackInfo.gradingMode == TradeinGradingModes.ECO_MODE) {
                    // Eco mode prints "DANNI" for a damaged grade instead of its description; a
                    // null grading yields an empty grade in either mode.
                    if (buybackInfo.grading?.ordinal == TradeinGradingTypes.DAMAGED.ordinal) {
                        "DANNI"
                    } else {
                        buybackInfo.grading?.let { it.getDescription(buybackInfo.gradingMode) } ?: ""
                    }
                } else {
                    buybackInfo.grading?.let { it.getDescription(buybackInfo.gradingMode) } ?: ""
                }

                // The label follows the value actually printed: serial number when the IMEI is missing or "N/A"
                val idLabel = if (buybackInfo.basicInfo.imei.isNullOrBlank() || buybackInfo.basicInfo.imei == "N/A") "SN" else "IMEI"

                // Label fields (label text inside template)
                acroForm.getField("LBL_IMEI").setValue("$idLabel: $deviceImeiOrSerial")
                // The grading label and the grade value share one field, separated by two spaces,
                // and both are uppercased.
                acroForm.getField("LBL_GRADING").setValue(
                    "${MR.strings.diagnostic_testing_imei_grading.localized().uppercase()}:  " +
                    MR.strings.grade_arg.localized(args = *arrayOf(gradeDesc)).uppercase()
                )
                acroForm.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
                acroForm.getField("LBL_BUYBACK_ID").setValue("Trade-In ID:")
                acroForm.getField("LBL_DEVICE").setValue(MR.strings.checkins_table_column_device.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                acroForm.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                acroForm.getField("LBL_TOTAL_MEMORY").setValue(AR.strings.capacity.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })

                // Value fields
                acroForm.getField("buybackId").setValue("#BB-${buybackInfo.id.uppercase()}")
                // A null model name or brand is rendered as the text "null" by the string
                // template, for example "null/APPLE".
                acroForm.getField("device").setValue("${buybackInfo.basicInfo.modelName?.uppercase()}/${buybackInfo.basicInfo.brand?.uppercase()}")
                // Only these five English color names are translated; any other value is
                // uppercased as stored, and a null color shows "-".
                acroForm.getField("color").setValue(
                    when (buybackInfo.basicInfo.color) {
                        "Silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
                        "Blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
                        "Gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
                        "Black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
                        "White" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
                        else -> buybackInfo.basicInfo.color?.uppercase() ?: "-"
                    }
                )
                acroForm.getField("totalMemory").setValue("${buybackInfo.basicInfo.memory} GB")
                acroForm.getField("carrierlock").setValue(buybackInfo.carrierStatus.uppercase())
                acroForm.getField("financed").setValue(
                    if (buybackInfo.isFinanced == true) AR.strings.financed.localized().uppercase()
                    else AR.strings.not_financed.localized().uppercase()
                )

                // Created only after every form field is set, so the images are layered over the
                // filled template on the existing page rather than before the values exist.
                doc = Document(pdfDoc)

                // QR code image
                try {
                    val qrData = ImageDataFactory.create(Resources.temp + "/trade-in-label-qr.png")
                    if (qrData != null) {
                        val qrImg = Image(qrData)
                        qrImg.setWidth(35f)
                        qrImg.setHeight(35f)
                        // Positions and sizes are PDF points measured from the bottom-left corner
                        // of the page; the QR is drawn as a 35 by 35 point square.
                        qrImg.setFixedPosition(210f, 40f)
                        doc.add(qrImg)
                    }
                } catch (ex: Throwable) {
                    logger.w(ex) { null }
                }

                // Barcode image
                try {
                    val barcodeData = ImageDataFactory.create(Resources.temp + "/trade-in-barcode.png")
                    if (barcodeData != null) {
                        val barcodeImg = Image(barcodeData)
                        barcodeImg.setFixedPosition(12f, 60f)
                        doc.add(barcodeImg)
                    }
                } catch (ex: Throwable) {
                    logger.w(ex) { null }
                }

                // Closing the Document also closes the PdfDocument, which writes the filled
                // template to the target file.
                doc.close()
                logger.d { "Trade-In Label Created" }
            } catch (ex: Throwable) {
                // Closing after a failure flushes whatever was already written; if the failure
                // came before the Document was created, the PdfDocument is left unclosed.
                doc?.close()
                logger.w(ex) { "Error Creating Trade-In Label" }
            }
        }
    }
}
