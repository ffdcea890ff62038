package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.model.PrintInfoModel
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
    fun createCheckInReportPDF(testReport: PrintInfoModel) {
        val basePath = Resources.temp
        val reportPath = "$basePath/Report-${testReport.id}.pdf"
        val reportFile = File(reportPath)
        
        // Falls back to the serial number when the IMEI is null, blank or the literal "N/A"; the
        // result may still be null if both are missing.
        val imei = if (!testReport.basicInfo?.imei.isNullOrBlank() && testReport.basicInfo?.imei != "N/A") {
            testReport.basicInfo?.imei?.uppercase()
        } else {
            testReport.basicInfo?.serialNumber?.uppercase()
        }

        // Create QR codes and barcode
        QrCodes.createLabelQR("${Resources.temp}/label-qr.png", testReport.id)
        // "-" keeps the barcode generator from getting a null value when neither IMEI nor serial
        // number exists.
        QrCodes.createBarcode("${Resources.temp}/barcode.png", imei ?: "-")
        
        // A non-blank untested reason selects the untested template, which has the
        // LBL_UNTESTED_DEVICE and UNTESTED fields filled below.
        val templateName = if (testReport.untested.isNotBlank()) {
            "CheckIn-Untested-Report-Template.pdf"
        } else {
            "CheckIn-Tested-Report-Template.pdf"
        }

        val path = "${Resources.path.trim()}/assets/$templateName"
        val file = File(path)

        var pdfDoc: PdfDocument? = null
        var document: Document? = null

        // When the template file is missing nothing is written and no error is logged; the QR and
        // barcode images above are still created.
        if (file.exists()) {
            try {
                val reader = PdfReader(file)
                val writer = PdfWriter(reportFile)
                
                pdfDoc = PdfDocument(reader, writer)
                // The second argument asks iText to create the AcroForm if the template has none,
                // but getField then returns null for every name, and the resulting exception is
                // caught at the end.
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                
                val modifiedAccessories = formatAccessories(testReport.accessories)
                
                // Set all PDF form fields
                val locale = java.util.Locale.forLanguageTag(testReport.store.language)
                
                val lblCreatedOn = form.getField("LBL_CREATED_ON")
                lblCreatedOn.setValue(MR.strings.checkins_table_column_created.localized())
                
                val lblCustomer = form.getField("LBL_CUSTOMER")
                lblCustomer.setValue(MR.strings.checkins_table_column_customer.localized())
                
                val lbCustomerContact = form.getField("LBL_CONTACT_PERSON")
                // Words that contain a hyphen and a digit are lowercased then capitalised,
                // all-caps words such as acronyms are kept, and any other word only gets its first
                // letter capitalised. For example "battery health" becomes "Battery Health" and
                // "IMEI" stays "IMEI".
                lbCustomerContact.setValue(MR.strings.base_customer_contact_person.localized().trim().split(Regex("\\s+"))
                    .joinToString(" ") { 
                        if (it.contains("-") && it.any { char -> char.isDigit() }) it.lowercase().replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                        else if (it.all { char -> char.isUpperCase() || !char.isLetter() }) it
                        else it.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                    })
                
                val lblCheckinId = form.getField("LBL_CHECKIN_ID")
                lblCheckinId.setValue("CHECK-IN ID")
                
                val lblDeviceInfo = form.getField("LBL_DEVICE_INFO")
                lblDeviceInfo.setValue(MR.strings.checkins_device_info.localized().uppercase())
                
                val lblDeviceModel = form.getField("LBL_DEVICE_MODEL")
                lblDeviceModel.setValue(MR.strings.checkins_device_manual_device_model.localized().trim().split(Regex("\\s+"))
                    .joinToString(" ") { 
                        if (it.contains("-") && it.any { char -> char.isDigit() }) it.lowercase().replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                        else if (it.all { char -> char.isUpperCase() || !char.isLetter() }) it
                        else it.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                    })
                
                val lblColor = form.getField("LBL_COLOR")
                lblColor.setValue(MR.strings.checkins_device_color.localized())
                
                val lblBatteryHealth = form.getField("LBL_BATTERY_HEALTH")
                lblBatteryHealth.setValue(MR.strings.checkins_device_manual_battery_health.localized().trim().split(Regex("\\s+"))
                    .joinToString(" ") { 
                        if (it.contains("-") && it.any { char -> char.isDigit() }) it.lowercase().replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                        else if (it.all { char -> char.isUpperCase() || !char.isLetter() }) it
                        else it.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                    })
                
                val lbDeviceAssetLocation = form.getField("LBL_ASSET_LOCATION")
                lbDeviceAssetLocation.setValue(MR.strings.checkins_device_manual_asset_location.localized().trim().split(Regex("\\s+"))
                    .joinToString(" ") { 
                        if (it.contains("-") && it.any { char -> char.isDigit() }) it.lowercase().replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                        else if (it.all { char -> char.isUpperCase() || !char.isLetter() }) it
                        else it.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                    })
                
                val lblBrand = form.getField("LBL_BRAND")
                lblBrand.setValue(MR.strings.checkins_device_manual_brand.localized())
                
                val lblImei = form.getField("LBL_IMEI")
                lblImei.setValue("IMEI/SN:")
                
                val lblDetails = form.getField("LBL_DETAILS")
                // These labels use the default JVM locale for capitalisation, not the store locale
                // used by the word-by-word labels.
                lblDetails.setValue(MR.strings.checkins_device_parts_details.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() })
                
                val lblItemDescription = form.getField("LBL_ITEM_DESCRIPTION")
                lblItemDescription.setValue(MR.strings.checkin_pdf_repair_or_item_description.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() })
                
                val lbUnitPrice = form.getField("LBL_UNIT_PRICE")
                lbUnitPrice.setValue(MR.strings.checkins_detail_unit_price.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() })
                
                val lbQuantity = form.getField("LBL_QUANTITY")
                lbQuantity.setValue(MR.strings.checkins_detail_qty.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() })
                
                val lbTax = form.getField("LBL_TAX")
                lbTax.setValue(MR.strings.checkins_detail_tax.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() })
                
                val lbSubtotal = form.getField("LBL_SUBTOTAL")
                lbSubtotal.setValue(MR.strings.checkins_detail_subtotal.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() })
                
                val lblAccessoriesLeft = form.getField("LBL_ACCESSORIES_LEFT")
                lblAccessoriesLeft.setValue(MR.strings.checkin_pdf_accessories_left.localized())
                
                val lblAdditionalComments = form.getField("LBL_ADDITIONAL_COMMENTS")
                lblAdditionalComments.setValue(MR.strings.checkins_device_manual_additional_comments.localized().trim().split(Regex("\\s+"))
                    .joinToString(" ") { 
                        if (it.contains("-") && it.any { char -> char.isDigit() }) it.lowercase().replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                        else if (it.all { char -> char.isUpperCase() || !char.isLetter() }) it
                        else it.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(locale) else char.toString() }
                    } + ":")
                
                val lblTotalItems = form.getField("LBL_TOTAL_ITEMS")
                lblTotalItems.setValue(MR.strings.checkin_pdf_total_items_repairs.localized())
                
                val lblPage = form.getField("LBL_PAGE")
                // Page numbering is fixed at 1 of 1 regardless of how many pages the repair tables
                // produce.
                lblPage.setValue(MR.strings.checkin_pdf_page_of.localized(locale, 1, 1))
                
                val lblSubtotal2 = form.getField("LBL_SUBTOTAL_2")
                lblSubtotal2.setValue(MR.strings.checkins_detail_subtotal.localized())
                
                val lblTax2 = form.getField("LBL_TAX_2")
                lblTax2.setValue(MR.strings.checkins_detail_tax.localized())
                
                val lblTotal = form.getField("LBL_TOTAL")
                lblTotal.setValue(MR.strings.inventory_table_header_total.localized())
                
                if (testReport.untested.isNotBlank()) {
                    val lblUntestedDevice = form.getField("LBL_UNTESTED_DEVICE")
                    lblUntestedDevice.setValue(MR.strings.checkin_pdf_untested_device.localized())
                }
                
                val customer = form.getField("CUSTOMER")
                customer.setValue(testReport.customer?.name ?: "")
                
                val phone = form.getField("PHONE")
                phone.setValue(formatPhoneNumber(
                    testReport.customer?.phoneCode ?: "", 
                    testReport.customer?.phoneNumber ?: "", 
                    false
                ))
                
                val email = form.getField("EMAIL")
                email.setValue(testReport.customer?.email ?: "")
                
                val device = form.getField("DEVICE")
                device.setValue(testReport.basicInfo?.modelName?.uppercase())
                
                val imeiField = form.getField("IMEI")
                imeiField.setValue(imei)
                
                val brand = form.getField("BRAND")
                brand.setValue(testReport.basicInfo?.brand?.uppercase())
                
                val color = form.getField("COLOR")
                // Only these five stored English color names are translated; any other value is
                // printed uppercased as stored.
                color.setValue(when (testReport.basicInfo?.color) {
                    "Silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
                    "Blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
                    "Gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
                    "Black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
                    "White" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
                    else -> testReport.basicInfo?.color?.uppercase()
                })
                
                val date = form.getField("DATE")
                date.setValue(testReport.date.uppercase())
                
                val checkin = form.getField("CHECKIN")
                checkin.setValue("#${testReport.id.uppercase()}")
                
                val company = form.getField("COMPANY")
                company.setValue(testReport.store.name)
                
                val number = form.getField("NUMBER")
                number.setValue(testReport.store.phoneNumber)
                
                val address = form.getField("ADDRESS")
                // Addresses longer than 35 characters would be cut to 35 and followed by "...".
                if (testReport.store.address.length > 35) {
                    address.setValue(testReport.store.address.substring(0, 35) + "...")
                } else {
                    address.setValue(testReport.store.address + ",")
                }
                // This unconditional call replaces whatever the branch above set, so ADDRESS
                // always holds the full address plus a trailing comma; the 35-character cut never
                // reaches the PDF.
                address.setValue(testReport.store.address + ",")
                
                val suite = form.getField("SUITE")
                suite.setValue("Suite ${testReport.store.address2}")
                
                val city = form.getField("CITY")
                city.setValue("${testReport.store.cityName}, ${testReport.store.stateName}, ${testReport.store.postalCode}")
                
                val battery = form.getField("BATTERY")
                // Android reports battery health as a GOOD, MEDIUM or BAD grade, translated when
                // known; other platforms report a number shown as a percentage, e.g. "87" becomes
                // "87%".
                battery.setValue(if (testReport.isAndroid) {
                    when (testReport.batteryHealth.uppercase()) {
                        "GOOD" -> MR.strings.good_.localized()
                        "MEDIUM" -> MR.strings.medium_.localized()
                        "BAD" -> MR.strings.bad_.localized()
                        else -> testReport.batteryHealth
                    }.uppercase()
                } else {
                    "${testReport.batteryHealth}%"
                })
                
                val location = form.getField("LOCATION")
                location.setValue(testReport.assetLocation.uppercase().takeIf { it.isNotEmpty() } ?: "-")

                var subTotal = 0.0
                // The subtotal includes every repair whether taxed or not; e.g. 2 × 10.0 plus 1 ×
                // 5.0 gives 25.0.
                testReport.repairs.forEach { 
                    subTotal += (it.quantity * it.unitPrice)
                }
                
                val subtotalField = form.getField("SUBTOTAL")
                // Euro amounts put the code after the number, as in "25.00 EUR"; any other
                // currency puts its prefix first, as in "$25.00". A null country prints "null" as
                // the prefix.
                subtotalField.setValue(if (testReport.store.country?.currencyPrefix == "€") {
                    "${subTotal.format2Decimals()} EUR"
                } else {
                    "${testReport.store.country?.currencyPrefix}${subTotal.format2Decimals()}"
                })

                val taxPercentField = form.getField("TAXPERCENT")
                taxPercentField.setValue("(${testReport.taxPercent}%)")

                var totalTaxes = 0.0
                // taxPercent is divided by 100 and applied only to repairs marked includeTax; e.g.
                // 8.0% on a taxed 2 × 10.0 repair adds 1.6.
                val taxRate = testReport.taxPercent / 100
                testReport.repairs.filter { it.includeTax }.forEach {
                    totalTaxes += it.quantity * it.unitPrice * taxRate
                }

                val taxField = form.getField("TAX")
                taxField.setValue(if (testReport.store.country?.currencyPrefix == "€") {
                    "${totalTaxes.format2Decimals()} EUR"
                } else {
                    "${testReport.store.country?.currencyPrefix}${totalTaxes.format2Decimals()}"
                })

                val totalField = form.getField("TOTAL")
                // The total is subtotal plus tax, both formatted to two decimals; e.g. 25.00 and
                // 1.60 give 26.60.
                totalField.setValue(if (testReport.store.country?.currencyPrefix == "€") {
                    "${(subTotal + totalTaxes).format2Decimals()} EUR"
                } else {
                    "${testReport.store.country?.currencyPrefix}${(subTotal + totalTaxes).format2Decimals()}"
                })

                // Contact persons
                val contact = testReport.contact
                // A contact needs both a name and a phone number to be printed; with either
                // missing the "no contact person" text is shown instead.
                if (!contact?.name.isNullOrEmpty()) {
                    if (!contact?.phoneNumber.isNullOrEmpty()) {
                        val contactPhone = formatPhoneNumber(
                            contact?.phoneCode ?: "",
                            contact?.phoneNumber ?: "",
                            false
                        )
                        
                        val contactPerson = form.getField("CONTACT")
                        contactPerson.setValue(contact?.name?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() })
                        
                        val contactPerson2 = form.getField("CONTACTPHONE")
                        contactPerson2.setValue(contactPhone)
                    } else {
                        val contactPerson = form.getField("CONTACT")
                        // Line breaks are removed so the message fits the single-line form field.
                        contactPerson.setValue(MR.strings.checkin_pdf_no_contact_person_added.localized().replace("\n", ""))
                    }
                } else {
                    val contactPerson = form.getField("CONTACT")
                    contactPerson.setValue(MR.strings.checkin_pdf_no_contact_person_added.localized().replace("\n", ""))
                }

                if (testReport.untested.isNotBlank()) {
                    val untested = form.getField("UNTESTED")
                    untested.setValue(testReport.untested)
                }

                // Create document for repairs and QR code
                document = Document(pdfDoc)
                // The margins keep flowed content inside the template's repair area: each table
                // added below starts 270pt from the top and 193pt from the left, clear of the
                // header fields filled through the form.
                document.setTopMargin(270f)
                document.setBottomMargin(50f)
                document.setLeftMargin(193f)
                document.setRightMargin(0f)

                // Add repairs table
                if (testReport.repairs.isEmpty()) {
                    val totalRepairs = form.getField("TOTALREPAIRS")
                    totalRepairs.setValue("0")
                    // With no repairs an empty row is still added, so the table area is not left
                    // blank; TOTALREPAIRS reads "0" to match.
                    document.add(createEmptyRepairForCheckIn())
                } else {
                    val totalRepairs = form.getField("TOTALREPAIRS")
                    totalRepairs.setValue(testReport.repairs.size.toString())
                    
                    testReport.repairs.forEach { repair ->
                        val repairTable = createRepairForCheckIn(
                            repair.description,
                            repair.unitPrice.format2Decimals() ?: "-",
                            repair.quantity.toString(),
                            if (repair.includeTax) MR.strings.checkins_device_manual_form_yes.localized() else "-",
                            if (testReport.store.country?.currencyPrefix == "€") {
                                "${(repair.quantity * repair.unitPrice).format2Decimals()} EUR"
                            } else {
                                "${testReport.store.country?.currencyPrefix}${(repair.quantity * repair.unitPrice).format2Decimals()}"
                            }
                        )
                        // Each repair is added as its own table and flows top to bottom inside the
                        // margins set above; many repairs can spill onto further pages, while
                        // LBL_PAGE always says page 1 of 1.
                        document.add(repairTable)
                    }
                }

                // Add accessories
                if (modifiedAccessories.isEmpty()) {
                    val accessoriesField = form.getField("ACCESSORIES")
                    accessoriesField.setValue(MR.strings.checkins_device_manual_none.localized())
                } else {
                    val accessoriesField = form.getField("ACCESSORIES")
                    accessoriesField.setValue(modifiedAccessories.joinToString("\n"))
                }
                
                // Add comments
                if (testReport.comments.isEmpty()) {
                    val commentsField = form.getField("COMMENTS")
                    commentsField.setValue(MR.strings.checkins_device_manual_none.localized())
                } else {
                    val commentsField = form.getField("COMMENTS")
                    commentsField.setValue(testReport.comments)
                }

                // Add QR code
                try {
                    val qrCodePath = "${Resources.temp}/label-qr.png"
                    val imageData = ImageDataFactory.create(qrCodePath)
                    if (imageData != null) {
                        val qrCodeImage = Image(imageData)
                        qrCodeImage.setWidth(70f)
                        qrCodeImage.setHeight(70f)
                        // Fixed positions are page coordinates from the bottom-left corner and
                        // place the QR code at the template's top right, outside the flow governed
                        // by the margins.
                        qrCodeImage.setFixedPosition(483f, 745f)
                        document.add(qrCodeImage)
                    }
                } catch (e: Throwable) {
                    logger.w(e)
                }

                // Add IMEI/serial barcode
                try {
                    val barcodePath = "${Resources.temp}/barcode.png"
                    val barcodeData = ImageDataFactory.create(barcodePath)
                    if (barcodeData != null) {
                        val barcodeImage = Image(barcodeData)
                        barcodeImage.setFixedPosition(372f, 688f)
                        document.add(barcodeImage)
                    }
                } catch (e: Throwable) {
                    logger.w(e)
                }

                // Closing the Document also closes the PdfDocument, which flushes the filled form
                // and writes the report file.
                document.close()
                logger.d("Checkins Automatic Report Created")
            } catch (e: Throwable) {
                // Only the layout document can be closed here; if the failure happens before it
                // exists, pdfDoc and its writer are left open and the report file may be
                // incomplete.
                document?.close()
                logger.w(e, "Error Creating Checkins Automatic Report")
            }
        }
    }

    /**
     * The tag is this object's simple class name, "Pdf".
     */
    private val logger = Logger.withTag(this::class.simpleName.toString())
}
