package com.ralrovio.pdf

import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.presentation.device.AutomaticTestReportPresentation
import com.ralrovio.logger.Logger
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.io.image.ImageData
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import java.io.File
import java.util.Locale

object Pdf {

    private val logger = Logger.getLogger(Pdf::class, Logger.Level.DEBUG, true)

    private const val PAGE_HEADER_HEIGHT = 270f
    private const val PAGE_FOOTER_HEIGHT = 50f

    private const val QR_SIDE = 70f
    private const val QR_LEFT_MARGIN = 483f
    private const val QR_TOP_MARGIN = 745f

    private const val BAR_X_AXIS = 372f
    private const val BAR_Y_AXIS = 688f

    /**
     * Fills the tested or untested automatic test report template with the device, customer,
     * store, pricing and contact data, then adds the repair rows, accessories, comments and
     * the QR and barcode images, and writes the report to the temp folder.
     */
    fun createAutomaticTestReportPDF(testReport: AutomaticTestReportPresentation) {
        val resultStorage = "${Resources.temp}/Report-${testReport.id}.pdf"
        val file = File(resultStorage)

        val filePath = Resources.path.trim()

        val automaticTestFilePath = if (testReport.deviceUntested) {
            File("$filePath/assets/CheckIn-Untested-Report-Template.pdf")
        }else{
            File("$filePath/assets/CheckIn-Tested-Report-Template.pdf")
        }

        // When the template file is missing, nothing is written and nothing is logged.
        if (automaticTestFilePath.exists()) {
            try {
                val automaticTestPdfReader = PdfReader(automaticTestFilePath)
                val automaticTestPdfWriter = PdfWriter(file)
                val automaticTestPdfDocument = PdfDocument(automaticTestPdfReader, automaticTestPdfWriter)
                val automaticTestPdfForm = PdfAcroForm.getAcroForm(automaticTestPdfDocument, true)
                val document = Document(automaticTestPdfDocument)

                // The IMEI is used only when it is non-blank and not "N/A"; otherwise the serial
                // number stands in. Either way it is upper-cased.
                val trimmedImei = testReport.basicInfo.imei.isNotBlank() && testReport.basicInfo.imei != "N/A"
                val imeiOrSerial = if (trimmedImei) {
                    testReport.basicInfo.imei.uppercase()
                } else {
                    testReport.basicInfo.serialNumber.uppercase()
                }

                val accessories = formatAccessories(accessories = testReport.accessories)

                //DEFAULT INFORMATION ON DOCUMENT REPORT PDF //
                automaticTestPdfForm.getField("CUSTOMER").setValue(testReport.customer.name)
                automaticTestPdfForm.getField("PHONE").setValue(testReport.customer.phoneNumber)
                automaticTestPdfForm.getField("EMAIL").setValue(testReport.customer.email)
                automaticTestPdfForm.getField("DEVICE").setValue(testReport.basicInfo.modelName.uppercase())
                automaticTestPdfForm.getField("IMEI").setValue(imeiOrSerial)
                automaticTestPdfForm.getField("BRAND").setValue(testReport.basicInfo.brand.uppercase())
                automaticTestPdfForm.getField("COLOR").setValue(testReport.basicInfo.color.uppercase())
                automaticTestPdfForm.getField("DATE").setValue(testReport.date.uppercase())
                automaticTestPdfForm.getField("CHECKIN").setValue("#" + testReport.id.uppercase())
                automaticTestPdfForm.getField("COMPANY").setValue(testReport.store.name)
                automaticTestPdfForm.getField("NUMBER").setValue(testReport.store.phoneNumber)

                if (testReport.store.address.length > 35){
                    automaticTestPdfForm.getField("ADDRESS").setValue("${testReport.store.address.substring(0, 35)}...")
                }else{
                    // Addresses longer than 35 characters are cut to their first 35 and end in
                    // "..." with no comma; shorter ones keep their full text and get a trailing
                    // comma. A 40-character address therefore shows 35 characters plus "...".
                    automaticTestPdfForm.getField("ADDRESS").setValue(testReport.store.address + ",")
                }

                automaticTestPdfForm.getField("SUITE").setValue("Suite ${testReport.store.address2}")
                automaticTestPdfForm.getField("CITY").setValue(
                    "${testReport.store.cityName}, ${testReport.store.stateName}, ${testReport.store.postalCode}"
                )

                automaticTestPdfForm.getField("BATTERY").setValue("${testReport.batteryHealth}%")
                // An empty asset location is shown as "-".
                automaticTestPdfForm.getField("LOCATION").setValue(testReport.assetLocation.uppercase().ifEmpty {
                    "-"
                })
                automaticTestPdfForm.getField("SUBTOTAL").setValue(
                    if (testReport.store.country?.currencyPrefix == "€") {
                        "${testReport.subTotal} EUR"
                    }else{
                        "${testReport.store.country?.currencyPrefix}${testReport.subTotal}"
                    }
                )

                automaticTestPdfForm.getField("TAXPERCENT").setValue("(${testReport.taxPercent}%)")
                automaticTestPdfForm.getField("TAX").setValue(
                    if (testReport.store.country?.currencyPrefix == "€") {
                        "${testReport.tax} EUR"
                    }else{
                        "${testReport.store.country?.currencyPrefix}${testReport.tax}"
                    }
                )
                automaticTestPdfForm.getField("TOTAL").setValue(
                    if (testReport.store.country?.currencyPrefix == "€") {
                        "${testReport.total} EUR"
                    }else{
                        "${testReport.store.country?.currencyPrefix}${testReport.total}"
                    }
                )

                // The contact name and phone are only filled when both are non-empty, and then the
                // first letter of the name is capitalised in the default locale. Otherwise CONTACT
                // says "NO CONTACT PERSON ADDED" and CONTACTPHONE is left as it is in the
                // template.
                if (testReport.contact.name.isNotEmpty() && testReport.contact.phoneNumber.isNotEmpty()) {
                    val formattedPhoneNumber = formatPhoneNumber(testReport.contact.phoneCode, testReport.contact.phoneNumber, false)
                    val contactForm = automaticTestPdfForm.getField("CONTACT")
                    contactForm.setValue(testReport.contact.name.replaceFirstChar { char ->
                        if (char.isLowerCase()) {
                            char.titlecase(Locale.getDefault())
                        } else {
                            char.toString()
                        }
                    })
                    automaticTestPdfForm.getField("CONTACTPHONE").setValue(formattedPhoneNumber)
                }else{
                    automaticTestPdfForm.getField("CONTACT").setValue("NO CONTACT PERSON ADDED")
                }

                // PAGES //
                automaticTestPdfForm.getField("PAGE").setValue("1")
                automaticTestPdfForm.getField("TOTALPAGES").setValue("1")

                if (testReport.deviceUntested) {
                    automaticTestPdfForm.getField("UNTESTED").setValue(testReport.untested)
                }

                ////////REPAIRS SECTION/////////////////////////
                document.topMargin = PAGE_HEADER_HEIGHT
                document.bottomMargin = PAGE_FOOTER_HEIGHT
                document.leftMargin = 193f
                document.rightMargin = 0f

                if (testReport.repairs.isEmpty()){
                    automaticTestPdfForm.getField("TOTALREPAIRS").setValue("0")
                    // An empty repair list still adds one placeholder row, so the repairs area is
                    // never left blank, while TOTALREPAIRS reads "0".
                    document.add(createEmptyRepairForCheckIn())
                }else{
                    automaticTestPdfForm.getField("TOTALREPAIRS").setValue("${testReport.repairs.size}")

                    // The repair at a given index is matched by position with repairsUnitPrice,
                    // repairsQuantity, repairsTax and repairsSubTotal. Those lists must hold at
                    // least as many entries as repairs, or the lookup throws and the outer catch
                    // drops the whole report.
                    testReport.repairs.forEachIndexed { index, repair ->
                        document.add(
                            createRepairForCheckIn(repair, testReport.repairsUnitPrice[index], testReport.repairsQuantity[index], testReport.repairsTax[index], testReport.repairsSubTotal[index])
                        )
                    }
                }

                // ACCESSORIES //
                if (accessories.isEmpty()){
                    automaticTestPdfForm.getField("ACCESSORIES").setValue("None")
                }else{
                    automaticTestPdfForm.getField("ACCESSORIES").setValue("${accessories.joinToString("\n")}")
                }

                // COMMENTS //
                if (testReport.comments.isEmpty()){
                    automaticTestPdfForm.getField("COMMENTS").setValue("None")
                }else{
                    automaticTestPdfForm.getField("COMMENTS").setValue(testReport.comments)
                }

                // QR CODE //
                try {
                    val code = testReport.qrCode
                    val imgData: ImageData? = ImageDataFactory.create(code)
                    if (imgData != null) {
                        val image = Image(imgData)
                        image.setWidth(QR_SIDE)
                        image.setHeight(QR_SIDE)
                        // The QR code is fixed at 483, 745 at 70 by 70 points. Fixed positions are
                        // measured from the page's lower-left corner and do not depend on the
                        // margins.
                        image.setFixedPosition(QR_LEFT_MARGIN, QR_TOP_MARGIN)
                        document.add(image)
                    }
                } catch (t: Throwable) {
                    logger.w(t = t)
                }

                // BAR CODE //
                try {
                    val barcode = testReport.barCode
                    val barimg: ImageData? = ImageDataFactory.create(barcode)
                    if (barimg != null) {
                        val barImage = Image(barimg)
                        // No size is set here, so the barcode is drawn at the image's own
                        // dimensions.
                        barImage.setFixedPosition(BAR_X_AXIS, BAR_Y_AXIS)
                        document.add(barImage)
                    }
                } catch (t: Throwable) {
                    logger.w(t = t)
                }

                // Closing the document also closes the underlying PdfDocument, which writes out
                // the output file. Any failure before this point is logged, and the file can be
                // left partial.
                document.close()
                logger.d("Checkins Automatic Report Created")
            } catch (t: Throwable) {
                logger.w("Error Creating Checkins Automatic Report", t)
            }
        }
    }
}
