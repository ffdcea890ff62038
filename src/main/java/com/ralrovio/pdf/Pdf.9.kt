package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.PrintInfoModel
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

object Pdf {

    /**
     * An anonymous object gives a class name derived from Pdf for the logger tag.
     */
    private val logger = Logger(object {}.javaClass.name)

    fun createCheckInLabel29mm(
        testReport: PrintInfoModel,
        printer: Printer
    ) {
        val reportFile = File(Resources.temp + "/Label-" + testReport.id + ".pdf")
        // The template with a password field is used only when includePassword is exactly true;
        // null counts as false, and the same check guards the password fields below.
        val pdfTemplate = if (printer.includePassword == true) {
            File(Resources.path.trim() + "/assets/CheckIn-Label-29mm-with-password.pdf")
        } else File(Resources.path.trim() + "/assets/CheckIn-Label-29mm.pdf")

        val isImeiDevice = testReport.basicInfo?.imei?.isNotBlank() == true
        val isCellularDevice = isImeiDevice && testReport.basicInfo?.imei != "N/A"

        // the IMEI is shown unless it is blank or "N/A", otherwise the serial number
        val deviceIdentifier = if (isCellularDevice) {
            testReport.basicInfo?.imei?.uppercase()
        } else testReport.basicInfo?.serialNumber?.uppercase()
        // The QR and barcode images go to fixed file names in the temp folder, so each call
        // overwrites the previous label's images before they are read back below.
        QrCodes.createLabelQR(
            Resources.temp + "/label-qr.png",
            testReport.id
        )

        QrCodes.createBarcode(
            Resources.temp + "/barcode.png",
            deviceIdentifier ?: "-"
        )

        var document: Document? = null
        // When the template file is missing, no label PDF is written and nothing is logged; the QR
        // and barcode images above are still created.
        if (pdfTemplate.exists()) {
            try {
                val pdf = PdfDocument(
                    PdfReader(pdfTemplate),
                    PdfWriter(reportFile)
                )

                val form = PdfAcroForm.getAcroForm(pdf, true)

                // Only a null IMEI gets the serial-number caption; a blank or "N/A" IMEI still
                // shows "IMEI" here although the value printed below is then the serial number.
                val imeiOrSerialLabel = if (testReport.basicInfo?.imei == null) {
                    MR.strings.checkins_table_column_sn.localized()
                } else "IMEI"

                form.getField("LBL_IMEI").setValue(imeiOrSerialLabel)

                form.getField("LBL_CUSTOMER").setValue(MR.strings.checkins_table_column_customer.localized())
                form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())

                form.getField("LBL_CHECKIN_ID").setValue("Check-in ID:")

                form.getField("LBL_DEVICE_BRAND").setValue(MR.strings.checkin_label_device_brand.localized())
                form.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized())

                val locationLabel = MR.strings.checkins_table_column_location.localized()
                form.getField("LBL_LOCATION").setValue(locationLabel)

                if (printer.includePassword == true) {
                    form.getField("LBL_PASSWORD").setValue(
                        MR.strings.base_user_password.localized().replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    )
                }

                form.getField("checkInId").setValue(testReport.id.uppercase())
                form.getField("deviceId").setValue(deviceIdentifier ?: "-")
                form.getField("deviceModel").setValue("${testReport.basicInfo?.modelName?.uppercase()} / ${testReport.basicInfo?.brand?.uppercase()}")

                // Names longer than 35 characters are cut to their first 32 and given "...", so a
                // 40-character name prints as 35 characters.
                val customerName =  if (
                    ((testReport.customer?.name?.length ?: 0) > 35)
                ) "${testReport.customer?.name?.uppercase()?.substring(0,32)}..." else {
                    testReport.customer?.name?.uppercase() ?: "-"
                }

                form.getField("customerName").setValue(customerName)

                val sanitizedLocation = testReport.assetLocation.uppercase()
                form.getField("assetLocation").setValue(if (sanitizedLocation.isNotEmpty()) sanitizedLocation else "-")

                // Only these five English colour names are localised; any other value is printed
                // uppercased as given, and a missing colour prints "-".
                form.getField("deviceColor").setValue(when(testReport.basicInfo?.color) {
                    "Black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
                    "White" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
                    "Blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
                    "Gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
                    "Silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
                    else -> testReport.basicInfo?.color?.uppercase() ?: "-"
                })

                form.getField("battery").setValue(if (
                    testReport.batteryHealth.isNotBlank()
                ) {
                    // Android reports battery health as a word that is translated when it is GOOD,
                    // BAD or MEDIUM; other platforms report a number, which gets a "%" sign, so
                    // "87" prints as "87%".
                    if (testReport.isAndroid()) {
                        when(testReport.batteryHealth.uppercase()) {
                            "GOOD" -> MR.strings.good_.localized()
                            "BAD" -> MR.strings.bad_.localized()
                            "MEDIUM" -> MR.strings.medium_.localized()
                            else -> "${testReport.batteryHealth}"
                        }.uppercase()
                    } else "${testReport.batteryHealth.uppercase()}%"
                } else "-")

                if (printer.includePassword == true) {
                    form.getField("password").setValue(testReport.password)
                }

                document = Document(pdf)

                // Each image is added in its own try, so a failure to load one image is logged and
                // the label is still written without it.
                try {
                    val qrFile = Resources.temp + "/label-qr.png"
                    ImageDataFactory.create(qrFile)?.let {
                        val imageQR = Image(it)

                        imageQR.setWidth(35f)
                        imageQR.setHeight(35f)
                        // Fixed coordinates are in PDF points measured from the bottom-left corner
                        // of the page, placing the 35x35 QR code at the right-hand side of the
                        // label.
                        imageQR.setFixedPosition(210f, 40f)
                        document.add(imageQR)
                    }
                } catch (throwable: Throwable) { logger.w(throwable) }

                try {
                    val barcodeFile = Resources.temp + "/barcode.png"
                    ImageDataFactory.create(barcodeFile)?.let {
                        val barcode = Image(it)

                        barcode.setFixedPosition(12f, 60f)
                        document.add(barcode)
                    }
                } catch (throwable: Throwable) { logger.w(throwable) }

                document.close()
                logger.d(null, "Checkins Automatic Label Created")
            } catch (throwable: Throwable) {
                // Closing the document also writes out the PDF; when the failure happens before
                // the Document exists, document is null and the PdfDocument is not closed here.
                document?.close()
                logger.w(throwable, "Error Creating Checkins Automatic Label")
            }
        }
    }
}
