package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.presentation.device.AutomaticTestLabelPresentation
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
import java.util.Locale

/**
 * PDF Creation
 */
object Pdf {
    private val logger = Logger()

    /**
     * The template is looked for under Resources.path/assets. If it is missing, nothing is written
     * and the result depends only on whether an older file already exists.
     */
    fun createAutomaticTestLabelPDF(testReport: AutomaticTestLabelPresentation): Int {
        val dest = Resources.temp + "/" + "Label" + "-" + testReport.id + ".pdf"
        val file = File(dest)
        val path: String = Resources.path.trim()
        val template = File("$path/assets/Checkin-Label-Template.pdf")

        if (template.exists()) {
            try {
                // Opening the template through a reader and a writer copies it into the output
                // file, so the fields filled below are saved there and the template file is left
                // unchanged.
                val pdfDoc = PdfDocument(PdfReader(template), PdfWriter(file))
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                val repairs = processRepairsForLabels(testReport.repairs)
                // A blank IMEI or the literal "N/A" falls back to the serial number, so devices
                // without an IMEI still print an identifier.
                val deviceImeiOrSerial =
                    if (testReport.basicInfo.imei.isBlank() || testReport.basicInfo.imei == "N/A") {
                        testReport.basicInfo.serialNumber.uppercase()
                    } else {
                        testReport.basicInfo.imei.uppercase()
                    }

                if (testReport.issues.contains("- FACE ID"))
                    form.getField("FACEID").setValue("Face ID Issue Detected")

                form.getField("CREATED").setValue(testReport.date)
                form.getField("CUSTOMER").setValue(testReport.customer.name.uppercase())
                form.getField("PHONENUMBER").setValue(testReport.customer.phoneNumber)
                form.getField("DEVICE").setValue("${testReport.basicInfo.modelName.uppercase()} / ${testReport.basicInfo.brand.uppercase()}")
                form.getField("PASSWORD").setValue(testReport.password)
                form.getField("COLOR").setValue(testReport.basicInfo.color.uppercase())
                form.getField("CHECKIN").setValue(testReport.id.uppercase())
                form.getField("IMEI").setValue(deviceImeiOrSerial)
                form.getField("BATTERY").setValue("${testReport.batteryHealth}%")
                testReport.assetLocation.uppercase().apply {
                    form.getField("LOCATION").setValue(this.ifEmpty { "-" })
                }

                if (testReport.contact.name.isNotEmpty() && testReport.contact.phoneNumber.isNotEmpty()) {
                    val phoneNumber = formatPhoneNumber(
                        testReport.contact.phoneCode, testReport.contact.phoneNumber, false
                    )
                    // Contact names longer than 12 characters are cut to 12 and get "..."
                    // appended. A 20 character name prints its first 12 uppercased characters,
                    // then "...", then the phone number on the next line.
                    val max = 12
                    val size = if (testReport.contact.name.length > max) {
                        max
                    } else {
                        testReport.contact.name.length
                    }

                    if (testReport.contact.name.length > max) {
                        form.getField("CONTACT").setValue(
                            testReport.contact.name.uppercase().replace("\n", "")
                                .substring(startIndex = 0, endIndex = size) + "...\n" + "$phoneNumber\n"
                        )
                    } else {
                        form.getField("CONTACT").setValue(
                            testReport.contact.name.uppercase().replace("\n", "")
                                .substring(startIndex = 0, endIndex = size) + "\n" + "$phoneNumber\n"
                        )
                    }
                } else {
                    form.getField("CONTACT").setValue("NO CONTACT\nPERSON ADDED")
                }

                if (repairs.isEmpty()) {
                    form.getField("ISSUES").setValue("NO ITEMS OR REPAIRS REGISTERED.")
                } else {
                    form.getField("ISSUES").setValue(repairs.joinToString("\n"))

                    // The "+N more" line is filled only when the count is positive, so a field
                    // with no overflow keeps the template's own value.
                    val itemsLeft = calculateNumberOfItemsLeft(repairs)

                    if (itemsLeft > 0) {
                        form.getField("ITEMS").setValue("+$itemsLeft more items/repairs...")
                    }
                }

                val document = Document(pdfDoc)

                // The QR and barcode images each have their own catch. A missing or unreadable
                // image is only logged, and the label is still saved without it.
                try {
                    val pdfImg = ImageDataFactory.create(testReport.qrCode)
                    val qr = pdfImg?.let { Image(it) }
                    qr?.setWidth(35f)?.setHeight(35f)
                    qr?.setFixedPosition(224f, 133f)
                    if (qr != null) document.add(qr)
                } catch (t: Throwable) {
                    logger.w(throwable = t)
                }

                try {
                    val pdfBarCodeImg = ImageDataFactory.create(testReport.barCode)
                    val barCode = pdfBarCodeImg?.let { Image(it) }
                    barCode?.setFixedPosition(13f, 145f)
                    if (barCode != null) document.add(barCode)
                } catch (t: Throwable) {
                    logger.w(throwable = t)
                }

                // Closing the layout document also closes the PDF document, which writes the
                // filled form to the destination file. If an exception happens before this point,
                // the output is never closed.
                document.close()

                logger.d(message = "Checkins Automatic Label Created")
            } catch (t: Throwable) {
                logger.w(throwable = t, message = "Error Creating Checkins Automatic Label")
            }
        }

        // Returns 1 only when the output file exists, not when filling it succeeded. A label file
        // left in temp by an earlier run for the same id still gives 1 when this run fails.
        return when (file.exists()) {
            true -> 1
            false -> 0
        }
    }

    fun createCheckInLabel19mm(testReport: PrintInfoModel, printer: Printer) {
        val dest = Resources.temp + "/" + "Label" + "-" + testReport.id + ".pdf"
        val file = File(dest)
        val path: String = Resources.path.trim()

        // When includePassword is null it counts as false and picks the template without a
        // password field. The password label and value below are filled only when it is explicitly
        // true.
        val template = if (printer.includePassword != true) {
            File("$path/assets/CheckIn-Label-19mm.pdf")
        } else {
            File("$path/assets/CheckIn-Label-19mm-with-password.pdf")
        }

        var document: Document? = null
        var filePath = "${Resources.temp}/label-qr.png"

        // The QR image is written to one shared path in temp before the template is checked. Each
        // call overwrites the image left by the one before.
        QrCodes.createLabelQR(filePath, testReport.id)

        if (template.exists()) {
            try {
                val pdfDoc = PdfDocument(PdfReader(template), PdfWriter(file))
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                form.getField("LBL_POWERED_BY")
                    .setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
                form.getField("LBL_CHECKIN_ID").setValue("Check-in ID:")
                form.getField("LBL_DEVICE").setValue(MR.strings.checkins_table_column_device.localized())
                form.getField("LBL_CUSTOMER")
                    .setValue(MR.strings.checkins_table_column_customer.localized())
                form.getField("LBL_LOCATION")
                    .setValue(MR.strings.checkins_table_column_location.localized())

                if (printer.includePassword == true) {
                    form.getField("LBL_PASSWORD")
                        .setValue(MR.strings.base_user_password.localized().replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        })
                }

                form.getField("checkInId").setValue(testReport.id.uppercase())
                form.getField("deviceName")
                    .setValue("${testReport.basicInfo?.modelName?.uppercase()} / ${testReport.basicInfo?.brand?.uppercase()}")
                form.getField("customerName").setValue(
                    if ((testReport.customer?.name?.length ?: 0) > 40) {
                        "${testReport.customer?.name?.uppercase()?.substring(0, 37)}..."
                    } else testReport.customer?.name?.uppercase() ?: "-"
                )
                form.getField("assetLocation")
                    .setValue(testReport.assetLocation.uppercase().ifEmpty { "-" })
                if (printer.includePassword == true) {
                    form.getField("password").setValue(testReport.password)
                }

                document = Document(pdfDoc)

                try {
                    val pdfImg = ImageDataFactory.create(filePath)
                    val qr = pdfImg?.let { Image(it) }
                    qr?.setWidth(35f)?.setHeight(35f)
                    qr?.setFixedPosition(135f, 1f)
                    if (qr != null) document.add(qr)
                } catch (t: Throwable) {
                    logger.w(throwable = t)
                }

                document.close()

                logger.d(message = "Checkins Automatic Label Created")
            } catch (t: Throwable) {
                // Document is still null if the failure happened before it was created, and in
                // that case nothing is closed here.
                document?.close()

                logger.w(
                    throwable = t, message = "Error Creating Checkins Automatic Label"
                )
            }
        }
    }

}
