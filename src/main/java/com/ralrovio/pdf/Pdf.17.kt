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
import com.itextpdf.io.image.ImageData
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import java.io.File

object Pdf {
    private val logger = Logger("Pdf")

    fun createBuybackLabel19mm(buybackInfo: PrintBuybackModel, printer: Printer) {
        val printFile = File(Resources.temp + "/Trade-In-Label-" + buybackInfo.id + ".pdf")
        val pdfPath = File(Resources.path.trim() + "/assets/Trade-In-Label-19mm.pdf")
        var document: Document? = null
        var pdf: PdfDocument?
        QrCodes.createLabelQR(Resources.temp + "/trade-in-label-qr.png", buybackInfo.id)
        // Without the template file nothing is written and nothing is logged.
        if (pdfPath.exists()) {
            try {
                val reader = PdfReader(pdfPath)
                val writer = PdfWriter(printFile)
                pdf = PdfDocument(reader, writer)
                val form = PdfAcroForm.getAcroForm(pdf, true)
                form.getField("LBL_POWERED_BY").value = MR.strings.checkin_label_powered_by_adcentral.localized()
                form.getField("LBL_BUYBACK_ID").value = "Trade-In ID:"
                form.getField("LBL_DEVICE").value =
                    MR.strings.checkins_table_column_device.localized()
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + ":"
                form.getField("LBL_GRADING").value =
                    MR.strings.diagnostic_testing_imei_grading.localized()
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + ":"
                // The label says IMEI whenever an IMEI value exists, even an empty one, else SN.
                val serial = if (buybackInfo.basicInfo.imei != null) "IMEI" else "SN"
                form.getField("LBL_IMEI").value = serial

                // The id is upper-cased and prefixed, e.g. id "a1b2" prints as "#BB-A1B2".
                form.getField("buybackId").value = "#BB-" + buybackInfo.id.uppercase()
                form.getField("device").value =
                    (buybackInfo.basicInfo.modelName?.uppercase())
                        .toString() + " / " + buybackInfo.basicInfo.brand?.uppercase()

                val grading = buybackInfo.grading
                val gradingString =
                    if (buybackInfo.gradingMode == TradeinGradingModes.ECO_MODE) {
                        when (grading) {
                            TradeinGradingTypes.NOT_WORKING -> "DANNI"
                            else -> grading?.getDescription(buybackInfo.gradingMode) ?: ""
                        }
                    } else {
                        grading?.getDescription(buybackInfo.gradingMode) ?: ""
                    }
                form.getField("grading").value =
                    MR.strings.grade_arg.localized(args = arrayOf(gradingString)).uppercase()
                // An empty IMEI prints "-"; a null IMEI is passed through as null.
                form.getField("imei").value = buybackInfo.basicInfo.imei?.ifEmpty { "-" }
                form.getField("carrierlock").value = buybackInfo.carrierStatus.uppercase()
                form.getField("financed").value =
                    if (buybackInfo.isFinanced == true) {
                        AR.strings.financed.localized().uppercase()
                    } else {
                        AR.strings.not_financed.localized().uppercase()
                    }
                document = Document(pdf)

                // A failure loading or placing the QR image is only logged, so the label is still
                // written without it.
                try {
                    val imgData: ImageData? =
                        ImageDataFactory.create(Resources.temp + "/trade-in-label-qr.png")
                    if (imgData != null) {
                        val image = Image(imgData)
                        image.setWidth(35f)
                        image.setHeight(35f)
                        // Fixed position in PDF points from the lower-left corner of the page, so
                        // the 35x35 QR sits near the bottom edge of the 19mm template.
                        image.setFixedPosition(135f, 1f)
                        document.add(image)
                    }
                } catch (e: Throwable) {
                    logger.w(e)
                }
                document.close()
                logger.d("Trade-In Label Created")
            } catch (e: Throwable) {
                // The outer catch closes the document only if it was created; a failure before
                // that leaves the reader and writer unclosed.
                document?.close()
                logger.w(e, "Error Creating Trade-In Label")
            }
        }
    }
}
