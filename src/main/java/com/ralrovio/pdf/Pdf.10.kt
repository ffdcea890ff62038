package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.formatPhoneNumber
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
import java.util.Locale

object Pdf {
    private val logger = Logger<Pdf>()

    /**
     * Generates the 59mm check-in label: fills the label's PDF form fields
     * and adds the QR code and barcode images.
     */
    fun createCheckInLabel59mm(testReport: PrintInfoModel, printer: Printer) {
        val pdf = "${Resources.temp}/Label-${testReport.id}.pdf"
        val file = File(pdf)
        var doc: Document? = null
        val path = Resources.path.trim()
        val imeiExist = !testReport.basicInfo?.imei.isNullOrBlank()
        // The literal "N/A" counts as no IMEI, so the serial number is used; if both are null the
        // barcode encodes "-" and the IMEI field is left empty.
        val imei = if (imeiExist && testReport.basicInfo?.imei != "N/A") {
            testReport.basicInfo?.imei?.uppercase()
        } else {
            testReport.basicInfo?.serialNumber?.uppercase()
        }

        val cheklist = if(printer.includePassword != true){
            File("$path/assets/CheckIn-Label-59mm.pdf")
        }else File("$path/assets/CheckIn-Label-59mm-with-password.pdf")

        // The QR and barcode images are written to fixed temp paths before the form is opened;
        // they are read back from these same paths further down, so both names have to stay in
        // step.
        QrCodes.createLabelQR(Resources.temp + "/label-qr.png", testReport.id)
        QrCodes.createBarcode(Resources.temp + "/barcode.png", imei ?: "-")
        val repairs = processRepairsForLabels(testReport.repairs.map { r -> r.description })

        // With no template on disk nothing is written and no error is logged; the temp images have
        // still been created.
        if (cheklist.exists()) {
            try {
                PdfDocument(PdfReader(cheklist), PdfWriter(file)).let { pdfDoc ->
                    val formPdf = PdfAcroForm.getAcroForm(pdfDoc, true)
                    val locale = Locale.forLanguageTag(testReport.store.language)

                    // Only a null IMEI switches the caption to the serial-number heading, so a
                    // blank or "N/A" IMEI still gets the "IMEI" caption even when the value shown
                    // is the serial number.
                    val IMEI = if (testReport.basicInfo?.imei != null) "IMEI" else MR.strings.checkins_table_column_sn.localized()
                    formPdf.getField("LBL_IMEI").setValue(IMEI)
                    formPdf.getField("LBL_CREATED_ON").setValue(MR.strings.checkins_table_column_created.localized())
                    formPdf.getField("LBL_CUSTOMER").setValue(MR.strings.checkins_table_column_customer.localized())
                    // Each whitespace-separated word is title-cased with the store's locale, and
                    // runs of whitespace collapse to single spaces.
                    formPdf.getField("LBL_CONTACT_PERSON").setValue(MR.strings.base_customer_contact_person.localized().trim().split(Regex("\\s+")).joinToString(" ") { word -> word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() } })
                    formPdf.getField("LBL_DEVICE_ITEMS").setValue(MR.strings.checkin_label_device_items_repairs.localized())
                    formPdf.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
                    formPdf.getField("LBL_CHECKIN").setValue("Check-in #")
                    formPdf.getField("LBL_DEVICE_BRAND").setValue(MR.strings.checkin_label_device_brand.localized())
                    formPdf.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized())
                    formPdf.getField("LBL_LOCATION").setValue(MR.strings.checkins_table_column_location.localized())
                    if(printer.includePassword == true){
                        formPdf.getField("LBL_PASSWORD").setValue(MR.strings.base_user_password.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                    }
                    // The Face ID notice only appears when the issues contain this exact text,
                    // including the leading "- ".
                    if (testReport.issues.contains("- FACE ID")) {
                        formPdf.getField("FACEID").setValue(MR.strings.checkin_label_face_id_issue_detected.localized())
                    }

                    formPdf.getField("CREATED").setValue(testReport.date)

                    // A name longer than 57 characters is cut to its first 54 and given "...", so
                    // the label shows at most 57 characters; 57 or fewer are shown whole.
                    val CUST = if ((testReport.customer?.name?.length ?: 0) > 57) {
                        "${testReport.customer?.name?.uppercase()?.substring(0, 54)}..."
                    } else {
                        testReport.customer?.name?.uppercase() ?: "-"
                    }

                    formPdf.getField("CUSTOMER").setValue(CUST)

                    val formatedPhone = formatPhoneNumber(testReport.customer?.phoneCode ?: "", testReport.customer?.phoneNumber ?: "", insert = false)

                    formPdf.getField("PHONENUMBER").setValue(formatedPhone)
                    formPdf.getField("DEVICE").setValue("${testReport.basicInfo?.modelName?.uppercase()} / ${testReport.basicInfo?.brand?.uppercase()}")

                    if (printer.includePassword == true) {
                        formPdf.getField("PASSWORD").setValue(testReport.password)
                    }
                    val color = when (testReport.basicInfo?.color) {
                        "Silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
                        "Blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
                        "Gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
                        "Black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
                        "White" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
                        else -> testReport.basicInfo?.color?.uppercase() ?: "-"
                    }
                    formPdf.getField("COLOR").setValue(color)

                    formPdf.getField("CHECKIN").setValue(testReport.id.uppercase())
                    formPdf.getField("IMEI").setValue(imei ?: "")

                    formPdf.getField("BATTERY")
                        .setValue(
                            if (testReport.batteryHealth.isNotBlank()) {
                                // Android reports battery health as a grade, which is translated;
                                // other platforms report a number, shown with a "%" suffix.
                                if (testReport.isAndroid()) {
                                    when (testReport.batteryHealth.uppercase()) {
                                        "MEDIUM" -> MR.strings.medium_.localized()
                                        "BAD" -> MR.strings.bad_.localized()
                                        "GOOD" -> MR.strings.good_.localized()
                                        else -> testReport.batteryHealth
                                    }.uppercase()
                                } else {
                                    "${testReport.batteryHealth.uppercase()}%"
                                }
                            } else "-"
                        )

                    formPdf.getField("LOCATION")
                        .setValue(testReport.assetLocation.uppercase().ifEmpty { "-" })

                    if (testReport.contact?.name?.isNotEmpty() == true && testReport.contact?.phoneNumber?.isNotEmpty() == true) {
                        val formattedPhone = formatPhoneNumber(testReport.contact?.phoneCode ?: "", testReport.contact?.phoneNumber ?: "", insert = false)
                        // Longest contact name shown before it gets cut off with "..."
                        val length = 12
                        // Example: a 15-character name overflows and shows its first 12 characters
                        // plus "..."; a 12-character name shows whole with no ellipsis.
                        val nameOverflow = (testReport.contact?.name?.length ?: 0) > length
                        val endIndex = if (nameOverflow) length else testReport.contact?.name?.length ?: 0
                        if (nameOverflow) {
                            // substring runs after the newline removal, so a name of 13 characters
                            // that has embedded newlines can end up shorter than 12 and throw; any
                            // exception here is caught by the outer catch and the label is not
                            // finished.
                            formPdf.getField("CONTACT").setValue("${testReport.contact?.name?.uppercase()?.replace("\n","")?.substring(0, endIndex)}...\n$formattedPhone\n")
                        } else {
                            formPdf.getField("CONTACT").setValue("${testReport.contact?.name?.uppercase()?.replace("\n","")?.substring(0, endIndex)}\n$formattedPhone\n")
                        }

                    } else {
                        formPdf.getField("CONTACT").setValue(MR.strings.checkin_pdf_no_contact_person_added.localized())
                    }

                    if (repairs.isEmpty()) {
                        formPdf.getField("ISSUES").setValue(MR.strings.checkin_label_no_items_registered.localized())
                    } else {
                        formPdf.getField("ISSUES").setValue(repairs.joinToString("\n"))
                        val itemsLeft = calculateNumberOfItemsLeft(repairs)
                        // The extra-items line is only set when repairs remain that the label
                        // cannot show; otherwise the field keeps its template value.
                        if (itemsLeft > 0) {
                            formPdf.getField("ITEMS").setValue(MR.strings.checkin_label_more_items.localized(locale, itemsLeft))
                        }
                    }

                    // The layout Document is created after all form fields are set, so the images
                    // are drawn on top of the filled form.
                    val document = Document(pdfDoc)
                    doc = document

                    // Each image is added in its own try so that a missing or unreadable file only
                    // drops that image and the rest of the label is still saved.
                    try {
                        val qr = Resources.temp + "/label-qr.png"
                        val data = ImageDataFactory.create(qr)

                        data?.let {
                            val cellQR = Image(data)
                            cellQR.setWidth(35f)
                            cellQR.setHeight(35f)
                            // Fixed page coordinates in PDF points that match the QR slot in the
                            // 59mm template.
                            cellQR.setFixedPosition(224f, 133f)
                            document.add(cellQR)
                        }
                    } catch (error: Throwable) {
                        logger.w(error)
                    }

                    try {
                        val barcode = Resources.temp + "/barcode.png"
                        val barcodeData = ImageDataFactory.create(barcode)

                        barcodeData?.let {
                            val cellBarcode = Image(barcodeData)
                            cellBarcode.setFixedPosition(13f, 145f)
                            document.add(cellBarcode)
                        }
                    } catch (error: Throwable) {
                        logger.w(error)
                    }

                    // Closing the Document also closes pdfDoc, which writes the output file.
                    document.close()
                    logger.d("Checkins Automatic Label Created")
                }
            } catch (err: Throwable) {
                // doc is set only once layout has started; if the failure happened earlier, pdfDoc
                // is left unclosed and the output file may be incomplete.
                doc?.close()
                logger.w(err, "Error Creating Checkins Automatic Label")
            }
        }
    }
}
