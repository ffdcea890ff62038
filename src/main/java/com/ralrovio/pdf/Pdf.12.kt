package com.ralrovio.pdf

import com.ralrovio.checkin.presentation.device.ManualTestReportPresentation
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
    private val logger = Logger(Pdf::class.java.simpleName)

    fun createManualTestReportPDF(
        resourcesPath: String,
        path: String,
        testReport: ManualTestReportPresentation
    ): Int {
        val file = File(path)
        val processedPath = resourcesPath.trim()
        val template = if (testReport.deviceUntested == true) File("$processedPath/assets/Checkin-Untested-Report-Template.pdf") else File("$processedPath/assets/Checkin-Tested-Report-Template.pdf")
        if (template.exists()) {
            try {
                // Reads the template and writes to the output path. Any failure from here to close
                // is caught below and only logged.
                val pdfDoc = PdfDocument(PdfReader(template), PdfWriter(file))
                // Passing true creates the form if the template has none. getField still returns
                // null for a name the form lacks, and the setValue call on it then fails into the
                // catch below.
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                val document = Document(pdfDoc)
                val info = testReport.manualCheckInInfo
                val deviceImeiOrSerial = if (!info?.deviceImei.isNullOrBlank()) {
                    info?.deviceImei?.uppercase()
                } else {
                    info?.deviceSerialNumber?.uppercase()
                }
                val accessories = formatAccessories(testReport.accessories)

                // Device Info
                form.getField("CUSTOMER").setValue(testReport.customer?.name)
                form.getField("PHONE").setValue(testReport.customer?.phoneNumber)
                form.getField("EMAIL").setValue(testReport.customer?.email)
                form.getField("DEVICE").setValue(info?.deviceModel?.uppercase())
                // If the device uses an IMEI, then IMEI is used. If not, then Serial Number is
                // used
                form.getField("IMEI").setValue(deviceImeiOrSerial)

                form.getField("BRAND").setValue(info?.deviceManufacturer?.uppercase())
                form.getField("COLOR").setValue(info?.deviceColor?.uppercase())
                form.getField("DATE").setValue(testReport.date?.uppercase())
                form.getField("CHECKIN").setValue("#${testReport.id?.uppercase()}")

                // Store Info
                form.getField("COMPANY").setValue(testReport.store?.name)
                form.getField("NUMBER").setValue(testReport.store?.phoneNumber)

                // Addresses longer than 35 characters are cut to 35 with "..." added. Shorter ones
                // get a trailing comma instead.
                val addressSize = testReport.store?.address?.length ?: 0
                if (addressSize > 35) {
                    form.getField("ADDRESS").setValue("${testReport.store?.address?.substring(0, 35)}...")
                } else {
                    form.getField("ADDRESS").setValue("${testReport.store?.address},")
                }

                form.getField("SUITE").setValue("Suite ${testReport.store?.address2}")
                form.getField("CITY").setValue("${testReport.store?.cityName}, ${testReport.store?.stateName}, ${testReport.store?.postalCode}")
                // If the battery range already contains "%", it is used as is.
                // If not, then "%" is appended to it.
                val battery = if (info?.deviceBatteryRange != null && info.deviceBatteryRange?.contains("%") == true) {
                    info.deviceBatteryRange?.uppercase()
                } else {
                    "${info?.deviceBatteryRange?.uppercase()}%"
                }
                form.getField("BATTERY").setValue(battery)
                form.getField("LOCATION").setValue(testReport.assetLocation.uppercase().ifEmpty { "-" })
                form.getField("SUBTOTAL").setValue(
                    if (testReport.store?.country?.currencyPrefix == "€") {
                        "${testReport.subTotal?.toString()} EUR"
                    } else {
                        testReport.store?.country?.currencyPrefix + testReport.subTotal?.toString()
                    }
                )
                form.getField("TAXPERCENT").setValue("(${testReport.taxPercent}%)")
                form.getField("TAX").setValue(
                    if (testReport.store?.country?.currencyPrefix == "€") {
                        "${testReport.tax?.toString()} EUR"
                    } else {
                        testReport.store?.country?.currencyPrefix + testReport.tax?.toString()
                    }
                )
                form.getField("TOTAL").setValue(
                    if (testReport.store?.country?.currencyPrefix == "€") {
                        "${testReport.total?.toString()} EUR"
                    } else {
                        testReport.store?.country?.currencyPrefix + testReport.total?.toString()
                    }
                )
                form.getField("PAGE").setValue("1")
                form.getField("TOTALPAGES").setValue("1")

                // This field is set only for the untested template, which is the one chosen above
                // for the same flag.
                if (testReport.deviceUntested == true) {
                    form.getField("UNTESTED").setValue(testReport.untested)
                }

                // These margins place the repair rows inside the template's table area. The right
                // margin is 0, so the rows run to the page edge.
                document.setTopMargin(270f)
                document.setBottomMargin(50f)
                document.setLeftMargin(193f)
                document.setRightMargin(0f)
                if (testReport.repairs.isNullOrEmpty()) {
                    form.getField("TOTALREPAIRS").setValue("0")
                    document.add(createEmptyRepairForCheckIn())
                } else {
                    form.getField("TOTALREPAIRS").setValue("${testReport.repairs?.size}")
                    // The repair lists are indexed by the position in repairs. Each one must be at
                    // least as long as repairs, or the lookup throws and the whole report is
                    // abandoned.
                    testReport.repairs?.forEachIndexed { index, repair ->
                        document.add(
                            createRepairForCheckIn(
                                repair,
                                testReport.repairsUnitPrice[index],
                                testReport.repairsQuantity[index],
                                testReport.repairsTax[index],
                                testReport.repairsSubTotal[index]
                            )
                        )
                    }
                }
                if (accessories.isEmpty()) {
                    form.getField("ACCESSORIES").setValue("None")
                } else {
                    form.getField("ACCESSORIES").setValue(accessories.joinToString(separator = "\n"))
                }
                if (testReport.comments.isEmpty()) {
                    form.getField("COMMENTS").setValue("None")
                } else {
                    form.getField("COMMENTS").setValue(testReport.comments)
                }
                // The QR image is optional. Any failure decoding it is logged, and the report is
                // still produced without it.
                try {
                    val qrCode = testReport.qrCode
                    val qrData = ImageDataFactory.create(qrCode)
                    qrData?.let {
                        val qrImg = Image(it)
                        qrImg.setWidth(70f)
                        qrImg.setHeight(70f)
                        // The position is fixed on the page, so the image ignores the margins set
                        // above.
                        qrImg.setFixedPosition(483f, 745f)
                        document.add(qrImg)
                    }
                } catch (t: Throwable) {
                    logger.w(t)
                }

                // The barcode image is optional in the same way as the QR code. It keeps its
                // native size because no width or height is set.
                try {
                    val barCode = testReport.barCode
                    val barcodeData = ImageDataFactory.create(barCode)
                    barcodeData?.let { it ->
                        val barcodeImg = Image(it)
                        barcodeImg.setFixedPosition(372f, 688f)
                        document.add(barcodeImg)
                    }
                } catch (t: Throwable) {
                    logger.w(t)
                }

                // Closing the layout document also closes the PdfDocument. Only then is the output
                // written in full, so nothing may be added after this.
                document.close()

                logger.d("Checkins Manual Report Created")
            } catch (e: Throwable) {
                logger.w(e, "Error Creating Checkins Manual Report")
            }
        }
        // Returns 1 when the output file exists and 0 otherwise. A missing template, or an error
        // caught above, can still return 1 if a file was already at this path before the call.
        return if (file.exists()) 1 else 0
    }
}
