package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.presentation.device.DiagnosticLabelPresentation
import com.ralrovio.logger.Logger
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import java.io.File

object Pdf {

    fun createDiagnosticLabelPDF59mm(
        resourcesPath: String,
        path: String,
        testReport: DiagnosticLabelPresentation
    ): Int {
        //Declare File Objects (Path)
        val file = File(path)
        val processedPath = resourcesPath.trim()
        val templatePath = "$processedPath/assets/Diagnostic-Label-59mm.pdf"
        val template = File(templatePath)

        // Without the template nothing is written, and the result depends only on whether a file
        // already exists at path.
        if (template.exists()) {
            try {
                //Read PDF File Template, set path
                val pdf = PdfReader(template)
                //Create PDF Document, to write into
                val pdfWriter = PdfWriter(file)
                //PDF document to be filled
                val pdfDocument = PdfDocument(pdf, pdfWriter)
                //Form prefilled in the pdf, to set values
                val form: PdfAcroForm = PdfAcroForm.getAcroForm(pdfDocument, true)

                // Each issue goes on its own line. An empty issue list yields an empty string,
                // which selects the "no issues" text below.
                val formattedIssues = testReport.issues.joinToString("\n") { it.formatIssueLine() }

                //Sets the text of the form fields
                form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
                form.getField("LBL_NUMBER").setValue(MR.strings.diagnostic_batch_form_po_number.localized())
                form.getField("LBL_DEVICE_BRAND").setValue(MR.strings.checkin_label_device_brand.localized())
                form.getField("LBL_VENDOR").setValue(AR.strings.vendor.localized())
                form.getField("LBL_CAPACITY").setValue(AR.strings.capacity.localized())
                form.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized())
                form.getField("LBL_PASSED_TESTS").setValue(AR.strings.passed_tests.localized())
                form.getField("LBL_IMEI").setValue("IMEI")
                form.getField("LBL_NOTES").setValue(MR.strings.diagnostic_testing_info_notes.localized())
                form.getField("LBL_ISSUES").setValue(MR.strings.diagnostic_testing_imei_issues.localized())
                form.getField("LBL_BATCH_ID").setValue(MR.strings.diagnostic_testing_batch_id.localized())

                form.getField("number").setValue(testReport.poNumber)
                // With an empty vendor name, the vendor field keeps whatever the template holds.
                if (testReport.vendorName.isNotEmpty()){
                    form.getField("vendor").setValue(testReport.vendorName.uppercase())
                }
                form.getField("createdOn").setValue(testReport.date)

                // The IMEI is preferred, but a blank value or the literal "N/A" falls back to the
                // serial number.
                val deviceImeiOrSerial = if(testReport.basicInfo.imei.isNotBlank() && testReport.basicInfo.imei != "N/A"){
                    testReport.basicInfo.imei.uppercase()
                }
                else testReport.basicInfo.serialNumber.uppercase()
                form.getField("device").setValue("${testReport.basicInfo.modelName.uppercase()} / ${testReport.basicInfo.brand.uppercase()}")
                form.getField("color").setValue(
                    when (testReport.basicInfo.color.lowercase()){
                        "silver" -> {
                            MR.strings.checkins_device_manual_color_silver.localized().uppercase()
                        }
                        "blue" -> {
                            MR.strings.checkins_device_manual_color_blue.localized().uppercase()
                        }
                        "gold" -> {
                            MR.strings.checkins_device_manual_color_gold.localized().uppercase()
                        }
                        "black" -> {
                            MR.strings.checkins_device_manual_color_black.localized().uppercase()
                        }
                        "white" -> {
                            MR.strings.checkins_device_manual_color_white.localized().uppercase()
                        }
                        else -> {
                            testReport.basicInfo.color.uppercase()
                        }
                    }
                )
                form.getField("batchId").setValue(testReport.id.uppercase())
                form.getField("imei").setValue(deviceImeiOrSerial)

                if (formattedIssues.isEmpty()) {
                    form.getField("issues").setValue(MR.strings.diagnostic_label_no_issues_registered.localized())
                }else{
                    form.getField("issues").setValue(formattedIssues)

                    val maxItemsDisplay = 6
                    // Only six issues fit on the label. With 9 issues, leftItems is 3 and ITEMS
                    // shows "+3" followed by the localized suffix. It stays unset for six or
                    // fewer.
                    val leftItems = (testReport.issues.size - maxItemsDisplay)
                    if (testReport.issues.size > maxItemsDisplay){
                        form.getField("ITEMS").setValue("+$leftItems " + AR.strings.more_issues_repairs.localized())
                    }

                }
                form.getField("notes").setValue(testReport.notes.uppercase())

                //Additional Info
                form.getField("capacity").setValue(testReport.basicInfo.totalMemory.uppercase())
                form.getField("health").setValue(testReport.batteryInfo.batteryHealth?.uppercase().toString())
                form.getField("passedTests").setValue("${testReport.totalTests - testReport.issues.size} / ${testReport.totalTests}")
                form.getField("cycles").setValue(testReport.batteryInfo.chargeTimes?.uppercase().toString())

                //Declare for future adding components
                val document = Document(pdfDocument)

                //Add QR Image
                try {
                    //QR Code image
                    val imageFile = testReport.qrCode
                    val qrImageData = ImageDataFactory.create(imageFile)
                    if (qrImageData != null) {
                        val image = Image(qrImageData)
                        image.setWidth(35f)
                        image.setHeight(35f)
                        // Coordinates are in PDF points from the bottom-left corner of the page.
                        // The QR code is drawn as a 35 by 35 point square.
                        image.setFixedPosition(220f, 132f)
                        document.add(image)
                    }
                }catch (e: Throwable){
                    logger.w(e)
                }

                //Add Barcode Image
                try {
                    //Bar Code image
                    val imageFile = testReport.barCode
                    val qrImageData = ImageDataFactory.create(imageFile)
                    if (qrImageData != null) {
                        val image = Image(qrImageData)
                        // No size is set here, so the barcode keeps the dimensions from its image
                        // data.
                        image.setFixedPosition(15f, 149f)
                        document.add(image)
                    }
                }catch (e: Throwable){
                    logger.w(e)
                }

                // Closing the Document also closes the underlying PdfDocument, which flushes the
                // filled form and images to the output file.
                document.close()

                logger.d{"Diagnostics Automatic Label Created"}
            } catch (e: Throwable){
                logger.w(e){"Error Creating Diagnostics Automatic Label"}
            }
        }
        // Returns 1 when the output file exists after the attempt and 0 otherwise. Errors are
        // logged, never thrown, so this flag is the caller's only signal.
        return if (file.exists()) 1 else 0
    }
}
