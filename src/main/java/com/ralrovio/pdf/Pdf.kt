/*
 * Turns presentation and print models into PDF files: inventory and diagnostic reports, diagnostic
 * and check-in labels, check-in reports, and trade-in contracts, labels, summaries and vouchers.
 * Most generators open a template from the assets folder and fill its AcroForm fields by name.
 * They then wrap the PdfDocument in a layout Document to place tables or QR and barcode images,
 * and closing it writes the file. Failures are logged, not thrown, and several methods return 1
 * when the output file exists. Page-insertion handlers read the shared documentForEvent field, so
 * a generator assigns it before adding content that can flow onto new pages.
 */
package com.ralrovio.pdf

import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.tradein.TradeinGradingModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.adcentral.client.model.tradeins.getDescription
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.forms.PdfPageFormCopier
import com.itextpdf.forms.fields.PdfFormField
import com.itextpdf.io.image.ImageData
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.ColorConstants
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.events.Event
import com.itextpdf.kernel.events.IEventHandler
import com.itextpdf.kernel.events.PdfDocumentEvent
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.draw.DashedLine
import com.itextpdf.kernel.pdf.canvas.draw.SolidLine
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.AreaBreak
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.LineSeparator
import com.itextpdf.layout.element.ListItem
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.element.Text
import com.itextpdf.layout.properties.BorderRadius
import com.itextpdf.layout.properties.HorizontalAlignment
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.VerticalAlignment
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.formatLong
import com.ralrovio.checkin.base.formatShortV2
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.model.PrintBuyBackVoucherModel
import com.ralrovio.checkin.model.PrintBuybackModel
import com.ralrovio.checkin.model.PrintBuybackSummaryModel
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.StorePrint
import com.ralrovio.checkin.model.VoucherPartner
import com.ralrovio.checkin.model.tradeins.translate
import com.ralrovio.checkin.presentation.device.AutomaticTestLabelPresentation
import com.ralrovio.checkin.presentation.device.AutomaticTestReportPresentation
import com.ralrovio.checkin.presentation.device.DiagnosticLabelPresentation
import com.ralrovio.checkin.presentation.device.DiagnosticReportPresentation
import com.ralrovio.checkin.presentation.device.InventoryReportPresentation
import com.ralrovio.checkin.presentation.device.InventorySection
import com.ralrovio.checkin.presentation.device.ManualDiagnosticLabelPresentation
import com.ralrovio.checkin.presentation.device.ManualTestLabelPresentation
import com.ralrovio.checkin.presentation.device.ManualTestReportPresentation
import com.ralrovio.checkin.server.model.inventory.InventoryCategory
import com.ralrovio.checkin.server.model.inventory.InventoryCategoryPart
import com.ralrovio.logger.Logger
import com.ralrovio.logger.Logger.Level
import com.ralrovio.qrCodes.QrCodes
import dev.icerock.moko.resources.StringResource
import java.io.File
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.toJavaInstant
import org.jsoup.Jsoup

/**
 * Flattens an HTML fragment into a flat list of Text runs that one Paragraph takes through addAll.
 * Only br elements, a div with id terms_t, and p elements produce output. Text that sits in none
 * of them is dropped. The text of tags nested inside a p is kept, because text() gathers all
 * descendants of the p.
 */
private fun generateParagraph(htmlFragment: String, fontStyle: PdfFont): List<Text> {
    val rows = mutableListOf<Text>()
    // parseBodyFragment wraps the fragment in html, head and body elements. Those wrappers match
    // no branch below, so a fragment of bare text with no tags yields an empty list.
    val htmlDocument = Jsoup.parseBodyFragment(htmlFragment)

    // allElements lists elements in document order, so the runs come out in reading order: a p
    // placed before a br in the source stays before it in the result.
    htmlDocument.allElements.forEach { htmlElement ->
        when (htmlElement.tagName()) {
            "br" ->  rows.add(Text("\n"))
            "div" ->
                if (htmlElement.id().equals("terms_t")) {
                    // The id match is exact and case-sensitive, so only the terms_t div becomes a
                    // bold heading. Any other div adds nothing itself, and only the p elements
                    // inside it produce text.
                    rows.add(
                        Text(htmlElement.text())
                            .setFont(fontStyle).setBold()
                    )
                    rows.add(Text("\n"))

                }
            "p"-> {
                // A paragraph counts as a subtitle when any of its class names contains "subtitle"
                // in any letter case, so a class such as "Terms-SubTitle" qualifies. A subtitle is
                // bold and gets one line break after it instead of two.
                if (htmlElement.classNames().any { it.lowercase().contains("subtitle") }) {
                    rows.add(
                        Text(htmlElement.text())
                            .setFont(fontStyle).setBold()
                    )
                    rows.add(Text("\n"))
                } else {
                    rows.add(
                        Text(htmlElement.text())
                            .setFont(fontStyle)
                    )
                    // Ordinary paragraphs end with two line breaks, which leaves a blank line
                    // before the next run. Subtitles and the terms_t heading end with a single
                    // break and sit tight against the text that follows.
                    rows.add(Text("\n"))
                    rows.add(Text("\n"))
                }
            }

        }
    }
    return rows
}

/**
 * Fills the {NAME} placeholders in label with store data. A missing country drops its name and
 * falls back to phone code "1" and currency "$".
 */
private fun processHtmlTerms(storePrint: StorePrint, price: Double, label: String): String {
    // Each replacement runs on the output of the previous one, in the order written here. A store
    // value that itself contains a later placeholder, such as {PRICE} inside the store name, is
    // therefore filled by the later step too.
    var labelString = label
    labelString = replaceLabel("STORE_NAME", storePrint.store.name, labelString)
    // ADDRESS joins address, state name and country name with single spaces. When the store has no
    // country the last part is empty, so the value ends in a trailing space.
    labelString = replaceLabel(
        "ADDRESS", "${storePrint.store.address} ${storePrint.store.stateName} ${storePrint.store.country?.name.orEmpty()}",
        labelString
    )
    labelString = replaceLabel("EMAIL", storePrint.store.email, labelString)
    // PHONE_NUMBER is a plus sign, the country phone code (or "1" when the store has no country),
    // a space, then the stored number. With no country and number "123" the result is "+1 123".
    labelString = replaceLabel(
        "PHONE_NUMBER", "+${storePrint.store.country?.phoneCode ?: "1"} ${storePrint.store.phoneNumber}",
        labelString
    )
    labelString = replaceLabel("STORE_CITY", storePrint.store.cityName, labelString)
    // PRICE is the currency prefix, or "$" without a country, followed by the two-decimal price
    // with no space between them.
    labelString = replaceLabel(
        "PRICE", "${storePrint.store.country?.currencyPrefix ?: "$"}${price.format2Decimals()}",
        labelString
    )

    // The store's language tag chooses the month-name language.
    val locale:Locale = Locale.forLanguageTag(storePrint.store.language)
    // Month and day-year are both taken from this one Instant, so they describe the same moment
    // even if the call runs across midnight. Both are rendered in the JVM's default time zone, not
    // the store's.
    val date = Clock.System.now()
    val month = date.formatMonth()
    val dayYear = date.formatDayYear()


    // The two-digit month picks a month name localized in the store locale, followed by a space
    // and the "dd, yyyy" text. For month "03" the value is the localized March name, a space, then
    // the day and year.
    when (month) {
        "01" -> labelString = replaceLabel("DATE", "${MR.strings.january.localized(locale)} $dayYear", labelString)
        "02" -> labelString = replaceLabel("DATE", "${MR.strings.february.localized(locale)} $dayYear", labelString)
        "03" -> labelString = replaceLabel("DATE", "${MR.strings.march.localized(locale)} $dayYear", labelString)
        "04" -> labelString = replaceLabel("DATE", "${MR.strings.april.localized(locale)} $dayYear", labelString)
        "05" -> labelString = replaceLabel("DATE", "${MR.strings.may.localized(locale)} $dayYear", labelString)
        "06" -> labelString = replaceLabel("DATE", "${MR.strings.june.localized(locale)} $dayYear", labelString)
        "07" -> labelString = replaceLabel("DATE", "${MR.strings.july.localized(locale)} $dayYear", labelString)
        "08" -> labelString = replaceLabel("DATE", "${MR.strings.august.localized(locale)} $dayYear", labelString)
        "09" -> labelString = replaceLabel("DATE", "${MR.strings.september.localized(locale)} $dayYear", labelString)
        "10" -> labelString = replaceLabel("DATE", "${MR.strings.october.localized(locale)} $dayYear", labelString)
        "11" -> labelString = replaceLabel("DATE", "${MR.strings.november.localized(locale)} $dayYear", labelString)
        "12" -> labelString = replaceLabel("DATE", "${MR.strings.december.localized(locale)} $dayYear", labelString)
        else -> labelString = replaceLabel("DATE", " $dayYear", labelString)
    }

    return labelString
}

 /**
  * Replaces every occurrence of {label}, braces included, with value. Matching is case-sensitive,
  * so {store_name} is left alone for label STORE_NAME. Example: label STORE_NAME, value Shop and
  * content "{STORE_NAME} / {STORE_NAME}" give "Shop / Shop".
  */
 fun replaceLabel(label:String, value:String, content:String):String {
    return content.replace("{"+label+"}", value)
}

/**
 * Two-digit month of this instant in the JVM's default time zone, from "01" to "12". A new
 * formatter is built on every call.
 */
fun Instant.formatMonth(): String {
    val monthFormat = DateTimeFormatter.ofPattern("MM")
    return this.toJavaInstant().atZone(ZoneId.systemDefault()).format(monthFormat)
}
/**
 * Day of month and year of this instant in the JVM's default time zone: a two-digit day, a comma,
 * a space and a four-digit year.
 */
fun Instant.formatDayYear(): String {
    val dayYearFormat = DateTimeFormatter.ofPattern("dd, yyyy")
    return this.toJavaInstant().atZone(ZoneId.systemDefault()).format(dayYearFormat)
}
/**
 * Centered 10pt dark-gray line for the voucher's campaign block. Leading is fixed at 10pt, equal
 * to the font size, so consecutive lines sit with no extra gap between them.
 */
private fun campaignDetailParagraph(text: String): Paragraph {
    return Paragraph(text)
        .setFontSize(10f)
        .setFixedLeading(10f)
        .setTextAlignment(TextAlignment.CENTER)
        .setFontColor(DeviceRgb(67, 67, 67))
}

/**
 * PDF Creation
 */
object Pdf {

    /**
     * Page-insertion handler registered by createInventoryReportPDF. When a page is inserted, it
     * sets the margins of the Document held in documentForEvent to top 20, bottom 50, left 13 and
     * right 23. Before the first section the values were top 115 and right 13.
     */
    private class NewPageEventHandler : IEventHandler {
        override fun handleEvent(currentEvent: Event) {
            // While documentForEvent is null the handler does nothing, and the current margins
            // stay as they are.
            documentForEvent?.apply {
                topMargin = 20f
                bottomMargin = 50f
                leftMargin = 13f
                rightMargin = 23f
            }
        }
    }

    private val logger = Logger(Pdf::class.simpleName!!)
    /**
     * Shared by the generators and by both page handlers, which read the Document only from here.
     * It is a single field, so it refers to whichever document createInventoryReportPDF,
     * createBuybackPDF or createTradeinVoucherPDF assigned most recently. No method sets it back
     * to null after closing.
     */
    private var documentForEvent: Document? = null

    /**
     * Builds the inventory report from Inventory-Base-Template.pdf. It fills the header form
     * fields first, then lays out one section per inventory section, then fixes a footer on each
     * page once the final page count is known. Returns 1 when a file exists at path after the
     * attempt and 0 otherwise. A missing template skips all work, and any exception is logged
     * instead of thrown.
     */
    fun createInventoryReportPDF(resourcesPath: String, path: String, inventoryReport: InventoryReportPresentation): Int {
        val pdfFile = File(path)
        val resources = resourcesPath.trim()
        // resourcesPath is trimmed before use, so stray spaces or a trailing newline around the
        // configured folder do not break the template path.
        val baseTemplateUnix =
            File("$resources/assets/Inventory-Base-Template.pdf")
        if (baseTemplateUnix.exists()) {
            try {
                val readerBase = PdfReader(baseTemplateUnix)
                val writerBase =
                    PdfWriter(pdfFile)
                val pdfBase = PdfDocument(readerBase, writerBase)
                // getAcroForm with true creates a form when the template has none. getField
                // returns null for a name the template lacks, and the setValue call on that null
                // then throws. The outer catch logs it, so every field name used below must exist
                // in the template.
                val form = PdfAcroForm.getAcroForm(pdfBase, true)
                // The third argument turns off immediate flushing, so finished pages stay in
                // memory. createPageFooter fixes its table to a given page number, which needs
                // every page still open when the footers are added at the end.
                val document: Document =
                    Document(pdfBase, pdfBase.getDefaultPageSize(), false)

                // The handler is registered before any content is added, so every page inserted
                // while the sections flow gets the NewPageEventHandler margins.
                pdfBase.addEventHandler(
                    PdfDocumentEvent.INSERT_PAGE,
                    NewPageEventHandler()
                )
                // These margins govern content until a page is inserted. From then on
                // NewPageEventHandler replaces them with its own values on the same Document.
                document.topMargin = 115f
                document.bottomMargin = 50f
                document.leftMargin = 13f
                document.rightMargin = 13f


                // Must be assigned before the first section is added. A section long enough to
                // need another page fires INSERT_PAGE during add, and the handler reads the
                // document from this field.
                documentForEvent = document // Necessary for event handler
                // replaceFirstChar with titlecase changes only a lowercase first letter, using the
                // default locale. "inventory report" becomes "Inventory report", and text that
                // already starts with a capital is unchanged. The same pattern is repeated for the
                // captions below.
                form.getField("LBL_INVENTORY_REPORT").setValue("${MR.strings.inventory_pdf_inventory_report.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })


                form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())

                // Unlike the captions around it, the device-info caption is upper-cased in full.
                form.getField("LBL_DEVICE_INFO").setValue("${MR.strings.checkins_device_info.localized()}".uppercase())

                form.getField("LBL_CATEGORY").setValue("${MR.strings.inventory_pdf_category.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })

                form.getField("LBL_DEVICE_TYPE").setValue("${MR.strings.checkins_device_manual_device_type.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })

                form.getField("LBL_BRAND").setValue("${MR.strings.checkins_device_manual_brand.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })

                form.getField("LBL_DEVICE_MODEL").setValue("${MR.strings.checkins_device_manual_device_model.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })

                form.getField("STORE").setValue(inventoryReport.store.name)
                form.getField("PHONE").setValue(inventoryReport.store.phoneNumber)
                // The word Suite and the comma separators are written regardless of content, so an
                // empty address2 still prints "Suite" followed by a comma.
                form.getField("ADDRESS")
                    .setValue("${inventoryReport.store.address}, Suite ${inventoryReport.store.address2}, ${inventoryReport.store.cityName}, ${inventoryReport.store.stateName}, ${inventoryReport.store.postalCode}")

                //PDF also requires translation
                form.getField("CATEGORY").setValue(
                    when (inventoryReport.category.uppercase()) {
                        // The category is compared after upper-casing both sides, so "parts",
                        // "Parts" and "PARTS" all match InventoryCategory.Parts and print its
                        // localized name in upper case. A category outside the three known values
                        // is printed upper-cased as given.
                        InventoryCategory.Parts.toString().uppercase() -> "${
                            MR.strings.inventory_category_parts.localized()
                        }".uppercase()
                        InventoryCategory.Accessories.toString().uppercase() -> "${
                            MR.strings.inventory_category_accessories.localized()
                        }".uppercase()
                        InventoryCategory.Services.toString().uppercase() -> "${
                            MR.strings.inventory_category_services.localized()
                        }".uppercase()
                        else -> "${inventoryReport.category}".uppercase()
                    }
                )
                // The markers MULTIPLE DEVICES and NONE are compared after upper-casing, so any
                // letter case of them is replaced by the localized text. Other device types pass
                // through upper-cased. Brand and model below follow the same rule with their own
                // markers.
                form.getField("DEVICE").setValue(
                    when(inventoryReport.deviceType.uppercase()){
                        "MULTIPLE DEVICES" -> "${MR.strings.inventory_pdf_multiple_devices.localized()}".uppercase()
                        "NONE" -> "${MR.strings.checkins_device_manual_none.localized()}".uppercase()
                        else -> "${inventoryReport.deviceType}".uppercase()
                    }
                )
                form.getField("BRAND").setValue(
                    when(inventoryReport.brand.uppercase()){
                        "MULTIPLE BRANDS" -> "${MR.strings.inventory_pdf_multiple_brands.localized()}".uppercase()
                        "NONE" -> "${MR.strings.checkins_device_manual_none.localized()}".uppercase()
                        else -> "${inventoryReport.brand}".uppercase()
                    }
                )
                form.getField("MODEL").setValue(
                    when(inventoryReport.deviceModel.uppercase()){
                        "MULTIPLE MODELS" -> "${MR.strings.inventory_pdf_multiple_models.localized()}".uppercase()
                        "NONE" -> "${MR.strings.checkins_device_manual_none.localized()}".uppercase()
                        else -> "${inventoryReport.deviceModel}".uppercase()
                    }
                )

                // Sections are added in list order, and each may run across pages. An empty list
                // adds no sections, leaving only the filled form fields and the footers.
                val headerSections: List<InventorySection> = inventoryReport.sections
                for (section in headerSections) {
                    // Section names are compared exactly with each part's dbValue, with no case
                    // folding, unlike the category above. An unknown name is used as the title as
                    // it stands, and then its first lowercase letter is title-cased.
                    val title = (when (section.name) {
                        InventoryCategoryPart.ALL_PARTS.dbValue -> "${
                            MR.strings.inventory_category_parts_all.localized()
                        }"
                        InventoryCategoryPart.BACK_GLASSES.dbValue -> "${
                            MR.strings.inventory_category_parts_back_glasses.localized()
                        }"
                        InventoryCategoryPart.BATTERIES.dbValue -> "${
                            MR.strings.inventory_category_parts_batteries.localized()
                        }"
                        InventoryCategoryPart.CAMERAS.dbValue -> "${
                            MR.strings.inventory_category_parts_cameras.localized()
                        }"
                        InventoryCategoryPart.CHARGING_PORTS.dbValue -> "${
                            MR.strings.inventory_category_parts_charging_ports.localized()
                        }"
                        InventoryCategoryPart.SCREENS.dbValue -> "${
                            MR.strings.inventory_category_parts_screens.localized()
                        }"
                        InventoryCategoryPart.SMALL_PARTS.dbValue -> "${
                            MR.strings.inventory_category_parts_small_parts.localized()
                        }"
                        else -> section.name
                    }).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(
                            Locale.getDefault()
                        ) else it.toString()
                    }

                    // Adds, in this order, the optional title, the column header, the item rows
                    // with dividers, and either a totals row or an empty-section notice.
                    createSectionForInventory(
                        document = document,
                        title = title,
                        items = section.items,
                    )

                }

                // The page count is read only after all sections are laid out, so every footer
                // shows the final total. On a 3-page report, page i receives "i of 3" through a
                // table fixed to page number i.
                val numberOfPages: Int = document.pdfDocument.numberOfPages
                for (i in 1..numberOfPages) {
                    documentForEvent?.add(
                        createPageFooter(i, document.pdfDocument.numberOfPages, inventoryReport.date.uppercase())
                    )
                }

                // flush followed by close writes out the pages that disabled immediate flushing
                // kept in memory, and finishes the file.
                document.flush()
                document.close()

                logger.d { "Inventory Report Created" }
            } catch (ex: Throwable) {
                logger.w(ex) { "Error Creating Inventory Report" }
            }
        }
        return if (pdfFile.exists()) 1 else 0
    }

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
        // Worked example: 40 devices leave 23 after the 17 first-page rows. 23 / 22 gives one full
        // extra page, and the remainder adds one more, so numberPages is 3.
        val numberPages = calculateNumberOfPages(testReport.devices.size)
        if (fileTemplate.exists()) {
            try {
                // The first page goes to a temporary file beside the target, so "report.pdf"
                // becomes "report-1.pdf". String.replace changes every ".pdf" in the path, so the
                // path should contain that text only as its extension.
                val pdfOut = path.replace(".pdf", "-1.pdf")
                val fileAux = File(pdfOut)
                val document = PdfDocument(PdfReader(fileTemplate), PdfWriter(fileAux))
                val form = PdfAcroForm.getAcroForm(document, true)

                val amounts = ArrayList<String>()
                val devices = ArrayList<String>()
                // Only indices 0 to 16 go on this page, the first 17 devices, matching the 17
                // first-page rows counted by calculateNumberOfPages. Later pages pick up from
                // index 17.
                testReport.devices.forEachIndexed { index, equipment ->
                    if (index <= 16) {
                        amounts.add(equipment.amount.toString())
                        devices.add("${equipment.brand} - ${equipment.model}")
                    }
                }
                val amountsGrading = ArrayList<String>()
                val gradeModes = ArrayList<String>()
                // Grades are capped at the same 17 entries and appear only on the first page. The
                // additional-page template gets no grading rows at all.
                testReport.grades.forEachIndexed { index, gradeMode ->
                    if (index <= 16) {
                        gradeModes.add(gradeMode.groupValue)
                        // Pads each amount with as many line breaks as its group label has extra
                        // lines, so amounts stay level with their labels. A label spanning three
                        // lines gets its amount followed by two breaks.
                        val size = gradeMode.groupValue.split("\n").size - 1
                        var amountGrade = gradeMode.amount.toString()
                        repeat(size) { amountGrade += "\n" }
                        amountsGrading.add(amountGrade)
                    }
                }

                // Captions used on both the first page and the additional pages are built once
                // here and reused in the loop below.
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
                form.getField("LBL_BRAND_DEVICE").setValue(brandDevice)
                form.getField("LBL_NO_DEVICES_AM").setValue(numberOfDevices)
                form.getField("LBL_AUTOMATIC_MANUAL").setValue(titleAutomaticManual)
                form.getField("LBL_NO_DEVICES_IN").setValue(numberOfDevices)
                form.getField("LBL_ISSUES_NO_ISSUES").setValue(titleIssuesNoIssues)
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
                // The first page is numbered 1 of numberPages. Additional pages get their own
                // number inside the loop.
                form.getField("LBL_PAGE_OF").setValue(
                    MR.strings.checkin_pdf_page_of.localized(
                        Locale.getDefault(),
                        1, numberPages
                    ).uppercase(Locale.ROOT)
                )

                // Without a vendor name the VENDOR field keeps whatever the template holds. Only
                // the first character of the name is upper-cased.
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
                // Devices and their amounts, and gradings and theirs, use the same blank-line
                // separator. That way the n-th amount sits beside the n-th device or grade in the
                // neighbouring field.
                form.getField("DEVICES").setValue(devices.joinToString("\n\n"))
                form.getField("DEVICESAMOUNT").setValue(amounts.joinToString("\n\n"))
                form.getField("GRADING").setValue(gradeModes.joinToString("\n\n"))
                form.getField("GRADINGAMOUNT").setValue(amountsGrading.joinToString("\n\n"))
                form.getField("AUTOMATIC").setValue(testReport.totalAutomaticTested.toString())
                form.getField("MANUAL").setValue(testReport.totalManualTested.toString())
                form.getField("ISSUES").setValue(testReport.totalWithIssues.toString())
                form.getField("NOISSUES").setValue(testReport.totalWithoutIssues.toString())

                // This layout Document exists only to overlay the QR image. Closing it also closes
                // the PdfDocument, which writes the filled first page to the temporary file.
                val pdfDocument = Document(document)
                try {
                    val qrCode = ImageDataFactory.create(testReport.qrCode)
                    qrCode?.let { image ->
                        val imageObj = Image(image)
                        // The QR is pinned to the current page at left 466, bottom 728.5, measured
                        // in PDF units from the lower-left corner, at the image's own size. A QR
                        // that cannot be read is logged, and the report is still written without
                        // it.
                        imageObj.setFixedPosition(466.0f, 728.5f)
                        pdfDocument.add(imageObj)
                    }
                } catch (throwable: Throwable) {
                    logger.w(throwable)
                }
                pdfDocument.close()

                // Pages after the first are merged one at a time. For 3 pages, report-1.pdf plus
                // report-2.pdf make report-2-aux.pdf. Then report-2-aux.pdf plus report-3.pdf make
                // report-3-aux.pdf, which is renamed to the target path.
                if (numberPages > 1) {
                    for (i in 2..numberPages) {
                        // Device slices per page use an exclusive end: page 2 takes indices 17 to
                        // 38, page 3 takes 39 to 60. The end is capped at the device count, so
                        // with 45 devices page 3 takes 39 to 44.
                        val startAdditional = calculateItemsIndexStart(i)
                        val endAdditional = calculateItemsIndexEnd(i, testReport.devices.size)

                        // When the additional template is missing, no page after the first is
                        // built, and no merged file is renamed to the target path.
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
                            formAdditional.getField("LBL_BRAND_DEVICE").setValue(brandDevice)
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
                            // Opening and at once closing a Document closes the PdfDocument
                            // beneath it. That writes the filled additional page to its own file
                            // before it is merged.
                            val pdfDocumentAdditional = Document(documentAdditional)
                            pdfDocumentAdditional.close()

                            // The source for page i is the previous merge result. For i equal to 2
                            // no merge exists yet, so the first-page file written above is used
                            // instead.
                            val pdfOutLast = path.replace(".pdf", "-${i - 1}-aux.pdf")
                            val fileAuxLast = if (i == 2) fileAux else File(pdfOutLast)
                            val pdfOutThis = path.replace(".pdf", "-$i-aux.pdf")
                            val fileAuxThis = File(pdfOutThis)
                            val mergedDocument = PdfDocument(PdfReader(fileAuxLast), PdfWriter(fileAuxThis))
                            val additionalPageDocument = PdfDocument(PdfReader(fileAdditionalAux))
                            // Copies page 1 of the filled additional file into the merged document
                            // at position i. PdfPageFormCopier brings the page's form fields along
                            // with it.
                            additionalPageDocument.copyPagesTo(1, 1, mergedDocument, i, PdfPageFormCopier())
                            additionalPageDocument.close()
                            mergedDocument.close()

                            // Only the last merge result becomes the report. The earlier -aux
                            // files are left for deleteTemporaryFiles to remove.
                            if (i == numberPages) {
                                fileAuxThis.renameTo(file)
                            }
                        }
                    }
                    // Removes report-1.pdf and, for each page from 2 on, its filled page file and
                    // its merge file. The last merge file was already renamed to the target, so it
                    // is no longer found under its temporary name.
                    deleteTemporaryFiles(path, numberPages)
                } else {
                    // A single-page report needs no merge, so the temporary first-page file simply
                    // becomes the target.
                    fileAux.renameTo(file)
                }
                logger.d { "Diagnostics Report Created" }
            } catch (throwable: Throwable) {
                logger.w(throwable) { "Error Creating Diagnostics Report" }
            }
        }
        return if (file.exists()) 1 else 0
    }

    /**
     * Fills the 59mm diagnostic label template with device, vendor, issue, battery and test-count
     * data, then places the QR and barcode images. Returns 1 when a file exists at path afterwards
     * and 0 otherwise. A missing template does nothing, and errors are only logged.
     */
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

                // Each issue is mapped by diagnosticLabel59mm to its localized upper-case caption,
                // one per line. An issue it does not know is printed as given.
                val formattedIssues = testReport.issues.joinToString("\n") { diagnosticLabel59mm(it) }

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
                if (testReport.vendorName.isNotEmpty()){
                    form.getField("vendor").setValue(testReport.vendorName.uppercase())
                }
                form.getField("createdOn").setValue(testReport.date)

                // The IMEI is printed unless it is blank or the text "N/A". In that case the
                // serial number is used instead, in upper case either way.
                val deviceImeiOrSerial = if(testReport.basicInfo.imei.isNotBlank() && testReport.basicInfo.imei != "N/A"){
                    testReport.basicInfo.imei.uppercase()
                }
                else testReport.basicInfo.serialNumber.uppercase()
                form.getField("device").setValue("${testReport.basicInfo.modelName.uppercase()} / ${testReport.basicInfo.brand.uppercase()}")
                // The color is compared in lower case against five names and replaced by the
                // localized name in upper case. Any other color is printed upper-cased as given.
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

                // An empty string here means there were no issues, so the no-issues message is
                // shown instead of a blank field.
                if (formattedIssues.isEmpty()) {
                    form.getField("issues").setValue(MR.strings.diagnostic_label_no_issues_registered.localized())
                }else{
                    form.getField("issues").setValue(formattedIssues)

                    // All issues go into the issues field. ITEMS is filled only when there are
                    // more than six: for example, 9 issues print "+3" followed by the localized
                    // more-issues text.
                    val maxItemsDisplay = 6
                    val leftItems = (testReport.issues.size - maxItemsDisplay)
                    if (testReport.issues.size > maxItemsDisplay){
                        form.getField("ITEMS").setValue("+$leftItems " + AR.strings.more_issues_repairs.localized())
                    }

                }
                form.getField("notes").setValue(testReport.notes.uppercase())

                //Additional Info
                form.getField("capacity").setValue(testReport.basicInfo.totalMemory.uppercase())
                form.getField("health").setValue(testReport.batteryInfo.batteryHealth?.uppercase().toString())
                // Passed tests are total tests minus the number of issues: 30 tests with 4 issues
                // print "26 / 30".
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
                        // The QR is scaled to 35 by 35 and pinned at left 220, bottom 132. A
                        // missing or unreadable image is logged, and the label is still written.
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
                        // The barcode keeps its own size and is pinned at left 15, bottom 149. Its
                        // failures are logged in the same way as the QR's.
                        image.setFixedPosition(15f, 149f)
                        document.add(image)
                    }
                }catch (e: Throwable){
                    logger.w(e)
                }

                document.close()

                logger.d{"Diagnostics Automatic Label Created"}
            } catch (e: Throwable){
                logger.w(e){"Error Creating Diagnostics Automatic Label"}
            }
        }
        return if (file.exists()) 1 else 0
    }

	/**
	 * 29mm variant of the diagnostic label. It uses the same IMEI and color rules as the 59mm one
	 * but has no issue list or notes. The battery value goes in the batteryHealth field, and the
	 * images sit at other positions. Returns 1 when the output file exists afterwards and 0
	 * otherwise.
	 */
	fun createDiagnosticLabelPDF29mm(resourcesPath: String, path: String, testReport: DiagnosticLabelPresentation): Int {

		val file = File(path)
		val templatePath = "${resourcesPath.trim()}/assets/Diagnostic-Label-29mm.pdf"

		val template = File(templatePath)

		if (template.exists()) {
			try {
				val templateReader = PdfReader(template)
				val pdf = PdfWriter(file)
				val pdfDoc = PdfDocument(templateReader, pdf)
				val form = PdfAcroForm.getAcroForm(pdfDoc, true)

				form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
				form.getField("LBL_NUMBER").setValue("P.O.")
				form.getField("LBL_DEVICE_BRAND").setValue(MR.strings.checkin_label_device_brand.localized())
				form.getField("LBL_VENDOR").setValue(AR.strings.vendor.localized())
				form.getField("LBL_CAPACITY").setValue(AR.strings.capacity.localized())
				form.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized())
				form.getField("LBL_PASSED_TESTS").setValue(AR.strings.passed_tests.localized())
				form.getField("LBL_IMEI").setValue("IMEI")
				form.getField("LBL_BATCH_ID").setValue("${MR.strings.diagnostic_testing_batch_id.localized()}:")

				form.getField("number").setValue(testReport.poNumber)

				// The vendor field is left untouched when the name is empty.
				if (testReport.vendorName.length > 0) {
					form.getField("vendor").setValue(testReport.vendorName.uppercase())
				}

				// Falls back to the serial number when no usable IMEI is present
				val imeiOrSerial: String = if (testReport.basicInfo.imei.isNotBlank() && testReport.basicInfo.imei != "N/A") {
					testReport.basicInfo.imei.uppercase()
				} else {
					testReport.basicInfo.serialNumber.uppercase()
				}

				form.getField("device").setValue("${testReport.basicInfo.modelName.uppercase()} / ${testReport.basicInfo.brand.uppercase()}")
				form.getField("color").setValue(
					when (testReport.basicInfo.color.lowercase()) {
						"silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
						"blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
						"gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
						"black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
						"white" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
						else -> testReport.basicInfo.color.uppercase()
					}
				)
				form.getField("batchId").setValue(testReport.id.uppercase())
				form.getField("imei").setValue(imeiOrSerial)
				form.getField("capacity").setValue(testReport.basicInfo.totalMemory.uppercase())
				form.getField("batteryHealth").setValue(testReport.batteryInfo.batteryHealth?.uppercase().toString())
				form.getField("passedTests").setValue("${testReport.totalTests - testReport.issues.size} / ${testReport.totalTests}")
				form.getField("cycles").setValue(testReport.batteryInfo.chargeTimes?.uppercase().toString())

				val document = Document(pdfDoc)

				try {
					val qrCodeImageData = ImageDataFactory.create(testReport.qrCode)
					if (qrCodeImageData != null) {
						val qrCodeImage = Image(qrCodeImageData)
						qrCodeImage.setWidth(35f)
						qrCodeImage.setHeight(35f)
						// The QR is 35 by 35 at left 210, bottom 40, and the barcode is at left
						// 12, bottom 59. Each is loaded in its own try, so a failure of one still
						// lets the other be placed.
						qrCodeImage.setFixedPosition(210f, 40f)
						document.add(qrCodeImage)
					}
				} catch (tr: Throwable) {
					logger.w(tr)
				}

				try {
					val barCodeImageData = ImageDataFactory.create(testReport.barCode)
					if (barCodeImageData != null) {
						val barCodeImage = Image(barCodeImageData)
						barCodeImage.setFixedPosition(12f, 59f)
						document.add(barCodeImage)
					}
				} catch (tr: Throwable) {
					logger.w(tr)
				}
				document.close()

				logger.d("Diagnostics Automatic Label Created")
			} catch (tr: Throwable) {
				logger.w(tr, "Error Creating Diagnostics Automatic Label")
			}
		}

		return if (file.exists()) 1 else 0
	}

	/**
	 * 19mm variant of the diagnostic label. Model, brand and memory share one field, and there is
	 * no color, IMEI or barcode. Only the QR image is placed. Returns 1 when the output file
	 * exists afterwards and 0 otherwise.
	 */
	fun createDiagnosticLabelPDF19mm(resourcesPath: String, path: String, testReport: DiagnosticLabelPresentation): Int {

		val file = File(path)
		val templatePath = "${resourcesPath.trim()}/assets/Diagnostic-Label-19mm.pdf"

		val template = File(templatePath)

		if (template.exists()) {
			try {
				val templateReader = PdfReader(template)
				val pdf = PdfWriter(file)
				val pdfDoc = PdfDocument(templateReader, pdf)
				val form = PdfAcroForm.getAcroForm(pdfDoc, true)

				form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
				form.getField("LBL_NUMBER").setValue("P.O.")
				form.getField("LBL_DEVICE_BRAND").setValue(AR.strings.device.localized())
				form.getField("LBL_VENDOR").setValue(AR.strings.vendor.localized())
				form.getField("LBL_PASSED_TESTS").setValue(AR.strings.passed_tests.localized())
				form.getField("LBL_BATCH_ID").setValue("${MR.strings.diagnostic_testing_batch_id.localized()}:")

				form.getField("number").setValue(testReport.poNumber)

				if (testReport.vendorName.isNotEmpty()) {
					form.getField("vendor").setValue(testReport.vendorName.uppercase())
				}

				// Model, brand and memory are each upper-cased and joined with " / " in that order
				// into the single device field.
				form.getField("device").setValue(
					"${testReport.basicInfo.modelName.uppercase()} / ${
						testReport.basicInfo.brand.uppercase()
					} / ${testReport.basicInfo.totalMemory.uppercase()}"
				)

				form.getField("batchId").setValue(testReport.id.uppercase())
				form.getField("batteryHealth").setValue(testReport.batteryInfo.batteryHealth?.uppercase().toString())

				// Same passed-test count as the larger labels, but written without spaces: 30
				// tests and 4 issues give "26/30".
				form.getField("passedTests").setValue(
					"${testReport.totalTests - testReport.issues.size}" + "/" + "${testReport.totalTests}"
				)

				form.getField("cycles").setValue(testReport.batteryInfo.chargeTimes?.uppercase().toString())

				val document = Document(pdfDoc)

				try {
					val qrCodeImageData = ImageDataFactory.create(testReport.qrCode)
					if (qrCodeImageData != null) {
						val qrCodeImage = Image(qrCodeImageData)
						qrCodeImage.setWidth(35f)
						qrCodeImage.setHeight(35f)
						// The QR is the only image on this label: 35 by 35, pinned at left 132,
						// bottom 1.6.
						qrCodeImage.setFixedPosition(132f, 1.6f)
						document.add(qrCodeImage)
					}
				} catch (tr: Throwable) {
					logger.w(tr)
				}
				document.close()

				logger.d("Diagnostics Automatic Label Created")
			} catch (tr: Throwable) {
				logger.w(tr, "Error Creating Diagnostics Automatic Label")
			}
		}

		return if (file.exists()) 1 else 0
	}

// Fills the diagnostic label form from its template and writes the finished PDF.
    fun createManualDiagnosticLabelPDF(
        resourcesPath: String,
        path: String,
        testReport: ManualDiagnosticLabelPresentation
    ): Int {
        val file = File(path)
        val templatePath = "${resourcesPath.trim()}/assets/Diagnostic-Label-Template.pdf"
        val template = File(templatePath)

        if (template.exists()) {
            try {
                val pdfDoc = PdfDocument(
                    PdfReader(template),
                    PdfWriter(file)
                )

                val acroForm = PdfAcroForm.getAcroForm(pdfDoc, true)
                acroForm.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
                acroForm.getField("LBL_PO_NUMBER").setValue(MR.strings.diagnostic_batch_form_po_number.localized())
                acroForm.getField("LBL_DEVICE_BRAND").setValue(MR.strings.checkin_label_device_brand.localized())
                acroForm.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized())
                acroForm.getField("LBL_IMEI").setValue("IMEI")
                acroForm.getField("LBL_NOTES").setValue(MR.strings.diagnostic_testing_info_notes.localized())
                acroForm.getField("LBL_ISSUES").setValue(MR.strings.diagnostic_testing_imei_issues.localized())
                // Unlike the diagnostic labels above, the batch caption here is upper-cased.
                acroForm.getField("LBL_BATCH_ID").setValue(MR.strings.diagnostic_testing_batch_id.localized().uppercase())

                acroForm.getField("PONUMBER").setValue(testReport.poNumber)

                if (testReport.vendorName.isNotEmpty()) {
                    // The vendor caption and name share one field: the localized vendor caption in
                    // upper case, a colon, a space, then the upper-cased name.
                    acroForm.getField("VENDOR").setValue("${MR.strings.diagnostic_testing_vendor.localized().uppercase()}: ${testReport.vendorName.uppercase()}")
                }
                acroForm.getField("DATE").setValue(testReport.date)

                // A null, blank or "N/A" IMEI falls back to the serial number. Both values are
                // nullable, so when both are missing null is passed to the IMEI field.
                val deviceImeiOrSerial = if (!testReport.manualCheckInInfo.deviceImei.isNullOrBlank() && testReport.manualCheckInInfo.deviceImei != "N/A") {
                    testReport.manualCheckInInfo.deviceImei?.uppercase()
                } else {
                    testReport.manualCheckInInfo.deviceSerialNumber?.uppercase()
                }
                acroForm.getField("DEVICE").setValue("${testReport.manualCheckInInfo.deviceModel?.uppercase()} / ${testReport.manualCheckInInfo.deviceManufacturer?.uppercase()}")
                // A null color makes the when subject null. Null matches no name and falls to the
                // else branch, which also yields null.
                acroForm.getField("COLOR").setValue(
                    when (testReport.manualCheckInInfo.deviceColor?.lowercase()) {
                        "black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
                        "silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
                        "white" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
                        "blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
                        "gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
                        else -> testReport.manualCheckInInfo.deviceColor?.uppercase()
                    }
                )
                acroForm.getField("BATCH").setValue(testReport.id.uppercase())

                acroForm.getField("IMEI").setValue(deviceImeiOrSerial)
                acroForm.getField("NOTES").setValue(testReport.notes.uppercase())

                // Create a document with the pdfDocument
                val document = Document(pdfDoc)

                // Add images
                try {
                    // On this label the QR is enlarged to 40 by 40 and pinned at left 226, bottom
                    // 26. The barcode below keeps its own size at left 13, bottom 29.
                    val qrImgData = ImageDataFactory.create(testReport.qrCode)
                    qrImgData?.let {
                        Image(it).apply {
                            setWidth(40f)
                            setHeight(40f)
                            setFixedPosition(226f, 26f)
                        }.also { img -> document.add(img) }
                    }
                } catch (exc: Throwable) {
                    // The exception is logged only when Level.WARN compares at or above
                    // Logger.minLogLevel. The same guard wraps the other log calls in this method.
                    if (Level.WARN >= Logger.minLogLevel) {
                        logger.log(Level.WARN, logger.tag, exc, null)
                    }
                }

                try {
                    val barCodeImgData = ImageDataFactory.create(testReport.barCode)
                    barCodeImgData?.let {
                        Image(it).apply {
                            setFixedPosition(13f, 29f)
                        }.also { img -> document.add(img) }
                    }
                } catch (exc: Throwable) {
                    if (Level.WARN >= Logger.minLogLevel) {
                        logger.log(Level.WARN, logger.tag, exc, null)
                    }
                }

                document.close()

                if (Level.DEBUG >= Logger.minLogLevel) {
                    logger.log(Level.DEBUG, logger.tag, null, "Diagnostics Manual Label Created")
                }
            } catch (exc: Throwable) {
                if (Level.WARN >= Logger.minLogLevel) {
                    logger.log(Level.WARN, logger.tag, exc, "Error Creating Diagnostics Manual Label")
                }
            }
        }

        return if (file.exists()) {
            1
        } else {
            0
        }
    }

    /**
     * Top and bottom margins for the repair tables on the three check-in reports. The repair rows
     * flow between these two bands.
     */
    private const val PAGE_HEADER_HEIGHT = 270f
    private const val PAGE_FOOTER_HEIGHT = 50f

    /**
     * Size and position of the QR on the check-in reports. createAutomaticTestReportPDF,
     * createCheckInReportPDF and createManualTestReportPDF all read these values.
     */
    private const val QR_SIDE = 70f
    private const val QR_LEFT_MARGIN = 483f
    private const val QR_TOP_MARGIN = 745f

    /**
     * Position of the barcode on the same reports. The barcode keeps its own size, so only its
     * lower-left corner is fixed.
     */
    private const val BAR_X_AXIS = 372f
    private const val BAR_Y_AXIS = 688f

    /**
     * Fills the tested or untested automatic test report template with the device, customer,
     * store, pricing and contact data, then adds the repair rows, accessories, comments and
     * the QR and barcode images, and writes the report to the temp folder.
     */
    fun createAutomaticTestReportPDF(testReport: AutomaticTestReportPresentation) {
        // The report is written to Resources.temp as Report-<id>.pdf. This method returns nothing,
        // so callers learn of success only by finding that file.
        val resultStorage = "${Resources.temp}/Report-${testReport.id}.pdf"
        val file = File(resultStorage)

        val filePath = Resources.path.trim()

        // deviceUntested picks the untested template. The same flag later decides whether the
        // UNTESTED field is filled.
        val automaticTestFilePath = if (testReport.deviceUntested) {
            File("$filePath/assets/CheckIn-Untested-Report-Template.pdf")
        }else{
            File("$filePath/assets/CheckIn-Tested-Report-Template.pdf")
        }

        if (automaticTestFilePath.exists()) {
            try {
                val automaticTestPdfReader = PdfReader(automaticTestFilePath)
                val automaticTestPdfWriter = PdfWriter(file)
                val automaticTestPdfDocument = PdfDocument(automaticTestPdfReader, automaticTestPdfWriter)
                val automaticTestPdfForm = PdfAcroForm.getAcroForm(automaticTestPdfDocument, true)
                val document = Document(automaticTestPdfDocument)

                // hasImei is false for a blank IMEI or the text "N/A", and then the serial number
                // is printed instead.
                val hasImei = testReport.basicInfo.imei.isNotBlank() && testReport.basicInfo.imei != "N/A"
                val imeiOrSerial = if (hasImei) {
                    testReport.basicInfo.imei.uppercase()
                } else {
                    testReport.basicInfo.serialNumber.uppercase()
                }

                // formatAccessories turns the raw accessories string into bullet lines. An empty
                // result prints "None" further down.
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

                // Addresses over 35 characters keep their first 35 and gain "...", so a
                // 40-character address prints 38 characters. Shorter addresses are printed whole
                // with a trailing comma.
                if (testReport.store.address.length > 35){
                    automaticTestPdfForm.getField("ADDRESS").setValue("${testReport.store.address.substring(0, 35)}...")
                }else{
                    automaticTestPdfForm.getField("ADDRESS").setValue(testReport.store.address + ",")
                }

                // Suite is written whatever address2 holds, including when it is empty.
                automaticTestPdfForm.getField("SUITE").setValue("Suite ${testReport.store.address2}")
                automaticTestPdfForm.getField("CITY").setValue(
                    "${testReport.store.cityName}, ${testReport.store.stateName}, ${testReport.store.postalCode}"
                )

                // Battery health is printed with a percent sign appended, so 87 becomes "87%".
                automaticTestPdfForm.getField("BATTERY").setValue("${testReport.batteryHealth}%")
                automaticTestPdfForm.getField("LOCATION").setValue(testReport.assetLocation.uppercase().ifEmpty {
                    "-"
                })
                // Money fields follow one rule. With a "€" prefix the amount is followed by "
                // EUR", as in "12.50 EUR". Any other prefix goes directly before the amount, as in
                // "$12.50". Tax and total below use the same rule.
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

                // A contact is printed only when both name and phone are non-empty. The name's
                // first lowercase letter is title-cased, and the phone is formatted by
                // formatPhoneNumber with the contact's phone code.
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
                // Repair tables flow in a column starting 193pt from the left edge, with no right
                // margin, between the header and footer bands. Each repair table is 385pt wide,
                // the sum of its five columns.
                document.leftMargin = 193f
                document.rightMargin = 0f

                // With no repairs the total shows "0" and a single placeholder row is added, so
                // the repair column is never empty.
                if (testReport.repairs.isEmpty()){
                    automaticTestPdfForm.getField("TOTALREPAIRS").setValue("0")
                    document.add(createEmptyRepairForCheckIn())
                }else{
                    automaticTestPdfForm.getField("TOTALREPAIRS").setValue("${testReport.repairs.size}")

                    // repairsUnitPrice, repairsQuantity, repairsTax and repairsSubTotal are read
                    // by the repair's index. Each must hold at least as many entries as repairs; a
                    // shorter list throws, and the outer catch logs it.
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
                    // QR and barcode are optional. Each is loaded and placed in its own try, so a
                    // failure of one is logged and leaves the other image and the report in place.
                    val code = testReport.qrCode
                    val imgData: ImageData? = ImageDataFactory.create(code)
                    if (imgData != null) {
                        val image = Image(imgData)
                        image.setWidth(QR_SIDE)
                        image.setHeight(QR_SIDE)
                        image.setFixedPosition(QR_LEFT_MARGIN, QR_TOP_MARGIN)
                        document.add(image)
                    }
                } catch (t: Throwable) {
                    logger.w(t)
                }

                // BAR CODE //
                try {
                    val barcode = testReport.barCode
                    val barimg: ImageData? = ImageDataFactory.create(barcode)
                    if (barimg != null) {
                        val barImage = Image(barimg)
                        barImage.setFixedPosition(BAR_X_AXIS, BAR_Y_AXIS)
                        document.add(barImage)
                    }
                } catch (t: Throwable) {
                    logger.w(t)
                }

                // Closing the Document writes the filled form, repair tables and images to the
                // temp file.
                document.close()
                logger.d("Checkins Automatic Report Created")
            } catch (t: Throwable) {
                logger.w(t, "Error Creating Checkins Automatic Report")
            }
        }
    }

    /**
     * Fills the check-in label template with customer, device, password, battery, contact and
     * repair data, then places the QR and barcode. Returns 1 when the label file exists in
     * Resources.temp afterwards and 0 otherwise. A missing template skips all work, and failures
     * are only logged.
     */
    fun createAutomaticTestLabelPDF(testReport: AutomaticTestLabelPresentation): Int {
        // The output name Label-<id>.pdf in Resources.temp is also used by the check-in label
        // methods below, so labels built for the same id replace each other.
        val dest = Resources.temp + "/" + "Label" + "-" + testReport.id + ".pdf"
        val file = File(dest)
        val path: String = Resources.path.trim()
        val template = File("$path/assets/Checkin-Label-Template.pdf")

        if (template.exists()) {
            try {
                val pdfDoc = PdfDocument(PdfReader(template), PdfWriter(file))
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                // Repairs are shortened for the label by processRepairsForLabels before they are
                // listed and counted.
                val repairs = processRepairsForLabels(testReport.repairs)
                // A blank IMEI or the text "N/A" selects the serial number. It is the same choice
                // as in the reports, with the test written the other way round.
                val deviceImeiOrSerial =
                    if (testReport.basicInfo.imei.isBlank() || testReport.basicInfo.imei == "N/A") {
                        testReport.basicInfo.serialNumber.uppercase()
                    } else {
                        testReport.basicInfo.imei.uppercase()
                    }

                // The Face ID warning is set only when issues contains "- FACE ID" exactly as
                // written, in upper case with the dash prefix.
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
                // An empty location, after upper-casing, prints "-".
                testReport.assetLocation.uppercase().apply {
                    form.getField("LOCATION").setValue(this.ifEmpty { "-" })
                }

                if (testReport.contact.name.isNotEmpty() && testReport.contact.phoneNumber.isNotEmpty()) {
                    val phoneNumber = formatPhoneNumber(
                        testReport.contact.phoneCode, testReport.contact.phoneNumber, false
                    )
                    // Contact names longer than 12 characters keep their first 12 followed by
                    // "...", so a 16-character name prints 15 characters. Line breaks inside the
                    // name are removed, and the formatted phone follows on its own line.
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

                // Empty repairs show a fixed message. Otherwise all shortened repairs are listed,
                // and ITEMS counts those that do not fit the six label rows.
                if (repairs.isEmpty()) {
                    form.getField("ISSUES").setValue("NO ITEMS OR REPAIRS REGISTERED.")
                } else {
                    form.getField("ISSUES").setValue(repairs.joinToString("\n"))

                    val itemsLeft = calculateNumberOfItemsLeft(repairs)

                    if (itemsLeft > 0) {
                        form.getField("ITEMS").setValue("+$itemsLeft more items/repairs...")
                    }
                }

                val document = Document(pdfDoc)

                try {
                    // The QR is 35 by 35 at left 224, bottom 133, and the barcode sits at left 13,
                    // bottom 145. Each is skipped with a log entry when it cannot be loaded.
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

                document.close()

                logger.d(message = "Checkins Automatic Label Created")
            } catch (t: Throwable) {
                logger.w(throwable = t, message = "Error Creating Checkins Automatic Label")
            }
        }

        return when (file.exists()) {
            true -> 1
            false -> 0
        }
    }

    /**
     * Builds the 19mm check-in label in Resources.temp as Label-<id>.pdf. It uses the template
     * with a password box only when includePassword is true. Nothing is returned, and failures are
     * logged.
     */
    fun createCheckInLabel19mm(testReport: PrintInfoModel, printer: Printer) {
        val dest = Resources.temp + "/" + "Label" + "-" + testReport.id + ".pdf"
        val file = File(dest)
        val path: String = Resources.path.trim()

        // includePassword is nullable, and null counts as false, so the template without the
        // password box is used.
        val template = if (printer.includePassword != true) {
            File("$path/assets/CheckIn-Label-19mm.pdf")
        } else {
            File("$path/assets/CheckIn-Label-19mm-with-password.pdf")
        }

        var document: Document? = null
        var filePath = "${Resources.temp}/label-qr.png"

        // The QR is generated before the template check into the shared file label-qr.png in
        // Resources.temp. Other check-in label and report methods overwrite that same file, so it
        // must be read before another generator runs.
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
                // Customer names over 40 characters keep 37 and gain "...", so the field never
                // exceeds 40 characters. A missing customer or name prints "-".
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

                // Held in the outer variable so the catch can close it when a failure happens
                // after it was created.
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
                // Only a Document that already exists is closed. A failure before its creation
                // leaves document null.
                document?.close()

                logger.w(
                    throwable = t, message = "Error Creating Checkins Automatic Label"
                )
            }
        }
    }

    /**
     * Builds the 29mm check-in label: IMEI or serial as text and as a barcode, device, customer,
     * location, color, battery and optional password, plus the QR. Writes Label-<id>.pdf in
     * Resources.temp and returns nothing. Failures are logged.
     */
    fun createCheckInLabel29mm(
        testReport: PrintInfoModel,
        printer: Printer
    ) {
        val reportFile = File(Resources.temp + "/Label-" + testReport.id + ".pdf")
        val pdfTemplate = if (printer.includePassword == true) {
            File(Resources.path.trim() + "/assets/CheckIn-Label-29mm-with-password.pdf")
        } else File(Resources.path.trim() + "/assets/CheckIn-Label-29mm.pdf")

        // isCellularDevice is true only for a non-blank IMEI that is not "N/A". Otherwise the
        // serial number identifies the device, and "-" is used when both are missing.
        val isImeiDevice = testReport.basicInfo?.imei?.isNotBlank() == true
        val isCellularDevice = isImeiDevice && testReport.basicInfo?.imei != "N/A"

        // the IMEI is shown unless it is blank or "N/A", otherwise the serial number
        val deviceIdentifier = if (isCellularDevice) {
            testReport.basicInfo?.imei?.uppercase()
        } else testReport.basicInfo?.serialNumber?.uppercase()
        QrCodes.createLabelQR(
            Resources.temp + "/label-qr.png",
            testReport.id
        )

        // The barcode encodes the same identifier printed in the deviceId field. It is written to
        // the shared barcode.png in Resources.temp.
        QrCodes.createBarcode(
            Resources.temp + "/barcode.png",
            deviceIdentifier ?: "-"
        )

        var document: Document? = null
        if (pdfTemplate.exists()) {
            try {
                val pdf = PdfDocument(
                    PdfReader(pdfTemplate),
                    PdfWriter(reportFile)
                )

                val form = PdfAcroForm.getAcroForm(pdf, true)

                // The caption checks only whether the IMEI is null. deviceIdentifier above also
                // treats a blank or "N/A" IMEI as absent.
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

                // Names over 35 characters keep 32 and gain "...", staying within 35. A missing
                // name prints "-".
                val customerName =  if (
                    ((testReport.customer?.name?.length ?: 0) > 35)
                ) "${testReport.customer?.name?.uppercase()?.substring(0,32)}..." else {
                    testReport.customer?.name?.uppercase() ?: "-"
                }

                form.getField("customerName").setValue(customerName)

                val sanitizedLocation = testReport.assetLocation.uppercase()
                form.getField("assetLocation").setValue(if (sanitizedLocation.isNotEmpty()) sanitizedLocation else "-")

                // Color names match only with exact capitalization: "Black" matches but "black"
                // does not, unlike the diagnostic labels, which lower-case first. Anything else is
                // printed upper-cased, or "-" when absent.
                form.getField("deviceColor").setValue(when(testReport.basicInfo?.color) {
                    "Black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
                    "White" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
                    "Blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
                    "Gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
                    "Silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
                    else -> testReport.basicInfo?.color?.uppercase() ?: "-"
                })

                // Blank battery health prints "-". For Android devices, GOOD, BAD and MEDIUM in
                // any case become localized words and are upper-cased. For other devices the value
                // gets a percent sign, so "87" prints "87%".
                form.getField("battery").setValue(if (
                    testReport.batteryHealth.isNotBlank()
                ) {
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

                try {
                    val qrFile = Resources.temp + "/label-qr.png"
                    ImageDataFactory.create(qrFile)?.let {
                        val imageQR = Image(it)

                        imageQR.setWidth(35f)
                        imageQR.setHeight(35f)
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
                logger.d("Checkins Automatic Label Created")
            } catch (throwable: Throwable) {
                document?.close()
                logger.w(throwable, "Error Creating Checkins Automatic Label")
            }
        }
    }


    /**
     * Generates the 59mm check-in label: fills the label's PDF form fields
     * and adds the QR code and barcode images.
     */
    fun createCheckInLabel59mm(testReport: PrintInfoModel, printer: Printer) {
        val pdf = "${Resources.temp}/Label-${testReport.id}.pdf"
        val file = File(pdf)
        var doc: Document? = null
        val path = Resources.path.trim()
        // The IMEI is used when it is non-blank and not "N/A", otherwise the serial number. Both
        // may be null: then the IMEI field gets an empty string and the barcode encodes "-".
        val imeiExist = !testReport.basicInfo?.imei.isNullOrBlank()
        val imei = if (imeiExist && testReport.basicInfo?.imei != "N/A") {
            testReport.basicInfo?.imei?.uppercase()
        } else {
            testReport.basicInfo?.serialNumber?.uppercase()
        }

        val template = if(printer.includePassword != true){
            File("$path/assets/CheckIn-Label-59mm.pdf")
        }else File("$path/assets/CheckIn-Label-59mm-with-password.pdf")

        // QR and barcode images go to the shared temp files before the template is checked. The
        // repairs are reduced to their descriptions and shortened for the label.
        QrCodes.createLabelQR(Resources.temp + "/label-qr.png", testReport.id)
        QrCodes.createBarcode(Resources.temp + "/barcode.png", imei ?: "-")
        val repairs = processRepairsForLabels(testReport.repairs.map { r -> r.description })

        if (template.exists()) {
            try {
                PdfDocument(PdfReader(template), PdfWriter(file)).let { pdfDoc ->
                    val formPdf = PdfAcroForm.getAcroForm(pdfDoc, true)
                    // The store's language tag drives the title-casing of the contact caption and
                    // the localized more-items text.
                    val locale = Locale.forLanguageTag(testReport.store.language)

                    // The caption is IMEI for any non-null IMEI. The serial-number caption appears
                    // only when the IMEI is null.
                    val imeiLabel = if (testReport.basicInfo?.imei != null) "IMEI" else MR.strings.checkins_table_column_sn.localized()
                    formPdf.getField("LBL_IMEI").setValue(imeiLabel)
                    formPdf.getField("LBL_CREATED_ON").setValue(MR.strings.checkins_table_column_created.localized())
                    formPdf.getField("LBL_CUSTOMER").setValue(MR.strings.checkins_table_column_customer.localized())
                    // The caption is split on runs of whitespace, and each word's lowercase first
                    // letter is title-cased with the store locale. "contact  person" becomes
                    // "Contact Person".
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
                    if (testReport.issues.contains("- FACE ID")) {
                        formPdf.getField("FACEID").setValue(MR.strings.checkin_label_face_id_issue_detected.localized())
                    }

                    formPdf.getField("CREATED").setValue(testReport.date)

                    // Names over 57 characters keep 54 and gain "...", staying within 57. A
                    // missing name prints "-".
                    val customerName = if ((testReport.customer?.name?.length ?: 0) > 57) {
                        "${testReport.customer?.name?.uppercase()?.substring(0, 54)}..."
                    } else {
                        testReport.customer?.name?.uppercase() ?: "-"
                    }

                    formPdf.getField("CUSTOMER").setValue(customerName)

                    // A missing customer phone code or number is passed to formatPhoneNumber as an
                    // empty string, never null.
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

                    // Both contact name and phone must be non-empty. A null contact fails the test
                    // and shows the localized no-contact text.
                    if (testReport.contact?.name?.isNotEmpty() == true && testReport.contact?.phoneNumber?.isNotEmpty() == true) {
                        val formattedPhone = formatPhoneNumber(testReport.contact?.phoneCode ?: "", testReport.contact?.phoneNumber ?: "", insert = false)
                        // Longest contact name shown before it gets cut off with "..."
                        val length = 12
                        val nameOverflow = (testReport.contact?.name?.length ?: 0) > length
                        val endIndex = if (nameOverflow) length else testReport.contact?.name?.length ?: 0
                        if (nameOverflow) {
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
                        if (itemsLeft > 0) {
                            // The count comes from calculateNumberOfItemsLeft and is formatted
                            // into the localized more-items text with the store locale.
                            formPdf.getField("ITEMS").setValue(MR.strings.checkin_label_more_items.localized(locale, itemsLeft))
                        }
                    }

                    val document = Document(pdfDoc)
                    // Kept in doc so the catch below can close the Document if a later step
                    // throws.
                    doc = document

                    try {
                        val qr = Resources.temp + "/label-qr.png"
                        val data = ImageDataFactory.create(qr)

                        data?.let {
                            val cellQR = Image(data)
                            cellQR.setWidth(35f)
                            cellQR.setHeight(35f)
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

                    document.close()
                    logger.d("Checkins Automatic Label Created")
                }
            } catch (err: Throwable) {
                doc?.close()
                logger.w(err, "Error Creating Checkins Automatic Label")
            }
        }
    }

    /**
     * Builds the check-in report in Resources.temp as Report-<id>.pdf from a PrintInfoModel.
     * Unlike the other reports, it computes subtotal, tax and total from the repairs itself and
     * localizes every caption. The QR and barcode are regenerated into the shared temp image files
     * first. Nothing is returned, and failures are logged.
     */
    fun createCheckInReportPDF(testReport: PrintInfoModel) {
        val basePath = Resources.temp
        val reportPath = "$basePath/Report-${testReport.id}.pdf"
        val reportFile = File(reportPath)
        
        // A non-blank IMEI other than "N/A" wins, otherwise the serial number. The barcode gets
        // "-" when both are missing.
        val imei = if (!testReport.basicInfo?.imei.isNullOrBlank() && testReport.basicInfo?.imei != "N/A") {
            testReport.basicInfo?.imei?.uppercase()
        } else {
            testReport.basicInfo?.serialNumber?.uppercase()
        }

        // Create QR codes and barcode
        QrCodes.createLabelQR("${Resources.temp}/label-qr.png", testReport.id)
        QrCodes.createBarcode("${Resources.temp}/barcode.png", imei ?: "-")
        
        // A non-blank untested text selects the untested template. It later also fills the
        // untested caption and the UNTESTED field.
        val templateName = if (testReport.untested.isNotBlank()) {
            "CheckIn-Untested-Report-Template.pdf"
        } else {
            "CheckIn-Tested-Report-Template.pdf"
        }

        val path = "${Resources.path.trim()}/assets/$templateName"
        val file = File(path)

        var pdfDoc: PdfDocument? = null
        var document: Document? = null

        if (file.exists()) {
            try {
                val reader = PdfReader(file)
                val writer = PdfWriter(reportFile)
                
                pdfDoc = PdfDocument(reader, writer)
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                
                // Accessory bullets are prepared before the fields, so the ACCESSORIES field below
                // can choose between them and the localized none text.
                val modifiedAccessories = formatAccessories(testReport.accessories)
                
                // Set all PDF form fields
                val locale = java.util.Locale.forLanguageTag(testReport.store.language)
                
                val lblCreatedOn = form.getField("LBL_CREATED_ON")
                lblCreatedOn.setValue(MR.strings.checkins_table_column_created.localized())
                
                val lblCustomer = form.getField("LBL_CUSTOMER")
                lblCustomer.setValue(MR.strings.checkins_table_column_customer.localized())
                
                val lbCustomerContact = form.getField("LBL_CONTACT_PERSON")
                // Each whitespace-separated word of the caption takes the first rule that fits. A
                // word with a hyphen and a digit is lower-cased and then gets a title-cased first
                // letter, so "ABC-12" becomes "Abc-12". A word with no lowercase letters stays as
                // it is, so "IMEI" stays. Any other word gets a title-cased first letter.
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
                // The page caption is fixed at 1 of 1 and formatted with the store locale.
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
                // A missing customer leaves the customer and email fields empty. An empty phone
                // code and number are passed to formatPhoneNumber.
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
                // Addresses longer than 35 characters are cut to 35 and followed by "...".
                if (testReport.store.address.length > 35) {
                    address.setValue(testReport.store.address.substring(0, 35) + "...")
                } else {
                    address.setValue(testReport.store.address + ",")
                }
                
                val suite = form.getField("SUITE")
                suite.setValue("Suite ${testReport.store.address2}")
                
                val city = form.getField("CITY")
                city.setValue("${testReport.store.cityName}, ${testReport.store.stateName}, ${testReport.store.postalCode}")
                
                val battery = form.getField("BATTERY")
                // For Android, GOOD, MEDIUM and BAD in any case become localized words, and other
                // values are printed upper-cased as given. Non-Android values get a percent sign
                // appended.
                battery.setValue(if (testReport.isAndroid()) {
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

                // The subtotal is the sum of quantity times unit price over all repairs. Lines of
                // 2 × 10.0 and 1 × 5.5 give 25.5, printed with two decimals.
                var subTotal = 0.0
                testReport.repairs.forEach { 
                    subTotal += (it.quantity * it.unitPrice)
                }
                
                val subtotalField = form.getField("SUBTOTAL")
                subtotalField.setValue(if (testReport.store.country?.currencyPrefix == "€") {
                    "${subTotal.format2Decimals()} EUR"
                } else {
                    "${testReport.store.country?.currencyPrefix}${subTotal.format2Decimals()}"
                })

                val taxPercentField = form.getField("TAXPERCENT")
                taxPercentField.setValue("(${testReport.taxPercent}%)")

                var totalTaxes = 0.0
                // Tax is charged only on repairs with includeTax set, at taxPercent / 100. With a
                // rate of 0.1, a taxable line of 2 × 10.0 adds 2.0, and lines without includeTax
                // add nothing.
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
                // Total is the computed subtotal plus the computed tax: 25.5 + 2.0 = 27.5 in the
                // example above, printed with the same EUR-suffix or prefix rule.
                totalField.setValue(if (testReport.store.country?.currencyPrefix == "€") {
                    "${(subTotal + totalTaxes).format2Decimals()} EUR"
                } else {
                    "${testReport.store.country?.currencyPrefix}${(subTotal + totalTaxes).format2Decimals()}"
                })

                // Contact persons
                val contact = testReport.contact
                // A name without a phone, or no name at all, shows the localized no-contact text.
                // CONTACTPHONE is filled only when both exist.
                if (!contact?.name.isNullOrEmpty()) {
                    if (!contact?.phoneNumber.isNullOrEmpty()) {
                        val contactPhone = formatPhoneNumber(
                            contact?.phoneCode ?: "",
                            contact?.phoneNumber ?: "",
                            false
                        )
                        
                        val contactPerson = form.getField("CONTACT")
                        contactPerson.setValue(contact?.name?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() })
                        
                        val contactPhoneField = form.getField("CONTACTPHONE")
                        contactPhoneField.setValue(contactPhone)
                    } else {
                        val contactPerson = form.getField("CONTACT")
                        // Line breaks are stripped from the localized text so it prints on one
                        // line in the report field.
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
                // Same repair column as the other check-in reports: starting 193pt from the left,
                // between the header and footer bands.
                document.setTopMargin(PAGE_HEADER_HEIGHT)
                document.setBottomMargin(PAGE_FOOTER_HEIGHT)
                document.setLeftMargin(193f)
                document.setRightMargin(0f)

                // Add repairs table
                if (testReport.repairs.isEmpty()) {
                    val totalRepairs = form.getField("TOTALREPAIRS")
                    totalRepairs.setValue("0")
                    document.add(createEmptyRepairForCheckIn())
                } else {
                    val totalRepairs = form.getField("TOTALREPAIRS")
                    totalRepairs.setValue(testReport.repairs.size.toString())
                    
                    // Each repair becomes one row: unit price with two decimals, quantity, the
                    // localized yes or "-" for tax, and the line subtotal, quantity times unit
                    // price, with the EUR-suffix or prefix rule.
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
                    // The images are read from the files generated at the start of this method, in
                    // the same shared temp paths the labels use.
                    val qrCodePath = "${Resources.temp}/label-qr.png"
                    val imageData = ImageDataFactory.create(qrCodePath)
                    if (imageData != null) {
                        val qrCodeImage = Image(imageData)
                        qrCodeImage.setWidth(QR_SIDE)
                        qrCodeImage.setHeight(QR_SIDE)
                        qrCodeImage.setFixedPosition(QR_LEFT_MARGIN, QR_TOP_MARGIN)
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
                        barcodeImage.setFixedPosition(BAR_X_AXIS, BAR_Y_AXIS)
                        document.add(barcodeImage)
                    }
                } catch (e: Throwable) {
                    logger.w(e)
                }

                document.close()
                logger.d("Checkins Automatic Report Created")
            } catch (e: Throwable) {
                // Closes the Document only if it was created before the failure.
                document?.close()
                logger.w(e, "Error Creating Checkins Automatic Report")
            }
        }
    }

    /**
     * Fills the tested or untested check-in report template from a manual check-in, where device
     * and store data are nullable. It prints precomputed money values and per-repair lists.
     * Returns 1 when a file exists at path afterwards and 0 otherwise.
     */
    fun createManualTestReportPDF(
        resourcesPath: String,
        path: String,
        testReport: ManualTestReportPresentation
    ): Int {
        val file = File(path)
        val processedPath = resourcesPath.trim()
        // deviceUntested is nullable, and only true selects the untested template.
        val template = if (testReport.deviceUntested == true) File("$processedPath/assets/CheckIn-Untested-Report-Template.pdf") else File("$processedPath/assets/CheckIn-Tested-Report-Template.pdf")
        if (template.exists()) {
            try {
                val pdfDoc = PdfDocument(PdfReader(template), PdfWriter(file))
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                val document = Document(pdfDoc)
                val info = testReport.manualCheckInInfo
                // A null or blank IMEI falls back to the serial number. Unlike the automatic
                // report, the text "N/A" is not checked here, so it is printed as the IMEI.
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

                // A missing store or address counts as length 0 and takes the short branch.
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
                // Same EUR-suffix or prefix rule as the automatic report, applied to a nullable
                // store, country and amounts.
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

                if (testReport.deviceUntested == true) {
                    form.getField("UNTESTED").setValue(testReport.untested)
                }

                document.setTopMargin(PAGE_HEADER_HEIGHT)
                document.setBottomMargin(PAGE_FOOTER_HEIGHT)
                document.setLeftMargin(193f)
                document.setRightMargin(0f)
                // Null and empty repair lists both count as no repairs. Otherwise the parallel
                // lists are read by each repair's index, as in the automatic report.
                if (testReport.repairs.isNullOrEmpty()) {
                    form.getField("TOTALREPAIRS").setValue("0")
                    document.add(createEmptyRepairForCheckIn())
                } else {
                    form.getField("TOTALREPAIRS").setValue("${testReport.repairs?.size}")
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
                // QR and barcode use the shared report size and positions, each in its own try.
                try {
                    val qrCode = testReport.qrCode
                    val qrData = ImageDataFactory.create(qrCode)
                    qrData?.let {
                        val qrImg = Image(it)
                        qrImg.setWidth(QR_SIDE)
                        qrImg.setHeight(QR_SIDE)
                        qrImg.setFixedPosition(QR_LEFT_MARGIN, QR_TOP_MARGIN)
                        document.add(qrImg)
                    }
                } catch (t: Throwable) {
                    logger.w(t)
                }

                try {
                    val barCode = testReport.barCode
                    val barcodeData = ImageDataFactory.create(barCode)
                    barcodeData?.let {
                        val barcodeImg = Image(it)
                        barcodeImg.setFixedPosition(BAR_X_AXIS, BAR_Y_AXIS)
                        document.add(barcodeImg)
                    }
                } catch (t: Throwable) {
                    logger.w(t)
                }

                document.close()

                logger.d("Checkins Manual Report Created")
            } catch (e: Throwable) {
                logger.w(e, "Error Creating Checkins Manual Report")
            }
        }
        return if (file.exists()) 1 else 0
    }

    /**
     * Fills the check-in label template from a manual check-in and places the QR and barcode at
     * the same positions as createAutomaticTestLabelPDF. Returns 1 when a file exists at path
     * afterwards and 0 otherwise.
     */
    fun createManualTestLabelPDF(resourcesPath: String, path: String, testReport : ManualTestLabelPresentation): Int {
        val file = File(path)
        // Image positions and QR size are kept in locals. They match the literals used by
        // createAutomaticTestLabelPDF.
        val xQR = 224f
        val yQR = 133f
        val widthQR = 35f
        val heightQR = 35f
        val xTextImage = 13f
        val yTextImage = 145f

        val template = File("${resourcesPath.trim()}/assets/Checkin-Label-Template.pdf")

        if (template.exists()) {
            try {
                val pdfDoc = PdfDocument(PdfReader(template), PdfWriter(file))
                val form = PdfAcroForm.getAcroForm(pdfDoc, true)
                val repairs = processRepairsForLabels(testReport.repairs)
                // A null or blank IMEI falls back to the serial number. "N/A" is not treated as
                // missing here.
                val deviceImeiOrSerial = if (!testReport.manualCheckInInfo.deviceImei.isNullOrBlank()) {
                    testReport.manualCheckInInfo.deviceImei?.uppercase()
                } else {
                    testReport.manualCheckInInfo.deviceSerialNumber?.uppercase()
                }
                form.getField("CREATED").setValue(testReport.date)
                form.getField("CUSTOMER").setValue(testReport.customer.name.uppercase())
                form.getField("PHONENUMBER").setValue(testReport.customer.phoneNumber)
                form.getField("DEVICE").setValue("${testReport.manualCheckInInfo.deviceModel?.uppercase()} / " +
                        testReport.manualCheckInInfo.deviceManufacturer?.uppercase())
                // The password comes from the manual check-in data and is printed as entered,
                // without any change of case.
                form.getField("PASSWORD").setValue(testReport.manualCheckInInfo.devicePassword)
                form.getField("COLOR").setValue(testReport.manualCheckInInfo.deviceColor?.uppercase())
                form.getField("CHECKIN").setValue(testReport.id.uppercase())
                form.getField("IMEI").setValue(deviceImeiOrSerial)
                // A percent sign is appended only when the value lacks one, so "87" and "87%" both
                // print "87%".
                form.getField("BATTERY").setValue(if (testReport.batteryHealth.contains("%")) {
                    testReport.batteryHealth.uppercase()
                } else {
                    "${testReport.batteryHealth.uppercase()}%"
                })
                form.getField("LOCATION").setValue(testReport.assetLocation.uppercase().let { location ->
                    if (location.isEmpty()) "-" else location
                })
                if (testReport.contact.name.isNotEmpty() && testReport.contact.phoneNumber.isNotEmpty()) {
                    val formattedPhoneNumber = formatPhoneNumber(
                        testReport.contact.phoneCode,
                        testReport.contact.phoneNumber,
                        false
                    )
                    // Same 12-character limit as the other labels: longer names keep 12 characters
                    // plus "...", line breaks are removed, and the phone goes on the next line.
                    val maxNameSize = 12
                    val hasExcessiveValues = testReport.contact.name.length > maxNameSize
                    val stringEnd = if (hasExcessiveValues) maxNameSize else testReport.contact.name.length
                    if (hasExcessiveValues) {
                        form.getField("CONTACT")
                            .setValue("${testReport.contact.name.uppercase().replace("\n", "").substring(0, stringEnd)}...\n$formattedPhoneNumber\n")
                    } else {
                        form.getField("CONTACT")
                            .setValue("${testReport.contact.name.uppercase().replace("\n", "").substring(0, stringEnd)}\n$formattedPhoneNumber\n")
                    }
                } else {
                    form.getField("CONTACT").setValue("NO CONTACT\nPERSON ADDED")
                }
                if (repairs.isEmpty()) {
                    form.getField("ISSUES").setValue("NO ITEMS OR REPAIRS REGISTERED.")
                } else {
                    form.getField("ISSUES").setValue(repairs.joinToString(separator = "\n"))
                    val itemsLeft = calculateNumberOfItemsLeft(repairs)
                    if (itemsLeft > 0) {
                        form.getField("ITEMS").setValue("+$itemsLeft more items/repairs...")
                    }
                }
                val document = Document(pdfDoc)
                // runCatching plays the same role as the try blocks elsewhere. An image that fails
                // to load is logged and skipped.
                runCatching {
                    val qrData = ImageDataFactory.create(testReport.qrCode)
                    if (qrData != null) {
                        val image = Image(qrData)
                        image.setWidth(widthQR)
                        image.setHeight(heightQR)
                        image.setFixedPosition(xQR, yQR)
                        document.add(image)
                    }
                }.onFailure { exception ->
                    logger.w(exception)
                }
                runCatching {
                    val barcodeData = ImageDataFactory.create(testReport.barCode)
                    if (barcodeData != null) {
                        val barcodeImage = Image(barcodeData)
                        barcodeImage.setFixedPosition(xTextImage, yTextImage)
                        document.add(barcodeImage)
                    }
                }.onFailure { exception ->
                    logger.w(exception)
                }
                document.close()
                logger.d("Checkins Manual Label Created")
            } catch (exception: Throwable) {
                logger.w(exception, "Error Creating Checkins Manual Label")
            }
        }
        return if (file.exists()) 1 else 0
    }

    /**
     * Copies the report at pathOrigin to pathToSave, replacing any file already there. Returns 0
     * when the source is missing and 1 when the copy exists afterwards. Errors from copyTo are not
     * caught here and reach the caller.
     */
    fun saveReportPDF(pathOrigin: String, pathToSave: String): Int {
        val fileToSave = File(pathOrigin)
        val savedFile = File(pathToSave)
        return if (fileToSave.exists()) {
            fileToSave.copyTo(savedFile, true)
            if (savedFile.exists()) 1 else 0
        } else {
            0
        }
    }

    /**
     * Same copy rule as saveReportPDF, applied to label files.
     */
    fun saveLabelPDF(pathOrigin: String, pathToSave: String): Int {
        val fileToSave = File(pathOrigin)
        val savedFile = File(pathToSave)
        return if (fileToSave.exists()) {
            fileToSave.copyTo(savedFile, true)
            if (savedFile.exists()) 1 else 0
        } else {
            0
        }
    }

    /**
     * Turns a stored accessories string into bullet lines. Example: "[Case, None, Charger]" loses
     * its brackets and splits into "Case", " None" and " Charger". The None entry is dropped, and
     * the result is "• Case" and "•  Charger", the second keeping its leading space.
     */
    private fun formatAccessories(accessories: String): List<String> {
        val processedAccessories = arrayListOf<String>()
        // Pipes and square brackets are removed anywhere in the string, not only at its ends.
        val accessoriesList = accessories.replace("|", "")
            .replace("[", "")
            .replace("]", "")
            .split(",")
        accessoriesList.forEach {
            // Empty pieces from doubled commas are dropped, as is any piece equal to None after
            // trimming. A piece made only of spaces is kept.
            if (it.isNotEmpty() && it.trim() != "None") {
                processedAccessories.add("\u2022 $it")
            }
        }
        return processedAccessories
    }

    /**
     * Shortens repair texts for the label's issue list. Every hyphen is removed first. A text of
     * more than two lines then keeps its first two lines, the second indented, with "..."
     * appended; otherwise a text over 50 characters keeps 49 characters plus "...".
     */
    private fun processRepairsForLabels(repairs: List<String>): List<String> {
        val processedRepairs = arrayListOf<String>()
        repairs.forEach {
            // Hyphens inside words go too, so "- Screen" becomes " Screen" and "Wi-Fi" becomes
            // "WiFi".
            val repair = it.replace("-", "")
            val repairLines = repair.lines().size
            val repairCharacters = repair.length
            when {
                // A text made only of hyphens becomes empty here and is left out of the result.
                repair.isNotEmpty() -> {
                    when {
                        // For "A\nB\nC" the result is "A", a line break, two spaces, then "B...".
                        repairLines > 2 -> {
                            val repairReducedLines = "${repair.lines()[0]}\n  ${repair.lines()[1]}..."
                            processedRepairs.add(repairReducedLines)
                        }
                        // A 60-character single line becomes 49 characters plus "...", 52 in all.
                        // A two-line text over 50 characters is also cut here, possibly inside its
                        // second line.
                        repairCharacters > 50 -> {
                            val repairReducedCharacters = "${repair.substring(0, 49)}..."
                            processedRepairs.add(repairReducedCharacters)
                        }
                        else -> {
                            processedRepairs.add(repair)
                        }
                    }
                }
            }
        }
        return processedRepairs
    }

    /**
     * Counts repairs that do not fit the six label rows, where a repair spanning several lines
     * takes several rows. Example: line counts 2, 2, 2 and 1 reach 6 after three items, and the
     * fourth makes 7, so 1 is returned.
     */
    private fun calculateNumberOfItemsLeft(items: List<String>): Int {
        val availableRows = 6
        var currentLines = 0
        // The return inside forEachIndexed leaves the whole function at the first item that pushes
        // the total past six. That item and everything after it count as left over.
        items.forEachIndexed { index, item ->
            val itemLines = item.split("\n").size
            currentLines += itemLines
            if (currentLines > availableRows) {
                return (items.size - index)
            }
        }
        // Reached only when the rows never overflow, which means at most six lines and so at most
        // six items. Six single-line items give 6 - 6 = 0.
        return if (items.size < availableRows) 0 else (items.size - availableRows)
    }

    /**
     * 17 rows fit the first page and 22 fit each additional page. 17 devices give 1 page, 18 give
     * 2, 39 give 2 and 40 give 3. Zero devices still give 1.
     */
    private fun calculateNumberOfPages(itemsSize: Int): Int {
        val firstPageAvailableRows = 17
        val additionalPageAvailableRows = 22
        val quantityOfPages: Int = if (itemsSize <= firstPageAvailableRows) {
            1
        } else {
            val pendingRows = itemsSize - firstPageAvailableRows
            val filledPages = pendingRows / additionalPageAvailableRows
            // Adds one page for a partial remainder: 23 pending rows give 1 full page plus 1
            // partial page.
            val noFilledPages = if (filledPages * additionalPageAvailableRows < pendingRows) 1 else 0
            filledPages + noFilledPages + 1
        }
        return quantityOfPages
    }

    /**
     * First device index for page 2 and later: 17 for page 2, 39 for page 3 and 61 for page 4,
     * that is 17 + 22 × (page - 2). Page 1 is covered by the 17-device cap in
     * createDiagnosticReportPDF.
     */
    private fun calculateItemsIndexStart(page: Int): Int {
        val firstPageStartIndex = 17
        val additionalPageAvailableRows = 22
        return if (page == 2) firstPageStartIndex else {
            firstPageStartIndex.plus(additionalPageAvailableRows.times((page - 2)))
        }
    }

    /**
     * Exclusive end index for page 2 and later: 39 for page 2 and 61 for page 3, so each
     * additional page slices 22 devices.
     */
    private fun calculateItemsIndexEnd(page: Int, itemsSize: Int): Int {
        val firstPageEndIndex = 39
        val additionalPageAvailableRows = 22
        val endIndex = if (page == 2) firstPageEndIndex else {
            firstPageEndIndex.plus(additionalPageAvailableRows.times((page - 2)))
        }
        // Capped at the device count so the last page stops at the final device: with 45 devices
        // page 3 ends at 45.
        return if (endIndex > itemsSize) itemsSize else endIndex
    }

    /**
     * Deletes the temporary files of createDiagnosticReportPDF: the -1 first-page file and, for
     * each page from 2 to size, its -n file and its -n-aux merge file. Files that are missing are
     * skipped.
     */
    private fun deleteTemporaryFiles(path: String, size: Int) {
        val firstFile = File(path.replace(".pdf", "-1.pdf"))
        if (firstFile.exists()) {
            firstFile.delete()
        }
        (2..size).forEach {
            val auxFile = File(path.replace(".pdf", "-${it}-aux.pdf"))
            val additionalFile = File(path.replace(".pdf", "-${it}.pdf"))
            if (auxFile.exists()) {
                auxFile.delete()
            }
            if (additionalFile.exists()) {
                additionalFile.delete()
            }
        }
    }

    /**
     * One repair as a one-row, five-column table with no borders at 8pt. Each call returns its own
     * table, so a report's repair list is a stack of separate tables.
     */
    private fun createRepairForCheckIn(repair: String, price: String, quantity: String, taxes: String, subtotal: String) : Table {
        // Columns for description, price, quantity, tax and subtotal sum to 385pt.
        val itemColumnWidths = floatArrayOf(190f, 65f, 40f, 40f, 50f)
        val tableItem = Table(itemColumnWidths).setBorder(Border.NO_BORDER)
        val paragraphRepair = Paragraph(repair).setFontSize(8f)
        val paragraphPrice = Paragraph(price).setFontSize(8f)
        val paragraphQuantity = Paragraph(quantity).setFontSize(8f)
        val paragraphTaxes = Paragraph(taxes).setFontSize(8f)
        val paragraphSubtotal= Paragraph(subtotal).setFontSize(8f)
        tableItem.addCell(Cell().add(paragraphRepair).setBorder(Border.NO_BORDER))
        tableItem.addCell(Cell().add(paragraphPrice).setBorder(Border.NO_BORDER))
        tableItem.addCell(Cell().add(paragraphQuantity).setBorder(Border.NO_BORDER))
        tableItem.addCell(Cell().add(paragraphTaxes).setBorder(Border.NO_BORDER))
        tableItem.addCell(Cell().add(paragraphSubtotal).setBorder(Border.NO_BORDER))
        return tableItem
    }

    /**
     * Placeholder row for a check-in with no repairs: a single 385pt column, matching the width of
     * the repair rows. The text is fixed English, not localized.
     */
    private fun createEmptyRepairForCheckIn() : Table {
        val itemColumnWidths = floatArrayOf(385f)
        val tableItem = Table(itemColumnWidths).setBorder(Border.NO_BORDER)
        val paragraphRepair = Paragraph("No repairs or items added.").setFontSize(8f)
        tableItem.addCell(Cell().add(paragraphRepair).setBorder(Border.NO_BORDER))
        return tableItem
    }

    /**
     * Lays out one inventory section: an optional title, the column header, one row per item with
     * faint dashed dividers between rows, then a totals row. An empty item list gets a
     * no-inventory notice in place of the totals row.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun createSectionForInventory(
        document: Document,
        title: String? = null,
        items: List<InventoryItem>
    ) {

        if (!title.isNullOrEmpty()) {
            document.add(createTitleForInventorySection(title = title))
        }

        document.add(createHeaderForInventorySection())

        var onShelf = 0
        var inOrders = 0
        // Row numbers start at 1, and on-shelf and in-order counts are summed for the totals.
        // Items with 3 and 1, and with 2 and 0, give totals of 2 items, 5 on shelf and 1 in
        // orders.
        items.forEachIndexed { counter, item ->
            document.add(createItemRowForInventorySection(number = (counter + 1).toString(), itemInfo = item))
            // No divider follows the last item, so the totals row sits directly under it.
            val lastItem = counter + 1 == items.size
            if (!lastItem) {
                document.add(
                    LineSeparator(DashedLine())
                        .setWidth(419f)
                        .setOpacity(0.15F)
                )
            }
            onShelf += item.onShelf
            inOrders += item.inOrders
        }

        // An empty section shows a two-part notice instead of a zero totals row. Building it is
        // wrapped in its own try, so a failure there is logged without stopping the report.
        if (items.isNotEmpty()) {
            document.add(
                createTotalsRowForInventorySection(
                    total = items.size.toString(),
                    onShelf = onShelf.toString(),
                    inOrders = inOrders.toString(),
                )
            )
        } else {
            try {
                // Three columns: the bold right-aligned no-inventory text, a centered bar, and the
                // gray left-aligned setup hint.
                val emptySectionColumnWidths = floatArrayOf(185f, 5f, 232f)
                val tableEmptySection = Table(emptySectionColumnWidths)
                    .setBorder(Border.NO_BORDER)

                val paragraphNoInventory = Paragraph(MR.strings.inventory_pdf_no_inventory_added.localized())
                    .setFontSize(6f)
                    .setTextAlignment(TextAlignment.RIGHT)
                    .setFontColor(ColorConstants.BLACK)
                    .setBold()
                    .setPaddingTop(5f)

                val paragraphDivider = Paragraph("|")
                    .setFontSize(10f)
                    .setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(ColorConstants.BLACK)
                    .setBold()
                    .setPaddingTop(5f)

                val paragraphSetupInventory = Paragraph(MR.strings.inventory_table_empty_setup.localized())
                    .setFontSize(6f)
                    .setTextAlignment(TextAlignment.LEFT)
                    .setFontColor(ColorConstants.GRAY)
                    .setPaddingTop(5f)

                tableEmptySection.addCell(
                    Cell()
                        .add(paragraphNoInventory)
                        .setVerticalAlignment(VerticalAlignment.MIDDLE)
                        .setBorder(Border.NO_BORDER)
                        .setMargin(10f)
                )
                tableEmptySection.addCell(
                    Cell()
                        .add(paragraphDivider)
                        .setVerticalAlignment(VerticalAlignment.MIDDLE)
                        .setBorder(Border.NO_BORDER)
                        .setMargin(10f)
                )
                tableEmptySection.addCell(
                    Cell()
                        .add(paragraphSetupInventory)
                        .setVerticalAlignment(VerticalAlignment.MIDDLE)
                        .setBorder(Border.NO_BORDER)
                        .setMargin(10f)
                )
                document.add(tableEmptySection)
            } catch (throwable: Throwable) {
                logger.w(throwable)
            }
        }
    }

    /**
     * Section title in a 40pt cell, followed by a faint rule 377pt wide in a 380pt cell, with 5pt
     * margins above and below.
     */
    private fun createTitleForInventorySection(title: String): Table {
        val titleColumnWidths = floatArrayOf(40f, 380f)
        val titleTable = Table(titleColumnWidths)
            .setBorder(Border.NO_BORDER)
            .setMarginTop(5f)
            .setMarginBottom(5f)

        val paragraphTitle = Paragraph(title)
            .setFontSize(7.5f)
            .setTextAlignment(TextAlignment.LEFT)
            .setBold()

        titleTable.addCell(
            Cell()
                .add(paragraphTitle)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        titleTable.addCell(
            Cell()
                .add(
                    LineSeparator(SolidLine())
                        .setWidth(377f)
                        .setOpacity(0.15F)
                )
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        return titleTable
    }

    /**
     * Gray rounded header row with the six column captions: #, item, SKU, on shelf, in orders and
     * total stock.
     */
    private fun createHeaderForInventorySection(): Table {
        val headerColumnWidths = floatArrayOf(24f, 160f, 108f, 40f, 40f, 50f)
        // The second setBorder replaces the NO_BORDER set just before it, leaving a zero-width
        // black border. The rounded corners come from BorderRadius 7.
        val headerTable = Table(headerColumnWidths)
            .setMarginTop(3f)
            .setBorder(Border.NO_BORDER)
            .setBorder(SolidBorder(ColorConstants.BLACK, 0f, 0f))
            .setBorderRadius(BorderRadius(7f))
            .setBackgroundColor(DeviceRgb(246, 246, 246))

        val paragraphNumber = Paragraph("#")
            .setFontSize(7f)
            .setTextAlignment(TextAlignment.CENTER)

        val paragraphItem = Paragraph(MR.strings.checkin_ticket_item.localized().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        })
            .setFontSize(7f)
            .setTextAlignment(TextAlignment.LEFT)

        val paragraphSku = Paragraph("SKU")
            .setFontSize(7f)
            .setTextAlignment(TextAlignment.LEFT)

        val paragraphOnShelf = Paragraph(MR.strings.inventory_table_header_shelf.localized().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        })
            .setFontSize(7f)
            .setTextAlignment(TextAlignment.CENTER)

        val paragraphInOrders = Paragraph(MR.strings.inventory_table_header_orders.localized().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        })
            .setFontSize(7f)
            .setTextAlignment(TextAlignment.CENTER)

        val paragraphTotalStock = Paragraph(MR.strings.inventory_pdf_total_stock.localized().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        })
            .setFontSize(7f)
            .setTextAlignment(TextAlignment.RIGHT)

        headerTable.addCell(
            Cell()
                .add(paragraphNumber)
                .setHorizontalAlignment(HorizontalAlignment.CENTER)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        headerTable.addCell(
            Cell()
                .add(paragraphItem)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        headerTable.addCell(
            Cell()
                .add(paragraphSku)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        headerTable.addCell(
            Cell()
                .add(paragraphOnShelf)
                .setHorizontalAlignment(HorizontalAlignment.CENTER)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        headerTable.addCell(
            Cell()
                .add(paragraphInOrders)
                .setHorizontalAlignment(HorizontalAlignment.CENTER)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        headerTable.addCell(
            Cell()
                .add(paragraphTotalStock)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
                .setMargin(10f)
        )
        return headerTable
    }

    /**
     * One inventory item as a six-column row: number, name, SKUs joined by commas, on-shelf count,
     * in-order count and a boxed total.
     */
    private fun createItemRowForInventorySection(number: String, itemInfo: InventoryItem): Table {
        val itemColumnWidths = floatArrayOf(25f, 160f, 110f, 40f, 40f, 50f)
        val tableItem = Table(itemColumnWidths).setBorder(Border.NO_BORDER)

        // Total stock is on shelf plus in orders, so 3 and 1 print a boxed 4. It is set at 8pt,
        // larger than the 6pt cells beside it.
        val totalStock = itemInfo.onShelf + itemInfo.inOrders
        val paragraphNumber = Paragraph(number)
            .setFontSize(6f)
            .setTextAlignment(TextAlignment.CENTER)

        val paragraphItem = Paragraph(itemInfo.name).setFontSize(6f)
        val paragraphSku = Paragraph(itemInfo.skus.joinToString(", ")).setFontSize(6f)

        val paragraphOnShelf = Paragraph(itemInfo.onShelf.toString())
            .setFontSize(6f)
            .setTextAlignment(TextAlignment.CENTER)

        val paragraphInOrder = Paragraph(itemInfo.inOrders.toString())
            .setFontSize(6f)
            .setTextAlignment(TextAlignment.CENTER)

        val paragraphTotal = Paragraph(totalStock.toString())
            .setFontSize(8f)
            .setTextAlignment(TextAlignment.CENTER)
            .setBorder(SolidBorder(ColorConstants.BLACK, 0.5f, 0.3f))

        tableItem.addCell(
            Cell()
                .add(paragraphNumber)
                .setHorizontalAlignment(HorizontalAlignment.CENTER)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        tableItem.addCell(
            Cell()
                .add(paragraphItem)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        tableItem.addCell(
            Cell()
                .add(paragraphSku)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        tableItem.addCell(
            Cell()
                .add(paragraphOnShelf)
                .setHorizontalAlignment(HorizontalAlignment.CENTER)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        tableItem.addCell(
            Cell()
                .add(paragraphInOrder)
                .setHorizontalAlignment(HorizontalAlignment.CENTER)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
        )
        tableItem.addCell(
            Cell()
                .add(paragraphTotal)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
                .setMargin(10f)
        )
        return tableItem
    }

    /**
     * Totals row of three dark rounded badges: item count, on-shelf sum and in-order sum, laid out
     * across five columns.
     */
    private fun createTotalsRowForInventorySection(
        total: String,
        onShelf: String,
        inOrders: String,
    ): Table {
        val totalsColumnWidths = floatArrayOf(50f, 230f, 50f, 50f, 40f)
        val tableTotals =
            Table(totalsColumnWidths).setBorder(Border.NO_BORDER)

        val paragraphTotalItems = Paragraph(
            "${MR.strings.inventory_import_csv_total.localized()}: $total"
        )
            .setFontSize(5f)
            .setTextAlignment(TextAlignment.CENTER)
            .setBorder(SolidBorder(ColorConstants.BLACK, 0.5f, 0.3f))
            .setBackgroundColor(DeviceRgb(43, 43, 43))
            .setBorderRadius(BorderRadius(7f))
            .setFontColor(ColorConstants.WHITE)
            .setPaddingTop(2f)
            .setPaddingBottom(2f)

        val paragraphOnShelf = Paragraph(
            "${MR.strings.inventory_table_header_shelf.localized()}: $onShelf"
        )
            .setFontSize(5f)
            .setTextAlignment(TextAlignment.CENTER)
            .setBorder(SolidBorder(ColorConstants.BLACK, 0.5f, 0.3f))
            .setBackgroundColor(DeviceRgb(43, 43, 43))
            .setBorderRadius(BorderRadius(7f))
            .setFontColor(ColorConstants.WHITE)
            .setPaddingTop(2f)
            .setPaddingBottom(2f)

        val paragraphInOrder = Paragraph(
            "${MR.strings.inventory_table_header_orders.localized()}: $inOrders"
        )
            .setFontSize(5f)
            .setTextAlignment(TextAlignment.CENTER)
            .setBorder(SolidBorder(ColorConstants.BLACK, 0.5f, 0.3f))
            .setBackgroundColor(DeviceRgb(43, 43, 43))
            .setBorderRadius(BorderRadius(7f))
            .setFontColor(ColorConstants.WHITE)
            .setPaddingTop(2f)
            .setPaddingBottom(2f)

        tableTotals.addCell(
            Cell()
                .add(paragraphTotalItems)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
                .setMargin(10f)
        )
        // Empty cells in the second and fifth columns act as spacers, one between the badges and
        // one after them.
        tableTotals.addCell(
            Cell()
                .setBorder(Border.NO_BORDER)
        )
        tableTotals.addCell(
            Cell()
                .add(paragraphOnShelf)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
                .setMargin(10f)
        )
        tableTotals.addCell(
            Cell()
                .add(paragraphInOrder)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
                .setMargin(10f)
        )
        tableTotals.addCell(
            Cell()
                .setBorder(Border.NO_BORDER)
        )
        return tableTotals
    }

    /**
     * Footer table for one page: a dark page-of badge and the printing date, with empty spacer
     * cells in the first and third columns.
     */
    private fun createPageFooter(page: Int, totalPages: Int, date: String): Table {
        val pageFooterColumnWidths = floatArrayOf(18f, 46f, 230f, 129f)
        // setFixedPosition with a page number places the table on that page at left 10, bottom 15,
        // 436 wide, whatever page layout is currently on. That page must still be open, which
        // disabled immediate flushing ensures in createInventoryReportPDF.
        val tablePageFooter =
            Table(pageFooterColumnWidths)
                .setBorder(Border.NO_BORDER)
                .setFixedPosition(page, 10f, 15f, 436f)

        // The page-of text uses the default locale, unlike createCheckInReportPDF, which passes
        // the store locale.
        val paragraphPage = Paragraph(
            MR.strings.checkin_pdf_page_of.localized(Locale.getDefault(), page, totalPages)
        )
            .setFontSize(5.5f)
            .setTextAlignment(TextAlignment.CENTER)
            .setBorder(SolidBorder(ColorConstants.BLACK, 0.5f, 0.3f))
            .setBackgroundColor(DeviceRgb(23, 23, 23))
            .setBorderRadius(BorderRadius(7f))
            .setFontColor(ColorConstants.WHITE)
            .setPaddingTop(2f)
            .setPaddingBottom(2f)
        val paragraphDate = Paragraph(
            "${MR.strings.inventory_pdf_printing_date.localized()} $date"
        )
            .setFontSize(6f)
            .setTextAlignment(TextAlignment.LEFT)
            .setFontColor(ColorConstants.BLACK)
            .setPaddingTop(2f)
            .setPaddingBottom(2f)
        tablePageFooter.addCell(
            Cell()
                .setBorder(Border.NO_BORDER)
        )
        tablePageFooter.addCell(
            Cell()
                .add(paragraphPage)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
                .setMargin(10f)
        )
        tablePageFooter.addCell(
            Cell()
                .setBorder(Border.NO_BORDER)
        )
        tablePageFooter.addCell(
            Cell()
                .add(paragraphDate)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
                .setMargin(10f)
        )
        return tablePageFooter
    }

    /**
     * Creates a PDF file in the path from the template, filled with the information in buybackInfo
     */
    fun createBuybackPDF(path: String, buybackInfo: PrintBuybackModel) {
        // Prefix used for the purchase price; "$" when the store has no country.
        val currencyPrefix: String =  buybackInfo.store.country?.currencyPrefix ?: "$"
        val pdfFile = File(path)

        // The template file name comes from the model. Later branches compare it by name to pick
        // the buyer block, the payment text and the page break.
        val pdfTemplate = File(Resources.path.trim() +"/assets/"+ buybackInfo.template)
        // A null, blank or "N/A" IMEI falls back to the serial number. The result is null when
        // both are missing.
        val deviceImeiOrSerial: String? = if(buybackInfo.basicInfo.imei == null || buybackInfo.basicInfo.imei?.isBlank() == true || buybackInfo.basicInfo.imei == "N/A"){ buybackInfo.basicInfo.serialNumber?.uppercase() } else { buybackInfo.basicInfo.imei?.uppercase() }

        var myDocument: Document? = null


        /** CHECK IF THE TEMPLATE EXISTS */
        if (pdfTemplate.exists()) {
            try {
                /** OPEN PDF READER FROM TEMPLATE, AND WRITER TO THE PATH */
                val pdf = PdfDocument(PdfReader(pdfTemplate), PdfWriter(pdfFile))
                val form = PdfAcroForm.getAcroForm(pdf, true)
                // The store's language tag drives the word-by-word title-casing of the field
                // captions.
                val language = Locale.forLanguageTag(buybackInfo.store.language)

                /** BUILD THE FIELD LABELS WORD BY WORD FOR THE STORE LANGUAGE */
                val textParts = MR.strings.checkins_device_customer_name.localized().trim().split("\\s+".toRegex())
                // The label is split on runs of whitespace and rejoined with single spaces, so
                // "Customer   Name" comes back as "Customer Name", each word as buybackTitleCase
                // returns it.
                val customerNameLabel = textParts.joinToString(separator = " ") { word ->
                    buybackTitleCase(language, word)
                }
                val textParts2 = MR.strings.checkins_device_customer_phone_number.localized().trim().split("\\s+".toRegex())
                val phoneNumberLabel = textParts2.joinToString(separator = " ") { word ->
                    buybackTitleCase(language, word)
                }
                val textParts3 = MR.strings.checkins_device_customer_email_address.localized().trim().split("\\s+".toRegex())
                val emailLabel = textParts3.joinToString(separator = " ") { word ->
                    buybackTitleCase(language, word)
                }

                /** CREATE FONT FROM THE PDF BASE */
                val bold = form.getField("LBL_TITLE").font
                val mediumFont = form.getField("sellerFullName").font

                /** CREATE CUSTOM FOOTER FOR EVERY PAGE*/
                val handler =
                    PageXofYEventHandler(mediumFont!!, MR.strings.of_pages.localized())
                pdf.addEventHandler(PdfDocumentEvent.END_PAGE, handler)

                // The seller and buyer headings and the date use setFixedPosition. They are drawn
                // at absolute points on the current page and take no space in the flow.
                val sellerTitle = Paragraph(MR.strings.buyback_pdf_seller.localized())
                    .setFont(bold)
                    .setFontSize(9f)
                    .setTextAlignment(TextAlignment.LEFT)
                    .setBold()
                    .setUnderline()
                    .setFontColor(DeviceRgb(67, 67, 67))
                    .setFixedPosition(26f, 513f, 108f)

                val buyerTitle = Paragraph(MR.strings.buyback_pdf_buyer.localized())
                    .setFont(bold)
                    .setFontSize(9f)
                    .setTextAlignment(TextAlignment.LEFT)
                    .setBold()
                    .setUnderline()
                    .setFontColor(DeviceRgb(67, 67, 67))
                    .setFixedPosition( 220f,513f, 108f)

                val date = Paragraph()
                    .setFontSize(9f)
                    .setTextAlignment(TextAlignment.LEFT)
                    .setFontColor(DeviceRgb(67, 67, 67))
                    .setFixedPosition( 26f,538f, 220f)
                date.add(Text(MR.strings.base_alert_imei_history_date.localized()).setFont(bold))
                // A "(mm/dd/yyyy)" hint follows the date unless the store's country code is IT. A
                // store without a country also gets the hint, since null is not equal to IT.
                val dateFormat = if (buybackInfo.store.country?.code!="IT"){"      (mm/dd/yyyy)"}else{""}
                date.add(Text("   "+buybackInfo.date.uppercase() + dateFormat).setFont(mediumFont))

                /** IF AVAILABLE, SHOW SELLER INFO FROM TERMS OF BUYBACK */
                val contratoInfo = Paragraph()
                    .setFontSize(9f).apply {
                        setFixedLeading(12f)
                        setTextAlignment(TextAlignment.JUSTIFIED)
                        setFontColor(DeviceRgb(67, 67, 67))
                        // With contract HTML, two line breaks come first, then the placeholders
                        // are filled and the HTML is flattened into runs. Without it, a default
                        // seller and buyer sentence is built from localized parts.
                        if(!buybackInfo.signatureHtml.isNullOrBlank()){
                            add(Text("\n"))
                            add(Text("\n"))
                            // The purchase price fills the {PRICE} placeholder, and StorePrint
                            // supplies the store values the other placeholders need.
                            val contractHtmlStr  = processHtmlTerms(StorePrint(buybackInfo.store), buybackInfo.purchasePrice, buybackInfo.signatureHtml!!)
                            addAll(generateParagraph(contractHtmlStr, mediumFont))
                        }else{
                            add(Text("\n"))
                            add(Text(MR.strings.i_the_undersigned.localized()+" "+MR.strings.buyback_pdf_seller.localized()+", "+MR.strings.buyback_pdf_seller_text.localized()+"\n\n "+MR.strings.buyback_pdf_buyer.localized()+", "+MR.strings.buyback_pdf_buyer_text.localized()))
                        }
                        // Any failure inside this block lands in the catch below. That covers a
                        // missing path, which throws on purpose, and an image the factory
                        // cannot read. In both cases the plain signature text is printed instead
                        // of the image.
                        try {


                            if(!buybackInfo.signatureFilePath.isNullOrBlank()){
                                val image: ImageData? = ImageDataFactory.create(buybackInfo.signatureFilePath!!)
                                if (image != null) {
                                    val img = Image(image)
                                    img.setHeight(50f)
                                    img.setWidth(170f)

                                    // Three tables share columns of 110, 150 and 110. The first
                                    // centers the 170 by 50 signature image between invisible
                                    // 110pt rules, the second draws a visible 150pt line under it,
                                    // and the third centers the signature caption.
                                    val columnWidths = floatArrayOf(110f, 150f, 110f)
                                    val table = Table(columnWidths)
                                        .setBorder(Border.NO_BORDER)
                                        .setMarginTop(15f)
                                        .setHeight(50f)
                                    table.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )


                                    table.addCell(
                                        Cell().add(img)
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )

                                    val table2 = Table(columnWidths)
                                        .setBorder(Border.NO_BORDER)
                                        .setMarginTop(2f)
                                        .setHeight(5f)

                                    table2.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table2.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(150f)
                                                .setOpacity(1f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table2.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )

                                    val table3 = Table(columnWidths)
                                        .setBorder(Border.NO_BORDER)
                                        .setMarginTop(2f)

                                    table3.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table3.addCell(
                                        Cell().add(
                                            Paragraph(Text(MR.strings.buyback_pdf_sellers_signature.localized()))
                                                .setTextAlignment(TextAlignment.CENTER)
                                        )
                                            .setWidth(150f)
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table3.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )

                                    add(table)
                                    add(table2)
                                    add(table3)
                                }
                            }else{
                                throw(IllegalStateException("There is no signature for ${buybackInfo.id}"))
                            }
                        }catch (t: Throwable){
                            // Any failure, including the deliberate one for a missing signature
                            // file, adds the signature text, centered, in place of the image
                            // block.
                            if(Level.WARN >= Logger.minLogLevel) logger.log(Level.WARN, logger.tag, t, null)
                            add(
                                Paragraph()
                                    .setFontSize(9f)
                                    .setFixedLeading(12f)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setFontColor(DeviceRgb(67, 67, 67))
                                    .add(Text(buybackInfo.signature))
                            )
                        }
                    }

                /** IF AVAILABLE, SHOW TERMS AND CONDITIONS */
                val condicionContratoInfo = Paragraph()
                    .setFontSize(9f).apply {
                        setFixedLeading(12f)
                        setTextAlignment(TextAlignment.JUSTIFIED)
                        setFontColor(DeviceRgb(67, 67, 67))
                        // Terms HTML goes through the same placeholder filling and flattening as
                        // the contract text.
                        if(!buybackInfo.termsHtml.isNullOrBlank()){
                            add(Text("\n"))
                            add(Text("\n"))
                            val contractHtmlStr  = processHtmlTerms(StorePrint(buybackInfo.store), buybackInfo.purchasePrice, buybackInfo.termsHtml!!)
                            addAll(generateParagraph(contractHtmlStr, mediumFont))
                        }
                        // Unlike the seller block above, a missing or unreadable terms signature
                        // is only logged, and no text is added in its place.
                        try {
                            if(!buybackInfo.termsSignatureFilePath.isNullOrBlank()){
                                val image: ImageData? = ImageDataFactory.create(buybackInfo.termsSignatureFilePath!!)
                                if (image != null) {
                                    val img = Image(image)
                                    img.setHeight(50f)
                                    img.setWidth(170f)

                                    val columnWidths = floatArrayOf(110f, 150f, 110f)
                                    val table = Table(columnWidths)
                                        .setBorder(Border.NO_BORDER)
                                        .setMarginTop(15f)
                                        .setHeight(50f)
                                    table.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )


                                    table.addCell(
                                        Cell().add(img)
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )

                                    val table2 = Table(columnWidths)
                                        .setBorder(Border.NO_BORDER)
                                        .setMarginTop(2f)
                                        .setHeight(5f)

                                    table2.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table2.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(150f)
                                                .setOpacity(1f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table2.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )

                                    val table3 = Table(columnWidths)
                                        .setBorder(Border.NO_BORDER)
                                        .setMarginTop(2f)

                                    table3.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table3.addCell(
                                        Cell().add(
                                            Paragraph(Text(MR.strings.buyback_pdf_sellers_signature.localized()))
                                                .setTextAlignment(TextAlignment.CENTER)
                                        )
                                            .setWidth(150f)
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )
                                    table3.addCell(
                                        Cell().add(
                                            LineSeparator(SolidLine())
                                                .setWidth(110f)
                                                .setOpacity(0f)
                                        )
                                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                                            .setBorder(Border.NO_BORDER)
                                    )

                                    add(table)
                                    add(table2)
                                    add(table3)
                                }
                            }else{
                                throw(IllegalStateException("There is no signature for ${buybackInfo.id}"))
                            }
                        }catch (t: Throwable){
                            if(Level.WARN >= Logger.minLogLevel) logger.log(Level.WARN, logger.tag, t, null)
                        }
                    }

                /** CHECKED INPUTS, ANSWERED YES */
                val devolucionesValoradas = Paragraph()
                    .setFontSize(9f)
                    .setFixedLeading(12f)
                    .setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(DeviceRgb(67, 67, 67))

                // distinct drops repeated questions. Each question is followed by eight spaces and
                // an underlined localized yes, one question per line.
                buybackInfo.checkedInputs.distinct().forEach {
                    val question  = Text(it+"        ")
                        .setFont(mediumFont)
                    val answer = Text(MR.strings.check_yes.localized())
                        .setFont(mediumFont)
                        .setUnderline()
                    devolucionesValoradas.add(question)
                    devolucionesValoradas.add(answer)
                    devolucionesValoradas.add(Text("\n"))
                }

                /** UNCHECKED INPUTS, ANSWERED NO */
                val devolucionesNoValoradas = Paragraph()
                    .setFontSize(9f)
                    .setFixedLeading(12f)
                    .setTextAlignment(TextAlignment.CENTER)
                    .setFontColor(DeviceRgb(67, 67, 67))

                // Same layout for the unchecked questions, each answered with an underlined
                // localized no.
                buybackInfo.uncheckedInputs.distinct().forEach {
                    val question  = Text(it+"        ")
                        .setFont(mediumFont)
                    val answer = Text(MR.strings.check_no.localized())
                        .setFont(mediumFont)
                        .setUnderline()
                    devolucionesNoValoradas.add(question)
                    devolucionesNoValoradas.add(answer)
                    devolucionesNoValoradas.add(Text("\n"))
                }

                /** SET VALUES IN FORM FROM TEMPLATE PDF */
                form.getField("LBL_TITLE").setValue(MR.strings.buyback_pdf_general_bill_of_sale.localized())
                // Seller fields hold the title-cased caption, a colon and the value in one field.
                form.getField("sellerFullName").setValue(customerNameLabel +": "+ buybackInfo.customer.name)

                // The final true argument is passed through to formatPhoneNumber. The store phone
                // below uses the same form.
                val phoneNumber = formatPhoneNumber(buybackInfo.customer.phoneCode,buybackInfo.customer.phoneNumber, true)

                form.getField("sellerPhoneNumber").setValue(phoneNumberLabel +": "+ phoneNumber)
                // A missing customer email prints "-".
                form.getField("sellerEmail").setValue(emailLabel +": "+(buybackInfo.customer.email ?: "-"))
                if(!buybackInfo.vendorAddress.isNullOrBlank()){
                    val textPartsA = AR.strings.vendor_address.localized().trim().split("\\s+".toRegex())
                    val textVendorAddress = textPartsA.joinToString(separator = " ") { word ->
                        buybackTitleCase(language, word)
                    }
                    // The multiline flag is set before the value so that a long vendor address can
                    // wrap inside the field.
                    form.getField("vendorAddress").setFieldFlag(PdfFormField.FF_MULTILINE, true).setValue(textVendorAddress +": "+ (buybackInfo.vendorAddress))
                }

                // Without a country the store phone is formatted with an empty phone code.
                val code = buybackInfo.store.country?.phoneCode ?: ""

                val phoneStoreNumber = formatPhoneNumber(code,buybackInfo.store.phoneNumber, true)

                // The two partner templates named here get a fixed buyer block in the else branch.
                // Every other template shows either a fixed company block, when the services flag
                // is set, or the store's own details.
                if(buybackInfo.template != "Trade-In-Template-Smartphone-Cash.pdf" &&
                    buybackInfo.template != "Trade-In-Template-Clever-Mobile-Recycling.pdf" ) {
                    if(buybackInfo.useAdcentralServices){
                        form.getField("buyerFullName").setValue("Sample Holdings Ltd")
                        form.getField("buyerStreetAddress").setValue("CIF: B00000000")
                        form.getField("buyerCity").setValue(AR.strings.residing_in.localized()+":")
                        form.getField("buyerState").setValue("Example Street 1, ${AR.strings.floor.localized()} 1-1")
                        form.getField("buyerZipCode").setValue("00000 ${AR.strings.barcelona.localized()}")
                        form.getField("buyerPhoneNumber").setValue(AR.strings.spain.localized())
                        form.getField("buyerEmail").setValue("email: info@company.example")
                    }else{
                        // Store details fill the buyer block with the same title-cased captions as
                        // the seller block.
                        form.getField("buyerFullName").setValue(customerNameLabel+": " + (buybackInfo.store.name))
                        form.getField("buyerPhoneNumber").setValue(phoneNumberLabel+": " + phoneStoreNumber)
                        form.getField("buyerEmail").setValue(emailLabel+": " + (buybackInfo.store.email))
                        val characters = buybackInfo.store.address.length

                        // Store addresses over 35 characters keep their first 35 and gain "...".
                        if (characters > 35) {
                            form.getField("buyerStreetAddress").setValue(MR.strings.buyback_pdf_street_address.localized()+ ": " + (buybackInfo.store.address).substring(0, 35)+"...")
                        } else {
                            // Address length is within the limit, display it as is
                            form.getField("buyerStreetAddress").setValue(MR.strings.buyback_pdf_street_address.localized()+ ": " + (buybackInfo.store.address))
                        }

                        form.getField("buyerCity").setValue(MR.strings.base_store_city.localized()+ ": " + (buybackInfo.store.cityName))
                        form.getField("buyerState").setValue(MR.strings.base_store_state.localized() + ": " + (buybackInfo.store.stateName))
                        form.getField("buyerZipCode").setValue(MR.strings.base_store_zipcode.localized() + ": " + (buybackInfo.store.postalCode))
                    }
                    // The fiscal code line is printed only when a fiscal code is present.
                    if(!buybackInfo.fiscalCode.isNullOrBlank()){
                        form.getField("fiscalCode").setValue(AR.strings.fiscal_code_dni.localized() + ": " + (buybackInfo.fiscalCode))
                    }
                }else{

                    // Each fixed buyer value depends only on which of the two partner templates is
                    // in use.
                    val ecoBuyerName = if(buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf" ) {"Alpha Trading Ltd"}else{"Beta Trading Ltd"}
                    val ecoStoreAddress = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"Sample Road 2"}else{"Sample Avenue 3, Unit 4"}
                    val ecoStorePostalCode = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"00001"}else{"00002"}
                    val ecoStoreTaxId = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"00000000001"}else{"00000000002"}
                    val ecoStoreCity = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"Sampletown"}else{"Exampleville"}
                    val ecoStoreState = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"Sample Province"}else{"Exampleville"}

                    val textPartsC = MR.strings.base_store_name.localized().trim().split("\\s+".toRegex())
                    // The store-name caption is title-cased word by word with the store locale,
                    // like the seller captions.
                    val storeNameLabel = textPartsC.joinToString(separator = " ") { word ->
                        buybackTitleCase(language, word)
                    }

                    form.getField("buyerFullName").setValue(storeNameLabel+": ${ecoBuyerName}")
                    form.getField("buyerStreetAddress").setFieldFlag(PdfFormField.FF_MULTILINE, true).setValue(MR.strings.buyback_pdf_street_address.localized()+ ": " + ecoStoreAddress)
                    form.getField("buyerCity").setValue(MR.strings.base_store_city.localized()+ ": " + ecoStoreCity)
                    form.getField("buyerState").setValue(MR.strings.base_store_state.localized() + ": " + ecoStoreState)
                    form.getField("buyerZipCode").setValue(MR.strings.base_store_zipcode.localized() + ": " + ecoStorePostalCode)
                    // The tax-id field is set only in this partner branch; the other templates
                    // never touch it.
                    form.getField("buyerPiva").setValue(MR.strings.p_iva.localized() + ": " + ecoStoreTaxId)
                    if(!buybackInfo.fiscalCode.isNullOrBlank() ){
                        form.getField("fiscalCode").setValue(MR.strings.fiscal_code.localized() + ": " + (buybackInfo.fiscalCode))
                    }

                }

                // A single-column table, 700 wide, holds the property description. Fixed-position
                // elements take no flow space, so its 220pt top margin alone moves it down past
                // them on the first page.
                val propertyTable =
                    Table(floatArrayOf(700f)).setBorder(Border.NO_BORDER).setMarginTop(220f)
                        .setBackgroundColor(DeviceRgb(246, 246, 246))

                propertyTable.addCell(
                    Cell()
                        .add(
                            Paragraph(
                                Text(MR.strings.buyback_pdf_description_of_property.localized())
                                    .setFont(bold)
                                    .setFontSize((8f))
                                    .setTextAlignment(TextAlignment.LEFT)
                                    .setBold()
                                    .setUnderline()
                                    .setFontColor(DeviceRgb(67, 67, 67))
                            )
                                .setMargins(10f, 0f, 0f, 10f)
                        )
                        .setBorder(Border.NO_BORDER)
                )


                // Dispositivo (info)
                propertyTable.addCell(
                    Cell()
                        .add(
                            Paragraph(
                                Text(MR.strings.checkins_table_column_device.localized() + ": " + buybackInfo.basicInfo.modelName)
                                    .setFont(mediumFont)
                                    .setFontSize((8f))
                                    .setFontColor(DeviceRgb(67, 67, 67))
                            )
                                .setMargins(0f, 0f, 0f, 10f)
                        )
                        .setBorder(Border.NO_BORDER)
                )
                // Primera columna
                propertyTable.addCell(
                    Cell().add(
                        Paragraph()
                            .setTextAlignment(TextAlignment.LEFT)
                            .setFont(mediumFont)
                            .setFontSize((8f))
                            .setFontColor(DeviceRgb(67, 67, 67))
                            .add(Text(MR.strings.checkins_device_manual_brand.localized() + ": "+ buybackInfo.basicInfo.brand))
                            .add(
                                LineSeparator(SolidLine())
                                    .setOpacity(0f)
                                    .setWidth(60f)
                            )
                            .add(Text(
                                    MR.strings.checkins_device_color.localized() + ": " +
                                            when(buybackInfo.basicInfo.color) {
                                                "Silver" -> MR.strings.checkins_device_manual_color_silver.localized()
                                                    .uppercase()
                                                "Blue" -> MR.strings.checkins_device_manual_color_blue.localized()
                                                    .uppercase()
                                                "Gold" -> MR.strings.checkins_device_manual_color_gold.localized()
                                                    .uppercase()
                                                "Black" -> MR.strings.checkins_device_manual_color_black.localized()
                                                    .uppercase()
                                                "White" -> MR.strings.checkins_device_manual_color_white.localized()
                                                    .uppercase()
                                                else -> (buybackInfo.basicInfo.color)?.uppercase()
                                                    ?: "-"
                                            }
                                )
                            )
                            .add(
                                LineSeparator(SolidLine())
                                    .setOpacity(0f)
                                    .setWidth(60f)
                            )
                            .add(Text(MR.strings.diagnostic_testing_info_memory.localized() + ": "+ buybackInfo.basicInfo.memory + " GB"))
                            .setMargins(0f, 10f, 0f, 10f)
                    )
                        .setBorder(Border.NO_BORDER)
                )
                //Columna 2
                propertyTable.addCell(
                    Cell().add(
                        Paragraph()
                            .setTextAlignment(TextAlignment.LEFT)
                            .setFont(mediumFont)
                            .setFontSize((8f))
                            .setFontColor(DeviceRgb(67, 67, 67))
                            .add(Text(buybackInfo.imeiLabel+": "+deviceImeiOrSerial))
                            .add(
                                LineSeparator(SolidLine())
                                    .setOpacity(0f)
                                    .setWidth(60f)
                            )
                            .add(Text(MR.strings.checkins_device_model_number.localized() + ": "+ buybackInfo.basicInfo.modelNumber))
                            .setMargins(0f, 0f, 0f, 10f)
                    )
                        .setBorder(Border.NO_BORDER)
                )

                // Faint divider between the device details and the price row.
                propertyTable.addCell(
                    Cell()
                        .add(LineSeparator(SolidLine())
                            .setOpacity(0.15f).setMargins(0f,10f,0f,10f))
                        .setVerticalAlignment(VerticalAlignment.MIDDLE)
                        .setBorder(Border.NO_BORDER)
                        .setStrokeColor(DeviceRgb(193, 193, 193))
                        .setHeight(5f)
                )

                // Precio de compra y cobro
                propertyTable.addCell(
                    Cell()
                        .add(
                            Paragraph(
                                Text(
                                    if (buybackInfo.paymentType != null && buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf") {
                                        (MR.strings.buyback_pdf_purchase_price.localized() + " " + currencyPrefix+" " +buybackInfo.purchasePrice.format2Decimals() + "                                               " +
                                                MR.strings.payment_method.localized() + ": " + when (buybackInfo.paymentType) {
                                            // The payment method is added only when paymentType is
                                            // set and the first partner template is in use. Bank
                                            // wire shows the voucher text, cash the cash text,
                                            // other the free-text type or nothing, and any further
                                            // type the generic other text.
                                            TradeinPaymentsTransactionTypes.BANK_WIRE -> MR.strings.voucher.localized()
                                            TradeinPaymentsTransactionTypes.CASH -> MR.strings.cash.localized()
                                            TradeinPaymentsTransactionTypes.OTHER -> buybackInfo.otherPaymentType ?: ""
                                            else -> MR.strings.other.localized()
                                        })
                                    } else {
                                        (MR.strings.buyback_pdf_purchase_price.localized() + " " + currencyPrefix+" " + buybackInfo.purchasePrice.format2Decimals())
                                    }
                                )
                                    .setFont(bold)
                                    .setFontSize((8f))
                                    .setTextAlignment(TextAlignment.LEFT)
                                    .setBold()
                                    .setFontColor(DeviceRgb(67, 67, 67))
                            )
                                .setMargins(0f, 0f, 10f, 10f)
                        )
                        .setBorder(Border.NO_BORDER)
                )

            // INSERT_PAGE fires for each page created while laying out.
            // NewPageEventHandlerForBuyBack then lowers documentForEvent's top margin to 20.
            pdf.addEventHandler(
                PdfDocumentEvent.INSERT_PAGE,
                NewPageEventHandlerForBuyBack()
            )

            // The third argument turns off immediate flushing. Laid-out content stays pending and
            // is written to the file only when the document is closed, further down.
            myDocument = Document(pdf, pdf.defaultPageSize, false)


            // Assigned before any content is added, because the page handler registered above
            // reads the document from this field.
            documentForEvent = myDocument
            // Sets 446 by 642 on the default page size object before any content is added.
            myDocument.pdfDocument.defaultPageSize.setWidth(446f)
            myDocument.pdfDocument.defaultPageSize.setHeight(642f)

                // The fixed-position headings and date go first, then the property table and the
                // contract text in flow order.
                myDocument.add(sellerTitle)
                myDocument.add(buyerTitle)
                myDocument.add(date)
                myDocument.add(propertyTable)
                myDocument.add(contratoInfo)
                // Terms or answer lists start on a new page through AreaBreak, except with the
                // template compared on the next line, where they continue on the same page.
                if(!buybackInfo.termsHtml.isNullOrBlank() || buybackInfo.checkedInputs.isNotEmpty() || buybackInfo.uncheckedInputs.isNotEmpty() ) {
                    if(buybackInfo.template!= "Trade-In-Template-Clever-Mobile-Recycling.pdf"){
                        myDocument.add(AreaBreak())
                    }
                }
                if (!buybackInfo.termsHtml.isNullOrBlank()) {
                    myDocument.add(condicionContratoInfo)
                }
                if(buybackInfo.checkedInputs.isNotEmpty()){
                    myDocument.add(devolucionesValoradas)
                }
                if(buybackInfo.uncheckedInputs.isNotEmpty()){
                    myDocument.add(devolucionesNoValoradas)
                }
                // Every form field is marked read-only before closing, so viewers cannot edit the
                // printed values.
                form.allFormFields.forEach { item ->
                    item.value.setReadOnly(true)
                }

                // Closing writes out the laid-out content, which stayed in memory because
                // immediate flushing is off.
                myDocument.close()

                if(Level.DEBUG >= Logger.minLogLevel) logger.log(Level.DEBUG, logger.tag, null, "Trade-In Report Created")

            } catch (t: Throwable) {
                // Errors are only logged, never rethrown, so the caller cannot tell a missing or
                // partial file from a good one. When the failure happens before the Document is made,
                // none exists yet and nothing is closed here.
                myDocument?.close()
                if(Level.WARN >= Logger.minLogLevel) logger.log(Level.WARN, logger.tag, t, "Error Creating Trade-In Report")
            }
        }
    }

    /**
     * Builds the 19mm trade-in label as Trade-In-Label-<id>.pdf in Resources.temp: trade-in id,
     * device, grade, IMEI, carrier lock and financing status, plus a QR. Nothing is returned, and
     * failures are logged.
     */
    fun createBuybackLabel19mm(buybackInfo: PrintBuybackModel, printer: Printer) {
        val printFile = File(Resources.temp + "/Trade-In-Label-" + buybackInfo.id + ".pdf")
        val pdfPath = File(Resources.path.trim() + "/assets/Trade-In-Label-19mm.pdf")
        var document: Document? = null
        var pdf: PdfDocument?
        QrCodes.createLabelQR(Resources.temp + "/trade-in-label-qr.png", buybackInfo.id)
        // The QR was written above to trade-in-label-qr.png in Resources.temp, a file separate
        // from the check-in labels' QR, before the template is checked.
        if (pdfPath.exists()) {
            try {
                val reader = PdfReader(pdfPath)
                val writer = PdfWriter(printFile)
                pdf = PdfDocument(reader, writer)
                val form = PdfAcroForm.getAcroForm(pdf, true)
                form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
                form.getField("LBL_BUYBACK_ID").setValue("Trade-In ID:")
                form.getField("LBL_DEVICE").setValue(
                    MR.strings.checkins_table_column_device.localized()
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + ":")
                form.getField("LBL_GRADING").setValue(
                    MR.strings.diagnostic_testing_imei_grading.localized()
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + ":")
                // The caption is IMEI for any non-null IMEI and SN otherwise. The value below is
                // the IMEI itself, with no serial fallback.
                val imeiLabel = if (buybackInfo.basicInfo.imei != null) "IMEI" else "SN"
                form.getField("LBL_IMEI").setValue(imeiLabel)

                form.getField("buybackId").setValue("#BB-" + buybackInfo.id.uppercase())
                form.getField("device").setValue(
                    (buybackInfo.basicInfo.modelName?.uppercase())
                        .toString() + " / " + buybackInfo.basicInfo.brand?.uppercase())

                // In eco mode a DAMAGED grade prints a fixed word. Other grades use getDescription
                // for the grading mode, and a missing grade gives an empty string.
                val grading = buybackInfo.grading
                val gradingString =
                    if (buybackInfo.gradingMode == TradeinGradingModes.ECO_MODE) {
                        when (grading) {
                            TradeinGradingTypes.DAMAGED -> "DANNI"
                            else -> grading?.getDescription(buybackInfo.gradingMode) ?: ""
                        }
                    } else {
                        grading?.getDescription(buybackInfo.gradingMode) ?: ""
                    }
                // The grade text is inserted into the localized grade_arg pattern, and the whole
                // result is upper-cased.
                form.getField("grading").setValue(
                    MR.strings.grade_arg.localized(args = arrayOf(gradingString)).uppercase())
                // An empty IMEI prints "-", while a null one is passed on as null.
                form.getField("imei").setValue(buybackInfo.basicInfo.imei?.ifEmpty { "-" })
                form.getField("carrierlock").setValue(buybackInfo.carrierStatus.uppercase())
                form.getField("financed").setValue(
                    if (buybackInfo.isFinanced == true) {
                        AR.strings.financed.localized().uppercase()
                    } else {
                        AR.strings.not_financed.localized().uppercase()
                    })
                document = Document(pdf)

                try {
                    val imgData: ImageData? =
                        ImageDataFactory.create(Resources.temp + "/trade-in-label-qr.png")
                    if (imgData != null) {
                        val image = Image(imgData)
                        image.setWidth(35f)
                        image.setHeight(35f)
                        image.setFixedPosition(135f, 1f)
                        document.add(image)
                    }
                } catch (e: Throwable) {
                    logger.w(e)
                }
                document.close()
                logger.d("Trade-In Label Created")
            } catch (e: Throwable) {
                document?.close()
                logger.w(e, "Error Creating Trade-In Label")
            }
        }
    }

    /**
     * Reads the Trade-In Label29mm template PDF from assets,
     * fills AcroForm fields with buyback data and generates a QR code + barcode,
     * then saves the result to Resources.temp.
     */
    fun createBuybackLabel29mm(buybackInfo: PrintBuybackModel, printer: Printer) {
        val targetPath = Resources.temp + "/Trade-In-Label-${buybackInfo.id}.pdf"
        val file = File(targetPath)

        val templateFile = File("${Resources.path.trim()}/assets/Trade-In-Label-29mm.pdf")

        // A null, blank or "N/A" IMEI falls back to the serial number. The same test picks the SN
        // or IMEI caption below.
        val deviceImeiOrSerial = if (buybackInfo.basicInfo.imei.isNullOrBlank() || buybackInfo.basicInfo.imei == "N/A") {
            buybackInfo.basicInfo.serialNumber?.uppercase()
        } else buybackInfo.basicInfo.imei?.uppercase()
        // QR and barcode files are generated before the template check. The barcode encodes the
        // IMEI or serial, or "-" when both are missing.
        QrCodes.createLabelQR(Resources.temp + "/trade-in-label-qr.png", buybackInfo.id)
        QrCodes.createBarcode(Resources.temp + "/trade-in-barcode.png", deviceImeiOrSerial ?: "-")

        if (templateFile.exists()) {
            var doc: Document? = null
            try {
                val pdfDoc = PdfDocument(PdfReader(templateFile), PdfWriter(file))
                val acroForm = PdfAcroForm.getAcroForm(pdfDoc, true)

                // Same grade rule as the 19mm label. Comparing ordinals matches DAMAGED exactly,
                // and a null grade gives a null ordinal that fails the comparison.
                val gradeDesc = if (buybackInfo.gradingMode == TradeinGradingModes.ECO_MODE) {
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
                acroForm.getField("LBL_GRADING").setValue(
                    "${MR.strings.diagnostic_testing_imei_grading.localized().uppercase()}:  " +
                    MR.strings.grade_arg.localized(args = arrayOf(gradeDesc)).uppercase()
                )
                acroForm.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
                acroForm.getField("LBL_BUYBACK_ID").setValue("Trade-In ID:")
                acroForm.getField("LBL_DEVICE").setValue(MR.strings.checkins_table_column_device.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                acroForm.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                acroForm.getField("LBL_TOTAL_MEMORY").setValue(AR.strings.capacity.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })

                // Value fields
                acroForm.getField("buybackId").setValue("#BB-${buybackInfo.id.uppercase()}")
                // Model and brand are joined by a slash with no spaces here.
                acroForm.getField("device").setValue("${buybackInfo.basicInfo.modelName?.uppercase()}/${buybackInfo.basicInfo.brand?.uppercase()}")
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
                // Memory is printed with " GB" appended.
                acroForm.getField("totalMemory").setValue("${buybackInfo.basicInfo.memory} GB")
                acroForm.getField("carrierlock").setValue(buybackInfo.carrierStatus.uppercase())
                acroForm.getField("financed").setValue(
                    if (buybackInfo.isFinanced == true) AR.strings.financed.localized().uppercase()
                    else AR.strings.not_financed.localized().uppercase()
                )

                doc = Document(pdfDoc)

                // QR code image
                try {
                    val qrData = ImageDataFactory.create(Resources.temp + "/trade-in-label-qr.png")
                    if (qrData != null) {
                        val qrImg = Image(qrData)
                        qrImg.setWidth(35f)
                        qrImg.setHeight(35f)
                        qrImg.setFixedPosition(210f, 40f)
                        doc.add(qrImg)
                    }
                } catch (ex: Throwable) {
                    logger.w(ex)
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
                    logger.w(ex)
                }

                doc.close()
                logger.d { "Trade-In Label Created" }
            } catch (ex: Throwable) {
                doc?.close()
                logger.w(ex) { "Error Creating Trade-In Label" }
            }
        }
    }

  /**
   * Builds the 59mm trade-in label in Resources.temp: caption fields, device details, a bulleted
   * test-info block at a fixed position, the QR and the barcode. Nothing is returned, and failures
   * are logged.
   */
  fun createBuybackLabel59mm(buybackInfo: PrintBuybackModel, printer: Printer) {
    val output = "${Resources.temp}/Trade-In-Label-${buybackInfo.id}.pdf"
    val pdfFile = File(output)
    // True only when the IMEI is non-blank and not "N/A". It picks the "IMEI" or "SN" caption, so
    // it must stay in step with the fallback in deviceImeiOrSerial.
    val hasImei = buybackInfo.basicInfo.imei?.takeIf { it.isNotBlank() && buybackInfo.basicInfo.imei != "N/A" } != null
    // The IMEI is used when it is non-blank and not "N/A", otherwise the serial number. Both
    // branches upper-case the value.
    val deviceImeiOrSerial =
      buybackInfo.basicInfo.imei?.takeIf { it.isNotBlank() && buybackInfo.basicInfo.imei != "N/A" }?.let {
        buybackInfo.basicInfo.imei?.uppercase()
      } ?: buybackInfo.basicInfo.serialNumber?.uppercase()
    val inputPdf = "${Resources.path.trim()}/assets/Trade-In-Label-59mm.pdf"
    val file = File(inputPdf)
    val qrCodePath = "${Resources.temp}/trade-in-label-qr.png"
    val barcodePath = "${Resources.temp}/trade-in-barcode.png"
    // QR and barcode are created before the template check, in the trade-in temp files.
    QrCodes.createLabelQR(qrCodePath, buybackInfo.id)
    QrCodes.createBarcode(barcodePath, deviceImeiOrSerial ?: "-")
    if (file.exists()) {
      var docWriter: Document? = null
      try {
        val reader = PdfReader(file)

        val writer = PdfWriter(pdfFile)
        val pdfDoc = PdfDocument(reader, writer)
        val form = PdfAcroForm.getAcroForm(pdfDoc, true)
        form.getField("LBL_IMEI").setValue(
          "${if (hasImei) "IMEI" else "SN"}:")
        form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
        // The id goes inside the caption field with a "#BB-" prefix, unlike the 19mm and 29mm
        // labels, which fill a separate value field.
        form.getField("LBL_BUYBACK_ID").setValue("Trade-In: #BB-" + buybackInfo.id.uppercase())
        form.getField("LBL_DEVICE").setValue(
          MR.strings.checkins_table_column_device.localized().replaceFirstChar { it.uppercase() })
        form.getField("LBL_BRAND").setValue(
          MR.strings.checkins_device_manual_brand.localized().replaceFirstChar { it.uppercase() })
        form.getField("LBL_COLOR").setValue(
          MR.strings.checkins_device_color.localized().replaceFirstChar { it.uppercase() })
        // Each word of the memory caption is adjusted. A two-letter word becomes its first letter
        // in lower case, a space, and its second in upper case, so "ab" gives "a B". A longer word
        // containing MEMORIA in any case becomes the spaced text, one containing RAM becomes "R A
        // M", and other words stay as they are.
        form.getField("LBL_TOTAL_MEMORY").setValue(
          MR.strings.diagnostic_testing_info_memory.localized().trim().split("\\s+".toRegex())
            .joinToString(" ") { string ->
              if (string.length == 2)
                string[0].lowercase() + " " + string[1].uppercase()
              else when {
                string.uppercase().contains("MEMORIA") -> "M E M O R Y"
                string.uppercase().contains("RAM") -> "R A M"
                else -> string
              }
            })
        form.getField("LBL_TEST_INFO").setValue(
          "${MR.strings.buyback_label_test_info.localized()}:")

        form.getField("imei").setValue(deviceImeiOrSerial)
        form.getField("device").setValue(buybackInfo.basicInfo.modelName?.uppercase())
        form.getField("brand").setValue(buybackInfo.basicInfo.brand?.uppercase())
        form.getField("color").setValue(when (buybackInfo.basicInfo.color) {
          "Silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
          "Blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
          "Gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
          "Black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
          "White" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
          else -> (buybackInfo.basicInfo.color?.uppercase() ?: "-")
        })
        form.getField("totalMemory").setValue("${buybackInfo.basicInfo.memory} GB")

        // Bold and regular fonts are borrowed from two template fields, so the test-info block
        // matches the label's lettering.
        val boldFont = form.getField("LBL_POWERED_BY").font
        val regularFont = form.getField("LBL_BUYBACK_ID").font

        // The test-info block is pinned at left 100, bottom 15, 161 wide, in black 7pt text.
        val paragraph = Paragraph()
          .setFontSize(7f)
          .setTextAlignment(TextAlignment.LEFT)
          .setFontColor(DeviceRgb(0, 0, 0))
          .setFixedPosition(100f, 15f, 161f)

        // Add test info content
        paragraph.add(Text("•  ${MR.strings.diagnostic_testing_info_imei_status.localized()}: ").setFont(boldFont))
        paragraph.add(Text(buybackInfo.imeiStatus).setFont(regularFont))
        paragraph.add(Text("\n"))

        paragraph.add(Text("•  ${AR.strings.financed_status.localized()}: ").setFont(boldFont))
        paragraph.add(Text(
          if (buybackInfo.isFinanced == true) AR.strings.financed.localized().uppercase()
          else AR.strings.not_financed.localized().uppercase()
        ).setFont(regularFont))
        paragraph.add(Text("\n"))

        paragraph.add(Text("•  ${MR.strings.carrier_lock_status.localized()}: ").setFont(boldFont))
        paragraph.add(Text(buybackInfo.carrierStatus).setFont(regularFont))
        paragraph.add(Text("\n"))

        paragraph.add(Text("•  ${MR.strings.diagnostic_testing_imei_grading.localized()}: ").setFont(boldFont))
        // Same eco-mode grade rule as the other trade-in labels, but not upper-cased here.
        val grade =
          if (buybackInfo.gradingMode == TradeinGradingModes.ECO_MODE) {
            when (buybackInfo.grading) {
              TradeinGradingTypes.DAMAGED -> "DANNI"
              else -> buybackInfo.grading?.getDescription(buybackInfo.gradingMode) ?: ""
            }
          } else {
            buybackInfo.grading?.getDescription(buybackInfo.gradingMode) ?: ""
          }
        paragraph.add(Text(MR.strings.grade_arg.localized(args = arrayOf(grade))).setFont(regularFont))
        paragraph.add(Text("\n"))

        paragraph.add(Text("•  ${MR.strings.buyback_label_tested_on.localized()}: ").setFont(boldFont))
        // Tested-on date in the long format. A ship-before line in the short format follows only
        // when a guaranteed-price date is set.
        paragraph.add(
          Text(
            buybackInfo.tradeinDate?.formatLong()
          ).setFont(regularFont)
        )
        if (buybackInfo.guaranteedPriceUntil != null) {
          paragraph.add(Text("\n"))
          paragraph.add(Text("•  ${MR.strings.ship_before.localized()}: ").setFont(boldFont))
          paragraph.add(
            Text(
              buybackInfo.guaranteedPriceUntil?.formatShortV2()
            ).setFont(regularFont)
          )
        }

        docWriter = Document(pdfDoc)

        // The paragraph is added before the images. Each image has its own try, so one failing
        // does not stop the other.
        docWriter.add(paragraph)
        try {
          ImageDataFactory.create(qrCodePath)?.let {
            val qrImage = Image(it)
            qrImage.setWidth(35f)
            qrImage.setHeight(35f)
            qrImage.setFixedPosition(224f, 128f)
            docWriter.add(qrImage)
          }
        } catch (e: Throwable) {
          logger.w(e)
        }
        try {
          ImageDataFactory.create(barcodePath)?.let {
            val image = Image(it)
            image.setFixedPosition(13f, 140F)
            docWriter.add(image)
          }
        } catch (e: Throwable) {
          logger.w(e)
        }
        docWriter.close()

        logger.d { "Trade-In Label Created" }
      } catch (ex: Throwable) {
        docWriter?.close()
        logger.w(ex) { "Error Creating Trade-In Label" }
      }
    }
  }

    /**
     * Fills the trade-in summary template with totals, device models, gradings and status
     * breakdowns, and writes Trade-Ins-Summary-Report.pdf in Resources.temp. Only form fields are
     * filled; nothing is laid out. Nothing is returned, and failures are logged.
     */
    fun createBuybackSummary(
        buybackInfo: PrintBuybackSummaryModel,
        printer: Printer
    ) {
        val currencyPrefix = buybackInfo.store.country?.currencyPrefix ?: "$"
        val path = "${Resources.temp}/Trade-Ins-Summary-Report.pdf"
        val file = File(path)
        val template = File(Resources.path.trim() + "/assets/Trade-Ins-Summary-Template.pdf")

        // With a Dutch default locale, the smaller total-devices field pair is filled instead of
        // the regular one.
        val tradeInsKey = if (Locale.getDefault().language == "nl") {
            "LBL_TOTAL_DEVICES_DIAGNOSED_SMALL" to "totalDevicesSmall"
        } else {
            "LBL_TOTAL_DEVICES_DIAGNOSED" to "totalDevices"
        }
        // Locale equality also compares country, so only a default locale of plain German or plain
        // Italian, with no region, selects date_small.
        val dateKey = if (Locale.getDefault() == Locale.GERMAN || Locale.getDefault() == Locale.ITALIAN) {
            "date_small"
        } else {
            "date"
        }

        // Model rows and their amounts go into two parallel lists joined by single line breaks, so
        // line n of one field pairs with line n of the other. Gradings and statuses below work the
        // same way.
        val noDevices = mutableListOf<String>()
        val brandModels = arrayListOf<String>()
        buybackInfo.deviceModels.forEach {
            brandModels.add("${it.brand} - ${it.model}")
            noDevices.add(it.amount.toString())
        }

        val gradings = arrayListOf<String>()
        val valueGradings = mutableListOf<String>()
        buybackInfo.deviceGradings.forEach {
            gradings.add(it.groupValue)
            valueGradings.add(it.amount.toString())
        }

        val tradeInStatus = mutableListOf<String>()
        val noStatus = mutableListOf<String>()
        val percentageStatus = mutableListOf<String>()
        buybackInfo.tradeInsStatus.forEach {
            // Status text is translated, lower-cased and split on whitespace, then each word gets
            // an upper-case first letter. A status translating to "IN REVIEW" becomes "In Review".
            tradeInStatus.add(it.status.translate().trim().lowercase().split("\\s+".toRegex())
                .joinToString(" ") { it.replaceFirstChar { char -> char.uppercase() } }
            )
            noStatus.add(it.amount.toString())
            // Percentages are printed with two decimals and a percent sign.
            percentageStatus.add("${it.percentage.format2Decimals()}%")
        }

        val lblBrandStart = MR.strings.checkins_device_manual_brand.localized()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        // The model caption capitalizes every word, while the brand and grading captions change
        // only their first letter.
        val lblModelStart = MR.strings.checkins_device_manual_device_model.localized().trim()
            .split("\\s+".toRegex()).joinToString(" ") {
                it.replaceFirstChar { char -> char.uppercase() }
            }
        val lblGradingStart =
            MR.strings.diagnostic_testing_imei_grading.localized()
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        val lblNoDevicesStart = MR.strings.checkins_analytics_number_devices.localized()

        var document: Document? = null
        if (template.exists()) {
            try {
                val doc = PdfDocument(PdfReader(template), PdfWriter(file))
                val form = PdfAcroForm.getAcroForm(doc, true)

                form.getField("companyName").setValue(buybackInfo.store.name)
                form.getField("LBL_DATE").setValue(MR.strings.tradeins_summary_from.localized() + ":")
                form.getField(dateKey).setValue(buybackInfo.date)
                // Money totals put the currency prefix, or "$" without a country, directly before
                // the two-decimal amount. There is no EUR-suffix rule here.
                form.getField("investedQuantity").setValue("$currencyPrefix${buybackInfo.totalInvested.format2Decimals()}")
                form.getField("LBL_INVESTED").setValue(MR.strings.buyback_summary_invested.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                form.getField("revenueQuantity").setValue("$currencyPrefix${buybackInfo.totalRevenue.format2Decimals()}")
                form.getField("LBL_REVENUE").setValue(MR.strings.buyback_summary_revenue.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                form.getField("profitQuantity").setValue("$currencyPrefix${buybackInfo.totalProfit.format2Decimals()}")
                form.getField("LBL_PROFIT").setValue(MR.strings.buyback_summary_profit.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                form.getField("LBL_DEVICES").setValue(MR.strings.diagnostic_testing_imei_devices.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                form.getField("LBL_NO_DEVICES").setValue(lblNoDevicesStart)
                form.getField("LBL_BRAND_MODEL").setValue("$lblBrandStart / $lblModelStart")
                form.getField("noDevices").setValue(noDevices.joinToString("\n"))
                form.getField("brandModels").setValue(brandModels.joinToString("\n"))
                form.getField("LBL_GRADING").setValue(lblGradingStart)
                form.getField("LBL_GRADING_2").setValue(lblGradingStart)
                form.getField("LBL_NO_DEVICES_2").setValue(lblNoDevicesStart)
                form.getField("gradings").setValue(gradings.joinToString("\n"))
                form.getField("noGradingDevices").setValue(valueGradings.joinToString("\n"))
                form.getField("LBL_STATUS_TITLE").setValue(
                    MR.strings.checkins_table_column_status.localized().trim().split("\\s+".toRegex()).joinToString(" ") {
                        it.replaceFirstChar { char -> char.uppercase() }
                    })
                form.getField("LBL_STATUS").setValue(MR.strings.checkins_table_column_status.localized().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                form.getField("tradeInsStatus").setValue(tradeInStatus.joinToString("\n"))
                form.getField("statusPercentages").setValue(percentageStatus.joinToString("\n"))
                form.getField("noStatusDevices").setValue(noStatus.joinToString("\n"))
                // The total caption uses the same pattern as the diagnostic report, with an empty
                // argument. The count goes into its own field.
                form.getField(tradeInsKey.first).setValue(MR.strings.diagnostic_pdf_total_devices_diagnosed.localized(args = arrayOf("")).uppercase())
                form.getField(tradeInsKey.second).setValue("${buybackInfo.totalDevices}")
                form.getField("LBL_PAGE_OF").setValue(MR.strings.checkin_pdf_page_of.localized(args = arrayOf(1, 1)).uppercase())

                // No content is added through this Document. Closing it closes the PdfDocument and
                // writes the filled form.
                document = Document(doc, doc.defaultPageSize, false)
                document.topMargin = 0f
                document.bottomMargin = 0f
                document.leftMargin = 0f
                document.rightMargin = 0f
                document.close()
                logger.d { "Trade-In Summary Report Created" }
            } catch (t: Throwable) {
                document?.close()
                logger.w(t) { "Error Creating Trade-In Summary Report" }
            }
        }
    }

      /**
       * Builds a trade-in voucher from the template named by the model: greeting, value, issue
       * date, optional campaign breakdown, the code image and text, conditions and partner
       * details. The texts are fixed Italian, not localized. Nothing is returned, and failures are
       * logged.
       */
      fun createTradeinVoucherPDF(path: String, buybackInfo: PrintBuyBackVoucherModel) {
        val file = File(path)
        val resourcePath = Resources.path.trim()
        val filePath = "$resourcePath/assets/${buybackInfo.fileName}"
        val voucherFile = File(filePath)
        // A missing template returns at once, without logging or writing anything.
        if (!voucherFile.exists()) {
            return
        }
        var document: Document? = null

        try {
            // Without a campaign, the value is the plain price with no super value. With a
            // campaign, the initial offer and super value are used, each 0.0 when null. An initial
            // offer of 100.0 and a super value of 20.0 give 120.0.
            val (price, superValue) = if (buybackInfo.tradeInCampaign == null) {
                buybackInfo.price to 0.0
            } else {
                val initial = buybackInfo.tradeInCampaign?.initialOffer ?: 0.0
                val superVal = buybackInfo.tradeInCampaign?.superValue ?: 0.0
                initial to superVal
            }

            val totalCampaignPrice = price + superValue
            val pdfDoc = PdfDocument(PdfReader(voucherFile), PdfWriter(file))
            // Three line breaks push the heading down from the top of the content area.
            val line1 = Paragraph("\n\n\n")
            val line2 = Paragraph("Hai Ricevuto un Buono Acquisto!")
                .setFontSize(20f)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(DeviceRgb(67, 67, 67))
                .setBold()
            line2.add(
                LineSeparator(SolidLine())
                    .setOpacity(1f)
                    .setWidth(150f)
            )

            val line3 = Paragraph("Ciao ")
                .setFontSize(10f)
                .setFixedLeading(10f)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(DeviceRgb(67, 67, 67))
            line3.add(Text(buybackInfo.customerName).setBold())

            val line4 = Paragraph("Buono acquisto del valore di ")
                .setFontSize(10f)
                .setFixedLeading(10f)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(DeviceRgb(67, 67, 67))
            line4.add(Text("${totalCampaignPrice.format2Decimals()} ${buybackInfo.currencyPrefix}").setBold())

            val line5 = Paragraph("Data emissione: ${buybackInfo.date}")
                .setFontSize(10f)
                .setFixedLeading(10f)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(DeviceRgb(67, 67, 67))

            val line6 = Paragraph("Codice Buono")
                .setBold()
                .setFontSize(10f)
                .setFixedLeading(10f)
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(DeviceRgb(67, 67, 67))
            // The code image is optional. A blank transactionFilePath throws on purpose and, like
            // an unreadable image, is only logged, so the transaction id text is still printed.
            try {
                // Add code image
                val file = buybackInfo.transactionFilePath
                if (file.isBlank()) throw IllegalStateException("There is no voucher for ${buybackInfo.transactionId}")
                val imageData = ImageDataFactory.create(file)
                if (imageData != null) {
                    val codeImage = Image(imageData)
                    codeImage.setHeight(50f)
                    codeImage.setWidth(170f)
                    // The 170pt code image sits in the middle column of a 100, 170, 110 table
                    // whose side cells hold invisible rules, which keeps it centered.
                    val table = Table(floatArrayOf(100f, 170f, 110f))
                        .setBorder(Border.NO_BORDER)
                        .setMarginTop(15f)
                        .setHeight(50f)
                    table.addCell(
                        Cell().add(
                            LineSeparator(SolidLine()).setWidth(100f).setOpacity(0f)
                        )
                            .setHorizontalAlignment(HorizontalAlignment.CENTER)
                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                            .setBorder(Border.NO_BORDER)
                    )
                    table.addCell(
                        Cell().add(codeImage)
                            .setHorizontalAlignment(HorizontalAlignment.CENTER)
                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                            .setBorder(Border.NO_BORDER)
                    )
                    table.addCell(
                        Cell().add(
                            LineSeparator(SolidLine()).setWidth(110f).setOpacity(0f)
                        )
                            .setHorizontalAlignment(HorizontalAlignment.CENTER)
                            .setVerticalAlignment(VerticalAlignment.MIDDLE)
                            .setBorder(Border.NO_BORDER)
                    )
                    line6.add(table)
                    line6.add("\n")
                }
            } catch (e: Throwable) {
                logger.w(e)
            }
            // Print the code
            line6.add(buybackInfo.transactionId.uppercase()).setBold()
            if (buybackInfo.tradeInCampaign == null) {
                line6.add("\n\n")
            }
            // The conditions are fixed text; only the store name and address are inserted into the
            // last item.
            val bulletList = listOf(
                "● Il buono acquisto è utilizzabile per acquisti di valore pari " +
                        " o superiore al valore del buono.",
                "● Il buono acquisto non è convertibile o commercializzabile " +
                        " e non dà diritto a resto.",
                "● Il buono acquisto non è valido per acquisti online.",
                "● Il buono acquisto non è cumulabile con altri buoni.",
                "● La consegna del presente buono determina contestualmente la cessione del prodotto in via definitiva.",
                "● Il presente buono può essere utilizzato dal portatore esclusivamente presso i punti vendita di " +
                        "${buybackInfo.storeName}, situato all'indirizzo ${buybackInfo.storeAddress}."
            )
            // A when used as an expression must cover every VoucherPartner value. Adding a partner
            // needs a branch here and another in storeInformation below.
            val storeName = when (buybackInfo.partner) {
                VoucherPartner.SMARTPHONE_CASH -> {
                    "Example Retail S.p.A."
                }
                VoucherPartner.CLEVER_MOBILE_RECYCLING -> {
                    "Sample Partner S.p.A."
                }
            }
            val storeInformation = when (buybackInfo.partner) {
                VoucherPartner.SMARTPHONE_CASH -> {
                    "Via Esempio, 1 - 00100 Città (XX) | \n" +
                            " Tel: +39 00 0000 0000|\n" +
                            "CF / P.IVA 00000000000|\n" +
                            "N. REA XX 0000000"
                }
                VoucherPartner.CLEVER_MOBILE_RECYCLING -> {
                    "Viale Esempio 2, 00100 Città | \n" +
                            " Tel: +39 00 0000 0001 | \n" +
                            " P.IVA 00000000001"
                }
            }
            // Partner name and details go in a light-gray single-column table. The vertical bars
            // and line breaks inside the details text set where the lines break.
            val storeTable = Table(floatArrayOf(900f))
                .setBorder(Border.NO_BORDER)
                .setBackgroundColor(DeviceRgb(240, 240, 240))
                .setTextAlignment(TextAlignment.CENTER)

            storeTable.addCell(
                Cell().add(
                    Paragraph(
                        Text(storeName)
                            .setBold()
                            .setFontSize(8f)
                            .setTextAlignment(TextAlignment.CENTER)
                            .setFontColor(DeviceRgb(99, 99, 99))
                    )
                ).setBorder(Border.NO_BORDER)
            )

            storeTable.addCell(
                Cell().add(
                    Paragraph(
                        Text(storeInformation)
                            .setFontSize(8f)
                            .setFontColor(DeviceRgb(99, 99, 99))
                    )
                ).setBorder(Border.NO_BORDER)
            )

            // Immediate flushing is off, and the buy-back page handler is registered before
            // content is added, so pages inserted during layout get a 20pt top margin.
            document = Document(pdfDoc, pdfDoc.defaultPageSize, false)
            pdfDoc.addEventHandler(PdfDocumentEvent.INSERT_PAGE, NewPageEventHandlerForBuyBack())
            documentForEvent = document
            document?.apply {
                // Voucher pages use a 600 by 642 default page size, wider than the 446 of the
                // buy-back contract.
                this.pdfDocument.defaultPageSize.setWidth(600f)
                this.pdfDocument.defaultPageSize.setHeight(642f)
                add(line1)
                add(line2)
                add(line3)
                add(line4)
                add(line5)
                // The campaign block lists device, initial offer, super value and grand total. The
                // grand total is the same sum shown in the value line.
                if (buybackInfo.tradeInCampaign != null) {
                    val campaignTitle = campaignDetailParagraph("\nCampaign Details:").apply {
                        setBold()
                    }
                    val deviceModel = campaignDetailParagraph(
                        "Device: ${buybackInfo.tradeInCampaign!!.brand} " +
                                "${buybackInfo.tradeInCampaign!!.deviceModel} " +
                                "(${buybackInfo.tradeInCampaign!!.capacity} GB)"
                    )
                    val deviceInitialOffer = campaignDetailParagraph(
                        "Initial Price Offer: ${buybackInfo.tradeInCampaign!!.initialOffer.format2Decimals()} ${buybackInfo.currencyPrefix}"
                    )
                    val superValue = campaignDetailParagraph(
                        "Campaign Super Value: ${buybackInfo.tradeInCampaign!!.superValue.format2Decimals()} ${buybackInfo.currencyPrefix}"
                    )
                    val grandTotal = campaignDetailParagraph(
                        "Grand Total: ${totalCampaignPrice.format2Decimals()} ${buybackInfo.currencyPrefix}\n\n"
                    ).apply {
                        setBold()
                    }

                    add(campaignTitle)
                    add(deviceModel)
                    add(deviceInitialOffer)
                    add(superValue)
                    add(grandTotal)
                }
                add(line6)
                // Each condition becomes its own 7pt gray, centered list item, added directly to
                // the document.
                bulletList.forEach {
                    val listItem = ListItem(it)
                    listItem.setFontSize(7f)
                    listItem.setFontColor(DeviceRgb(149, 149, 149))
                    listItem.setTextAlignment(TextAlignment.CENTER)
                    this.add(listItem)
                }
                add(Paragraph("\n"))
                add(storeTable)
                close()
            }
            logger.d {
                "Trade-In Voucher Created"
            }
        } catch (e: Throwable) {
            document?.close()
            logger.w(e) {
                "Error Creating Trade-In Voucher "
            }
        }
    }

	/**
	 *    Return the localized, uppercased diagnostic label with a "- " prefix,
	 *    or the text unchanged when it is not a known diagnostic item.
	 */
	private fun diagnosticLabel59mm( text: String ): CharSequence = when {
		// Matching is exact, dash prefix and upper case included. "- BACK CAMERA" becomes "- "
		// plus the localized back-camera text in upper case, while "- back camera" is returned
		// unchanged.
		text == "- BACK CAMERA" -> "- " + MR.strings.checkins_device_parts_back_camera
			.localized().uppercase()
		text == "- TELEPHOTO CAMERA" -> "- " + MR.strings.checkins_device_internal_telephoto_camera
			.localized().uppercase()
		text == "- WIRELESS CHARGE" -> "- " + MR.strings.checkins_device_manual_wireless_charging
			.localized().uppercase()
		text == "- SPEAKER" -> "- " + MR.strings.checkins_device_manual_speaker
			.localized().uppercase()
		text == "- ACCEL/GYRO" -> "- " + MR.strings.checkins_device_internal_gyro_accel
			.localized().uppercase()
		text == "- FRONT IR PROJECTOR" -> "- " + MR.strings.checkins_device_internal_front_ir
			.localized().uppercase()
		text == "- HOME BUTTON" -> "- " + MR.strings.checkins_device_external_home_button
			.localized().uppercase()
		text == "- BLUETOOTH" -> "- " + MR.strings.checkins_device_internal_bluetooth
			.localized().uppercase()
		text == "- VOLUME UP" -> "- " + MR.strings.checkins_device_external_volume_up
			.localized().uppercase()
		text == "- VIBRATOR" -> "- " + MR.strings.checkins_device_manual_vibrator
			.localized().uppercase()
		text == "- FACE ID" -> "- " + MR.strings.checkins_device_external_face_id
			.localized().uppercase()
		text == "- TRISTAR" -> "- " + MR.strings.checkins_device_internal_tristar
			.localized().uppercase()
		text == "- TOUCHSCREEN" -> "- " + MR.strings.checkins_device_external_touch_screen
			.localized().uppercase()
		text == "- LED FLASH" -> "- " + MR.strings.checkins_device_manual_led_flash
			.localized().uppercase()
		text == "- LCD" -> "- " + MR.strings.checkins_device_manual_lcd
			.localized().uppercase()
		text == "- MIC" -> "- " + MR.strings.checkins_device_manual_mic
			.localized().uppercase()
		text == "- NFC" -> "- " + MR.strings.checkins_device_internal_nfc
			.localized().uppercase()
		text == "- FRONT CAMERA" -> "- " + MR.strings.checkins_device_parts_front_camera
			.localized().uppercase()
		text == "- BATTERY" -> "- " + MR.strings.checkins_device_parts_battery
			.localized().uppercase()
		text == "- RINGER SWITCH" -> "- " + MR.strings.checkins_device_external_ringer_switch
			.localized().uppercase()
		text == "- VOLUME DOWN" -> "- " + MR.strings.checkins_device_external_volume_down
			.localized().uppercase()
		text == "- POWER BUTTON" -> "- " + MR.strings.checkins_device_external_power_button
			.localized().uppercase()
		text == "- AMBIENTLIGHT" -> "- " + MR.strings.checkins_device_internal_ambient_light
			.localized().uppercase()
		text == "- PROXIMITY" -> "- " + MR.strings.checkins_device_external_proximity_sensor
			.localized().uppercase()
		text == "- WIFI" -> "- " + MR.strings.checkins_device_internal_wifi
			.localized().uppercase()
		text == "- ULTRAWIDE CAMERA" -> "- " + MR.strings.checkins_device_internal_ultra_wide_camera
			.localized().uppercase()
		text == "- AUDIO JACK" -> "- " + MR.strings.checkins_device_external_audio_jack
			.localized().uppercase()
		text == "- 3D TOUCH" -> "- " + MR.strings.checkins_device_internal_3d_touch
			.localized().uppercase()
		text == "- TOUCH ID" -> "- " + MR.strings.checkins_device_external_touch_id
			.localized().uppercase()
		else -> text
	}

	/**
	 *    Capitalize the first letter of the check-in field label.
	 */
	private fun checkInLabelTitleCase59mm( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		// A lowercase first letter is title-cased with the given locale, which must then be
		// non-null or !! throws. When the first letter is not lowercase, the locale is never read.
		// "label" becomes "Label", and an empty string comes back as it is.
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 *    Capitalize the first letter of the field label in check-in report pages.
	 */
	private fun checkInReportTitleCase0( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		// Same first-letter rule as checkInLabelTitleCase59mm, including the non-null locale
		// requirement.
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 * Same first-letter rule as checkInReportTitleCase0.
	 */
	private fun checkInReportTitleCase1( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 * Same first-letter rule as checkInReportTitleCase0.
	 */
	private fun checkInReportTitleCase2( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 * Same first-letter rule as checkInReportTitleCase0.
	 */
	private fun checkInReportTitleCase3( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 * Same first-letter rule as checkInReportTitleCase0.
	 */
	private fun checkInReportTitleCase10( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 *    Capitalize the first letter of a BuyBack report label/value.
	 */
	private fun buybackTitleCase( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		// createBuybackPDF passes the store locale from Locale.forLanguageTag, which never returns
		// null, so the !! cannot fail on that path. Example: "phone" becomes "Phone".
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 * Same first-letter rule as buybackTitleCase.
	 */
	private fun buybackTitleCase1( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 * Same first-letter rule as buybackTitleCase.
	 */
	private fun buybackTitleCase2( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 * Same first-letter rule as buybackTitleCase.
	 */
	private fun buybackTitleCase5( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 * Same first-letter rule as buybackTitleCase.
	 */
	private fun buybackTitleCase6( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

    /**
     * Page-insertion handler used by createBuybackPDF and createTradeinVoucherPDF. It sets the top
     * margin of documentForEvent to 20 and leaves the other margins as they are. It also gives
     * paragraph a 20pt top margin when one is set.
     */
    private class NewPageEventHandlerForBuyBack : IEventHandler {
        override fun handleEvent(currentEvent: Event) {
            documentForEvent?.topMargin = 20f
            paragraph?.setMarginTop(20f)
        }

    }

    /**
     * Read only by NewPageEventHandlerForBuyBack, which skips it while it is null.
     */
    private var paragraph: Paragraph? = null

    // Upper-cases the first character of a label word, leaving the rest unchanged.
    private fun String.titleCaseLabel59mm(): CharSequence = if (isNotEmpty()) buildString {
        append(if (this@titleCaseLabel59mm[0].isLowerCase()) {
            this@titleCaseLabel59mm[0].titlecase()
        } else this@titleCaseLabel59mm[0].toString())
        append(this@titleCaseLabel59mm.substring(1))
    } else this@titleCaseLabel59mm

    /**
     * Same first-letter rule as titleCaseLabel59mm, using the locale-independent titlecase: "élan"
     * becomes "Élan".
     */
    private fun String.titleCaseSummary4(): CharSequence = if (isNotEmpty()) buildString {
        append(if (this@titleCaseSummary4[0].isLowerCase()) {
            this@titleCaseSummary4[0].titlecase()
        } else this@titleCaseSummary4[0].toString())
        append(this@titleCaseSummary4.substring(1))
    } else this@titleCaseSummary4

    /**
     * Same first-letter rule as titleCaseLabel59mm.
     */
    private fun String.titleCaseSummary10(): CharSequence = if (isNotEmpty()) buildString {
        append(if (this@titleCaseSummary10[0].isLowerCase()) {
            this@titleCaseSummary10[0].titlecase()
        } else this@titleCaseSummary10[0].toString())
        append(this@titleCaseSummary10.substring(1))
    } else this@titleCaseSummary10

    /**
     * Same first-letter rule as titleCaseLabel59mm.
     */
    private fun String.titleCaseSummary2(): CharSequence = if (isNotEmpty()) buildString {
        append(if (this@titleCaseSummary2[0].isLowerCase()) {
            this@titleCaseSummary2[0].titlecase()
        } else this@titleCaseSummary2[0].toString())
        append(this@titleCaseSummary2.substring(1))
    } else this@titleCaseSummary2

}
