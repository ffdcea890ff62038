package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.presentation.device.DiagnosticReportPresentation
import com.ralrovio.logger.Logger
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.forms.PdfPageFormCopier
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import java.io.File
import java.util.Locale

object Pdf {

    private val logger: Logger = Logger("PDF")

    // Builds the diagnostic report PDF from a template, filling the form fields of the first page
    // and of any additional pages, then merges the pages. Returns 1 if the output file exists.
    fun createDiagnosticReportPDF(
        resourcesPath: String,
        path: String,
        testReport: DiagnosticReportPresentation
    ): Int {
        val resourcesPathTrimmed = resourcesPath.trim()
        val file = File(path)
        val fileTemplate = File("$resourcesPathTrimmed/assets/Diagnostic-Report-Template.pdf")
        val fileAdditionalTemplate =
            File("$resourcesPathTrimmed/assets/Diagnostic-Report-Additional-Template.pdf")
        val numberPages = calculateNumberOfPages(testReport.devices.size)
        if (fileTemplate.exists()) {
            try {
                // Temporary files are named by replacing ".pdf" in the output path. For "r.pdf",
                // page one goes to "r-1.pdf". Every occurrence of ".pdf" in the path is replaced,
                // not only the extension.
                val pdfOut = path.replace(".pdf", "-1.pdf")
                val fileAux = File(pdfOut)
                val document = PdfDocument(PdfReader(fileTemplate), PdfWriter(fileAux))
                // Passing true creates the AcroForm if the template has none. A field name missing
                // from the template still makes getField return null, and the outer catch turns
                // that into no output.
                val form = PdfAcroForm.getAcroForm(document, true)

                val amounts = ArrayList<String>()
                val devices = ArrayList<String>()
                // Only indices 0 through 16 are kept, so the first page lists at most 17 devices.
                // Later devices appear only on the additional pages.
                testReport.devices.forEachIndexed { index, equipment ->
                    if (index <= 16) {
                        amounts.add(equipment.amount.toString())
                        devices.add("${equipment.brand} - ${equipment.model}")
                    }
                }
                val amountsGrading = ArrayList<String>()
                val gradeModes = ArrayList<String>()
                testReport.grades.forEachIndexed { index, gradeMode ->
                    if (index <= 16) {
                        gradeModes.add(gradeMode.groupValue)
                        // This counts the line breaks in the group label. A label "A\nB\nC" gives
                        // 3 - 1 = 2.
                        val size = gradeMode.groupValue.split("\n").size - 1
                        var amountGrade = gradeMode.amount.toString()
                        // The amount is padded with one newline per extra label line, so the next
                        // amount lines up with the next group in the parallel GRADING field. For
                        // "A\nB" with amount 3, the value becomes "3\n".
                        repeat(size) { amountGrade += "\n" }
                        amountsGrading.add(amountGrade)
                    }
                }

                val numberOfDevices = MR.strings.checkins_analytics_number_devices.localized()
                val brandDevice = "${MR.strings.checkins_device_manual_brand.localized()
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}/${
                    MR.strings.checkins_device_manual_device_model.localized()
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                }"
                val automaticText = MR.strings.diagnostic_testing_automatic.localized()
                val manualText = MR.strings.diagnostic_testing_manual.localized()
                val titleAutomaticManual = "$automaticText/$manualText"
                val issuesText = MR.strings.diagnostic_testing_issues.localized()
                val noIssuesText = MR.strings.diagnostic_testing_no_issues.localized()
                val titleIssuesNoIssues = "$issuesText/$noIssuesText"

                form.getField("LBL_PO_NUMBER")
                    .setValue("${MR.strings.diagnostic_table_column_po_number.localized()
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}: ${testReport.poNumber}")
                form.getField("LBL_VENDOR")
                    .setValue("${MR.strings.diagnostic_testing_vendor.localized()
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}:")
                form.getField("LBL_DATE")
                    .setValue("${MR.strings.base_alert_imei_history_date.localized()
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}:")
                form.getField("LBL_TRACKING_NUMBER")
                    .setValue("${MR.strings.diagnostic_batch_form_tracking_number.localized()
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}:")
                form.getField("LBL_BATCH_ID")
                    .setValue("${MR.strings.diagnostic_testing_batch_id.localized()}")
                form.getField("LBL_NO_DEVICES_BD").setValue(numberOfDevices)
                form.getField("LBL_BRAND_DEVICE").setValue("$brandDevice")
                form.getField("LBL_NO_DEVICES_AM").setValue(numberOfDevices)
                form.getField("LBL_AUTOMATIC_MANUAL").setValue("$titleAutomaticManual")
                form.getField("LBL_NO_DEVICES_IN").setValue(numberOfDevices)
                form.getField("LBL_ISSUES_NO_ISSUES").setValue("$titleIssuesNoIssues")
                form.getField("LBL_NO_DEVICES_G").setValue(numberOfDevices)
                form.getField("LBL_GRADING")
                    .setValue(MR.strings.diagnostic_testing_imei_grading.localized())
                form.getField("LBL_AUTOMATIC").setValue(automaticText)
                form.getField("LBL_MANUAL").setValue(manualText)
                form.getField("LBL_ISSUES").setValue(issuesText)
                form.getField("LBL_NO_ISSUES").setValue(noIssuesText)
                form.getField("LBL_TOTAL_DIAGNOSED").setValue(
                    MR.strings.diagnostic_pdf_total_devices_diagnosed.localized(
                        Locale.getDefault(),
                        testReport.totalDevices.toString()
                    ).uppercase(Locale.ROOT)
                )
                form.getField("LBL_PAGE_OF").setValue(
                    MR.strings.checkin_pdf_page_of.localized(
                        Locale.getDefault(),
                        1, numberPages
                    ).uppercase(Locale.ROOT)
                )

                // The vendor field is left as the template default when there is no vendor name.
                if (testReport.vendorName.isNotEmpty()) {
                    form.getField("VENDOR").setValue(
                        testReport.vendorName.replaceFirstChar {
                            it.toString().uppercase(
                                Locale.ROOT
                            )
                        }
                    )
                }

                form.getField("COMPANY").setValue(testReport.company)
                form.getField("DATE").setValue(
                    testReport.date.replaceFirstChar { it.toString().uppercase(Locale.ROOT) }
                )
                form.getField("TRACKING").setValue(testReport.tracking)
                form.getField("ID").setValue(testReport.id.uppercase(Locale.ROOT))
                form.getField("DEVICES").setValue(devices.joinToString("\n\n"))
                form.getField("DEVICESAMOUNT").setValue(amounts.joinToString("\n\n"))
                form.getField("GRADING").setValue(gradeModes.joinToString("\n\n"))
                form.getField("GRADINGAMOUNT").setValue(amountsGrading.joinToString("\n\n"))
                form.getField("AUTOMATIC").setValue(testReport.totalAutomaticTested.toString())
                form.getField("MANUAL").setValue(testReport.totalManualTested.toString())
                form.getField("ISSUES").setValue(testReport.totalWithIssues.toString())
                form.getField("NOISSUES").setValue(testReport.totalWithoutIssues.toString())

                val pdfDocument = Document(document)
                // A QR code that cannot be decoded or placed is only logged, so the report is
                // still produced without it.
                try {
                    val qrCode = ImageDataFactory.create(testReport.qrCode)
                    qrCode?.let { image ->
                        val imageObj = Image(image)
                        // These are absolute page coordinates in points, measured from the
                        // bottom-left corner of the template page.
                        imageObj.setFixedPosition(466.0f, 728.5f)
                        pdfDocument.add(imageObj)
                    }
                } catch (throwable: Throwable) {
                    logger.w(throwable)
                }
                // Closing writes "-1.pdf" to disk. This has to happen before the merge loop reads
                // that file back as the base for page 2.
                pdfDocument.close()

                if (numberPages > 1) {
                    for (i in 2..numberPages) {
                        // The start and end indices select this page's slice of devices. The
                        // subList below throws if they fall outside 0..devices.size.
                        val startAdditional = calculateItemsIndexStart(i)
                        val endAdditional = calculateItemsIndexEnd(i, testReport.devices.size)

                        // If the additional template is missing, nothing is merged or renamed. The
                        // final file then exists only if it was already there, and the method
                        // returns 0 otherwise.
                        if (fileAdditionalTemplate.exists()) {
                            val pdfOutAdditional = path.replace(".pdf", "-$i.pdf")
                            val fileAdditionalAux = File(pdfOutAdditional)
                            val documentAdditional =
                                PdfDocument(PdfReader(fileAdditionalTemplate), PdfWriter(fileAdditionalAux))
                            val formAdditional = PdfAcroForm.getAcroForm(documentAdditional, true)
                            val amountsAdditional = ArrayList<String>()
                            val devicesAdditional = ArrayList<String>()
                            testReport.devices.subList(startAdditional, endAdditional)
                                .forEach { equipment ->
                                    amountsAdditional.add(equipment.amount.toString())
                                    devicesAdditional.add("${equipment.brand} - ${equipment.model}")
                                }

                            formAdditional.getField("LBL_NO_DEVICES_BD").setValue(numberOfDevices)
                            formAdditional.getField("LBL_BRAND_DEVICE").setValue("$brandDevice")
                            formAdditional.getField("LBL_NO_DEVICES_G").setValue(numberOfDevices)
                            formAdditional.getField("LBL_GRADING")
                                .setValue(MR.strings.diagnostic_testing_imei_grading.localized())
                            formAdditional.getField("LBL_TOTAL_DIAGNOSED").setValue(
                                MR.strings.diagnostic_pdf_total_devices_diagnosed.localized(
                                    Locale.getDefault(),
                                    testReport.totalDevices.toString()
                                ).uppercase(Locale.ROOT)
                            )
                            formAdditional.getField("LBL_PAGE_OF").setValue(
                                MR.strings.checkin_pdf_page_of.localized(
                                    Locale.getDefault(),
                                    i.toString(), numberPages.toString()
                                ).uppercase(Locale.ROOT)
                            )
                            formAdditional.getField("DEVICES").setValue(devicesAdditional.joinToString("\n\n"))
                            formAdditional.getField("DEVICESAMOUNT")
                                .setValue(amountsAdditional.joinToString("\n\n"))
                            // Wrapping the document and closing it closes the underlying
                            // PdfDocument. That flushes the filled page to "-i.pdf" before it is
                            // read back below.
                            val pdfDocumentAdditional = Document(documentAdditional)
                            pdfDocumentAdditional.close()

                            // Pages accumulate in a chain. Each step reads the previous merged
                            // file and writes a new "-i-aux.pdf" with one more page. For page 2
                            // the base is the first-page file "-1.pdf", since no "-1-aux.pdf"
                            // exists.
                            val pdfOutLast = path.replace(".pdf", "-${i - 1}-aux.pdf")
                            val fileAuxLast = if (i == 2) fileAux else File(pdfOutLast)
                            val pdfOutThis = path.replace(".pdf", "-$i-aux.pdf")
                            val fileAuxThis = File(pdfOutThis)
                            val document1 = PdfDocument(PdfReader(fileAuxLast), PdfWriter(fileAuxThis))
                            val document2 = PdfDocument(PdfReader(fileAdditionalAux))
                            // This copies page 1 of the filled additional page into position i,
                            // which is after the i - 1 pages already present. PdfPageFormCopier
                            // carries the form fields over with the page.
                            document2.copyPagesTo(1, 1, document1, i, PdfPageFormCopier())
                            // Both documents must be closed before the next iteration reads
                            // "-i-aux.pdf" as its base.
                            document2.close()
                            document1.close()

                            // Only the last merged file becomes the output. The intermediate files
                            // are cleaned up after the loop.
                            if (i == numberPages) {
                                fileAuxThis.renameTo(file)
                            }
                        }
                    }
                    deleteTemporallyFiles(path, numberPages)
                } else {
                    // A single-page report needs no merge, so the filled first page is moved
                    // straight to the output path.
                    fileAux.renameTo(file)
                }
                logger.d { "Diagnostics Report Created" }
            } catch (throwable: Throwable) {
                logger.w(throwable) { "Error Creating Diagnostics Report" }
            }
        }
        // The result is 1 whenever the output path exists when this line runs, and 0 otherwise. A
        // missing first template also yields 0 unless the file was already there.
        return if (file.exists()) 1 else 0
    }

}
