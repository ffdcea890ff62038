/*
 * Covers the trade-in PDFs: the bill of sale, the 19, 29 and 59 mm buyback labels, the summary
 * report and the partner vouchers. Before each Pdf job, tests point the global Resources at the
 * real templates and the temp directory through PdfFiles.useTemp. Labels and the summary are
 * written under Resources.temp with names built by the job (Trade-In-Label-<id>.pdf,
 * Trade-Ins-Summary-Report.pdf), while the bill and voucher go to explicit paths. Outputs are read
 * back as form fields or as whitespace-collapsed text, and a missing template must leave no file
 * behind.
 */
package com.ralrovio.pdf

import com.adcentral.client.model.tradein.TradeinGradingModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.adcentral.client.model.tradein.TradeinStatus
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.BuybackSummaryDeviceModel
import com.ralrovio.checkin.model.BuybackSummaryGrading
import com.ralrovio.checkin.model.BuybackSummaryStatus
import com.ralrovio.checkin.model.Country
import com.ralrovio.checkin.model.DeviceBasicInfo
import com.ralrovio.checkin.model.PrintBuyBackVoucherModel
import com.ralrovio.checkin.model.PrintBuybackModel
import com.ralrovio.checkin.model.PrintBuybackSummaryModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.TradeInCampaign
import com.ralrovio.checkin.model.VoucherPartner
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.datetime.Instant
import org.apache.pdfbox.Loader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TradeInTest {
    /**
     * Fresh per test and also handed to Resources.temp, so label and summary output lands here.
     */
    @TempDir
    lateinit var dir: File

    /**
     * A country with a euro prefix and phone code 39, used to check that currency and phone
     * prefixes follow the store's country.
     */
    private val italy = Country("Italy", "IT", "39", "€")
    /**
     * Serial "f2lx9" is what labels print, uppercased, when the IMEI is "N/A" or blank. Memory
     * "128" is expected back as "128 GB".
     */
    private val device = DeviceBasicInfo(
        imei = "356938035643809", serialNumber = "f2lx9", modelName = "iPhone 13", brand = "Apple",
        color = "Midnight", memory = "128", modelNumber = "A2482",
    )
    /**
     * Base model that each test copies. With no signature image path set, the bill prints the
     * signature text, and useAdcentralServices false makes the store itself the buyer.
     */
    private val tradeIn = PrintBuybackModel(
        id = "bb2077", date = "Dec 12, 2026", template = "Trade-In-Template.pdf", store = PdfFiles.store,
        customer = PdfFiles.customer, basicInfo = device, imeiLabel = "IMEI", imeiStatus = "Clean",
        carrierStatus = "Unlocked", isFinanced = true, grading = TradeinGradingTypes.GOOD,
        gradingMode = TradeinGradingModes.STANDARD_MODE, purchasePrice = 310.0, useAdcentralServices = false,
        signature = "Jane Roe signed",
    )
    /**
     * Voucher base with price 75.5 and an empty code image path; tests add a campaign or swap the
     * partner.
     */
    private val voucher = PrintBuyBackVoucherModel(
        fileName = "Trade-In-Voucher-Template.pdf", partner = VoucherPartner.SMARTPHONE_CASH,
        transactionId = "vx42", transactionFilePath = "", customerName = "Jane Roe", date = "12/12/2026",
        price = 75.5, currencyPrefix = "€", storeName = "Fix It Corner", storeAddress = "12 Market Street",
    )

    /**
     * Collapses every whitespace run, line breaks included, to one space, so phrases wrapped
     * across lines still match with `in`.
     */
    private fun flat(file: File) = PdfFiles.text(file).replace(Regex("\\s+"), " ")

    /**
     * useTemp runs first because Resources is global and missingTemplateWritesNoFile repoints it.
     * The output name prefixes the template name, so "Trade-In-Template.pdf" gives
     * "Trade-In-Trade-In-Template.pdf".
     */
    private fun bill(model: PrintBuybackModel): File {
        PdfFiles.useTemp(dir)
        val out = File(dir, "Trade-In-${model.template}")
        Pdf.createBuybackPDF(out.path, model)
        assertTrue(out.exists(), "no bill of sale written for ${model.template}")
        return out
    }

    /**
     * Label jobs take no output path and write Trade-In-Label-<id>.pdf under Resources.temp. The
     * old file is deleted first because several calls reuse id bb2077, so the existence check only
     * passes if this call wrote the file.
     */
    private fun label(make: (PrintBuybackModel, Printer) -> Unit, model: PrintBuybackModel): File {
        PdfFiles.useTemp(dir)
        val out = File(dir, "Trade-In-Label-${model.id}.pdf")
        out.delete()
        make(model, Printer())
        assertTrue(out.exists(), "no label written")
        return out
    }

    @Test
    fun billOfSaleWithTheStoreAsBuyer() {
        // Both signature paths point at one generated PNG; the bill is expected to embed two
        // images across its two pages.
        val signature = PdfFiles.codes(dir, "sig").first
        val file = bill(
            tradeIn.copy(
                vendorAddress = "8 Elm Road", fiscalCode = "RSSMRA80", signatureFilePath = signature,
                termsSignatureFilePath = signature,
                termsHtml = "<div id=\"terms_t\">Terms of sale</div><p>{STORE_NAME} pays {PRICE}.</p>",
                checkedInputs = listOf("Battery original?", "Battery original?"),
                uncheckedInputs = listOf("Screen cracked?"),
            )
        )
        // With the store as buyer, buyer fields come from PdfFiles.store. Phone numbers get "+"
        // and the country's phone code, 1 here.
        val fields = PdfFiles.fields(file)
        assertEquals("General bill of sale", fields["LBL_TITLE"])
        assertEquals("Name: Jane Roe", fields["sellerFullName"])
        assertEquals("Phone Number: +1 555 0142", fields["sellerPhoneNumber"])
        assertEquals("Email Address: jane@mail.example", fields["sellerEmail"])
        assertEquals("Vendor Address: 8 Elm Road", fields["vendorAddress"])
        assertEquals("Fiscal code (DNI): RSSMRA80", fields["fiscalCode"])
        assertEquals("Name: Fix It Corner", fields["buyerFullName"])
        assertEquals("Phone Number: +1 555 0100", fields["buyerPhoneNumber"])
        assertEquals("Email Address: desk@fixit.example", fields["buyerEmail"])
        assertEquals("Street address: 12 Market Street", fields["buyerStreetAddress"])
        assertEquals("City: Springfield", fields["buyerCity"])
        assertEquals("State: IL", fields["buyerState"])
        assertEquals("ZIP code: 62701", fields["buyerZipCode"])

        val text = flat(file)
        // Color is uppercased, memory gets " GB" and the price gets the currency and two decimals.
        // {STORE_NAME} and {PRICE} in termsHtml are replaced, and checked and unchecked inputs
        // print as Yes and No.
        listOf(
            "DEC 12, 2026 (mm/dd/yyyy)", "Device: iPhone 13", "Brand: Apple", "Color: MIDNIGHT", "Memory: 128 GB",
            "IMEI: 356938035643809", "Model number: A2482", "Purchase price: $ 310.00",
            "Terms of sale", "Fix It Corner pays $310.00.", "Battery original? Yes", "Screen cracked? No",
            "1 of 2", "2 of 2",
        ).forEach { assertTrue(it in text, "missing \"$it\" in: $text") }
        // The duplicated checked input is printed only once.
        assertEquals(1, Regex("Battery original\\?").findAll(text).count())
        // With signature images present, "Seller's signature" appears twice and the plain
        // signature text is not printed.
        assertEquals(2, Regex("Seller's signature").findAll(text).count())
        assertFalse("Jane Roe signed" in text)
        assertEquals(2, PdfFiles.pages(file))
        assertEquals(2, PdfFiles.images(file))
        // Every form field of the bill must be read-only.
        Loader.loadPDF(file).use { doc ->
            assertTrue(doc.documentCatalog.acroForm.fieldTree.all { it.isReadOnly })
        }
    }

    @Test
    fun billOfSaleBuyerBranches() {
        // With useAdcentralServices set, the buyer fields hold a fixed company block without the
        // "Name:" style prefixes. buyerPhoneNumber carries the country and buyerEmail an email
        // line.
        val services = PdfFiles.fields(bill(tradeIn.copy(useAdcentralServices = true)))
        assertEquals("Sample Holdings Ltd", services["buyerFullName"])
        assertEquals("CIF: B00000000", services["buyerStreetAddress"])
        assertEquals("Residing in:", services["buyerCity"])
        assertEquals("Example Street 1, Floor 1-1", services["buyerState"])
        assertEquals("00000 Barcelona", services["buyerZipCode"])
        assertEquals("Spain", services["buyerPhoneNumber"])
        assertEquals("email: info@company.example", services["buyerEmail"])

        // Each partner template replaces the store with its own fixed buyer details and adds a VAT
        // number field.
        val cashFile = bill(
            tradeIn.copy(
                template = "Trade-In-Template-Smartphone-Cash.pdf", fiscalCode = "RSSMRA80",
                paymentType = TradeinPaymentsTransactionTypes.CASH, checkedInputs = listOf("Battery original?"),
            )
        )
        val cash = PdfFiles.fields(cashFile)
        assertEquals("Name: Jane Roe", cash["sellerFullName"])
        assertEquals("Store Name: Alpha Trading Ltd", cash["buyerFullName"])
        assertEquals("Street address: Sample Road 2", cash["buyerStreetAddress"])
        assertEquals("City: Sampletown", cash["buyerCity"])
        assertEquals("State: Sample Province", cash["buyerState"])
        assertEquals("ZIP code: 00001", cash["buyerZipCode"])
        assertEquals("VAT number: 00000000001", cash["buyerPiva"])
        assertEquals("Fiscal code: RSSMRA80", cash["fiscalCode"])
        // vendorAddress is unset on this model, so the field is empty or absent; orEmpty accepts
        // both.
        assertEquals("", cash["vendorAddress"].orEmpty())
        // A CASH payment type prints a payment-method line on this template, and the bill runs to
        // two pages.
        assertTrue("Payment method: Cash" in flat(cashFile))
        assertEquals(2, PdfFiles.pages(cashFile))

        val recyclingFile = bill(
            tradeIn.copy(
                template = "Trade-In-Template-Clever-Mobile-Recycling.pdf",
                paymentType = TradeinPaymentsTransactionTypes.CASH, checkedInputs = listOf("Battery original?"),
            )
        )
        val recycling = PdfFiles.fields(recyclingFile)
        assertEquals("Store Name: Beta Trading Ltd", recycling["buyerFullName"])
        assertEquals("Street address: Sample Avenue 3, Unit 4", recycling["buyerStreetAddress"])
        assertEquals("City: Exampleville", recycling["buyerCity"])
        assertEquals("State: Exampleville", recycling["buyerState"])
        assertEquals("ZIP code: 00002", recycling["buyerZipCode"])
        assertEquals("VAT number: 00000000002", recycling["buyerPiva"])
        // The other partner template prints the checked input but no payment method, even with
        // CASH, and stays on one page.
        val text = flat(recyclingFile)
        assertTrue("Battery original? Yes" in text)
        assertFalse("Payment method" in text)
        assertEquals(1, PdfFiles.pages(recyclingFile))
    }

    @Test
    fun billOfSaleSignatureFallsBackToTheText() {
        // Without a signature image path, the signature text and the seller statement are printed.
        // No image is embedded and the bill fits on one page.
        val noImage = bill(tradeIn)
        val text = flat(noImage)
        assertTrue("Jane Roe signed" in text)
        assertTrue("I, the undersigned Seller, hereby sells" in text)
        assertFalse("Seller's signature" in text)
        assertEquals(0, PdfFiles.images(noImage))
        assertEquals(1, PdfFiles.pages(noImage))

        // An unreadable file at the signature path gives the same outcome as a missing one: text
        // fallback and zero images.
        val notAnImage = File(dir, "sig.png").apply { writeText("not a picture") }
        val unreadable = bill(tradeIn.copy(signatureFilePath = notAnImage.path))
        assertTrue("Jane Roe signed" in flat(unreadable))
        assertEquals(0, PdfFiles.images(unreadable))
    }

    @Test
    fun termsPlaceholdersAreFilledFromTheStore() {
        // Each placeholder sits in its own paragraph. {UNKNOWN} has no replacement and must
        // survive verbatim.
        val terms = "<div id=\"terms_t\">Terms</div><p class=\"mySubtitle\">Buyer {STORE_NAME}</p>" +
            "<p>Paid {PRICE} on {DATE}</p><p>At {ADDRESS}, {STORE_CITY}</p>" +
            "<p>Mail {EMAIL} tel {PHONE_NUMBER}</p><p>Keep {UNKNOWN}</p>"
        // {DATE} is filled with the current date, so the expectation is computed at run time with
        // the same pattern.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH))

        // Italian store with the terms passed as signatureHtml. Price and phone take "€" and
        // "+39", and {ADDRESS} expands to street, state and country name. The "(mm/dd/yyyy)" hint
        // and the default seller statement must be absent.
        val italian = flat(bill(tradeIn.copy(store = PdfFiles.store.copy(country = italy), signatureHtml = terms)))
        listOf(
            "Buyer Fix It Corner", "Paid €310.00 on $today", "At 12 Market Street IL Italy, Springfield",
            "Mail desk@fixit.example tel +39 555 0100", "Keep {UNKNOWN}", "Purchase price: € 310.00",
        ).forEach { assertTrue(it in italian, "missing \"$it\" in: $italian") }
        assertFalse("(mm/dd/yyyy)" in italian)
        assertFalse("I, the undersigned" in italian)

        val longAddress = "1234 North Long Boulevard West Building"
        // Without a country, the currency falls back to "$" and the phone prefix in the terms to
        // "+1". The country slot in {ADDRESS} is empty, leaving "IL ,".
        val noCountryFile = bill(
            tradeIn.copy(store = PdfFiles.store.copy(country = null, address = longAddress), termsHtml = terms)
        )
        val noCountry = flat(noCountryFile)
        listOf(
            "Paid $310.00 on $today", "At $longAddress IL , Springfield", "tel +1 555 0100", "Keep {UNKNOWN}",
            "(mm/dd/yyyy)", "Purchase price: $ 310.00",
        ).forEach { assertTrue(it in noCountry, "missing \"$it\" in: $noCountry") }
        val fields = PdfFiles.fields(noCountryFile)
        // The phone number field gets no prefix when the country is null.
        assertEquals("Phone Number: 555 0100", fields["buyerPhoneNumber"])
        // Street addresses longer than 35 characters are cut. This 39-character one keeps "1234
        // North Long Boulevard West Buil" plus "...".
        assertEquals("Street address: ${longAddress.take(35)}...", fields["buyerStreetAddress"])

        // Month names follow the store's language (a test-only Spanish bundle), not its country code.
        val spanishToday = LocalDate.now()
            .format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.forLanguageTag("es")))
        // Mexico also uses "$", so only the month name differs from the English expectation.
        val mexico = Country("Mexico", "MX", "52", "$")
        val spanish = flat(
            bill(tradeIn.copy(store = PdfFiles.store.copy(language = "es", country = mexico), termsHtml = terms))
        )
        assertTrue("Paid $310.00 on $spanishToday" in spanish, spanish)
    }

    @Test
    fun buybackLabel19mmFillsFields() {
        // The id prints as "#BB-" plus the uppercased id, GOOD as "GRADE GOOD" and isFinanced true
        // as "FINANCED". The 19 mm label embeds one image.
        val fields = PdfFiles.fields(label(Pdf::createBuybackLabel19mm, tradeIn))
        assertEquals("#BB-BB2077", fields["buybackId"])
        assertEquals("IPHONE 13 / APPLE", fields["device"])
        assertEquals("GRADE GOOD", fields["grading"])
        assertEquals("IMEI", fields["LBL_IMEI"])
        assertEquals("356938035643809", fields["imei"])
        assertEquals("UNLOCKED", fields["carrierlock"])
        assertEquals("FINANCED", fields["financed"])
        assertEquals(1, PdfFiles.images(File(dir, "Trade-In-Label-bb2077.pdf")))
    }

    @Test
    fun buybackLabel29mmFallsBackToSerial() {
        // An "N/A" IMEI switches to the serial, false financing prints "NOT FINANCED" and FAIR
        // prints "GRADE FAIR".
        val model = tradeIn.copy(
            basicInfo = device.copy(imei = "N/A"), isFinanced = false, grading = TradeinGradingTypes.FAIR,
        )
        val file = label(Pdf::createBuybackLabel29mm, model)
        val fields = PdfFiles.fields(file)
        assertEquals("#BB-BB2077", fields["buybackId"])
        // On 29 mm the serial goes into the label field itself, "SN: " plus the uppercased serial.
        assertEquals("SN: F2LX9", fields["LBL_IMEI"])
        // The two spaces after the colon are part of the expected value.
        assertEquals("GRADING:  GRADE FAIR", fields["LBL_GRADING"])
        // Unlike the 19 mm label, device and brand are joined without spaces around the slash.
        assertEquals("IPHONE 13/APPLE", fields["device"])
        assertEquals("MIDNIGHT", fields["color"])
        assertEquals("128 GB", fields["totalMemory"])
        assertEquals("UNLOCKED", fields["carrierlock"])
        assertEquals("NOT FINANCED", fields["financed"])
        assertEquals(2, PdfFiles.images(file))
    }

    @Test
    fun buybackLabel59mmPrintsTestInfo() {
        // Blank IMEI and null financing, where null prints as "NOT FINANCED". The two instants
        // feed the "Tested on" and "Ship before" lines, each in its own format.
        val model = tradeIn.copy(
            basicInfo = device.copy(imei = " "), isFinanced = null, grading = TradeinGradingTypes.EXCELLENT,
            tradeinDate = Instant.parse("2026-03-05T12:00:00Z"),
            guaranteedPriceUntil = Instant.parse("2026-03-19T12:00:00Z"),
        )
        val file = label(Pdf::createBuybackLabel59mm, model)
        val fields = PdfFiles.fields(file)
        assertEquals("Trade-In: #BB-BB2077", fields["LBL_BUYBACK_ID"])
        // On 59 mm the label field only reads "SN:" and the serial goes into the imei field.
        assertEquals("SN:", fields["LBL_IMEI"])
        assertEquals("F2LX9", fields["imei"])
        assertEquals("IPHONE 13", fields["device"])
        assertEquals("APPLE", fields["brand"])
        assertEquals("MIDNIGHT", fields["color"])
        assertEquals("128 GB", fields["totalMemory"])
        val text = flat(file)
        listOf(
            "IMEI status: Clean", "Financing status: NOT FINANCED", "Carrier lock status: Unlocked",
            "Grading: Grade Excellent", "Tested on: March 5, 2026", "Ship before: 03/19/2026",
        ).forEach { assertTrue(it in text, "missing \"$it\" in: $text") }
        assertEquals(2, PdfFiles.images(file))
    }

    @Test
    fun ecoModePrintsDanniForDamagedGrade() {
        // ECO_MODE changes the grade wording: DAMAGED prints as DANNI on all three sizes and FAIR
        // as USED, while STANDARD_MODE keeps DAMAGED.
        val damaged = tradeIn.copy(gradingMode = TradeinGradingModes.ECO_MODE, grading = TradeinGradingTypes.DAMAGED)
        assertEquals("GRADE DANNI", PdfFiles.fields(label(Pdf::createBuybackLabel19mm, damaged))["grading"])
        assertEquals(
            "GRADING:  GRADE DANNI", PdfFiles.fields(label(Pdf::createBuybackLabel29mm, damaged))["LBL_GRADING"]
        )
        assertTrue("Grade DANNI" in flat(label(Pdf::createBuybackLabel59mm, damaged)))

        val ecoFair = damaged.copy(grading = TradeinGradingTypes.FAIR)
        assertEquals("GRADE USED", PdfFiles.fields(label(Pdf::createBuybackLabel19mm, ecoFair))["grading"])
        val standard = tradeIn.copy(grading = TradeinGradingTypes.DAMAGED)
        assertEquals(
            "GRADING:  GRADE DAMAGED", PdfFiles.fields(label(Pdf::createBuybackLabel29mm, standard))["LBL_GRADING"]
        )
    }

    @Test
    fun summaryReport() {
        PdfFiles.useTemp(dir)
        // Italy gives amounts the euro prefix. List fields are expected joined with single
        // newlines in input order.
        val model = PrintBuybackSummaryModel(
            store = PdfFiles.store.copy(country = italy), date = "12/01/2026 - 12/12/2026", totalDevices = 5,
            totalInvested = 1200.5, totalRevenue = 1500.0, totalProfit = 299.5,
            deviceModels = listOf(
                BuybackSummaryDeviceModel("Apple", "iPhone 13", 3), BuybackSummaryDeviceModel("Samsung", "S21", 2),
            ),
            deviceGradings = listOf(BuybackSummaryGrading("Good", 3), BuybackSummaryGrading("Fair", 2)),
            tradeInsStatus = listOf(
                BuybackSummaryStatus(TradeinStatus.IN_PROGRESS, 2, 40.0),
                BuybackSummaryStatus(TradeinStatus.COMPLETED, 3, 60.0),
            ),
        )
        Pdf.createBuybackSummary(model, Printer())
        val fields = PdfFiles.fields(File(dir, "Trade-Ins-Summary-Report.pdf"))
        assertEquals("Fix It Corner", fields["companyName"])
        assertEquals("12/01/2026 - 12/12/2026", fields["date"])
        // Amounts get two decimals, so 1200.5 becomes "€1200.50".
        assertEquals("€1200.50", fields["investedQuantity"])
        assertEquals("€1500.00", fields["revenueQuantity"])
        assertEquals("€299.50", fields["profitQuantity"])
        assertEquals("Apple - iPhone 13\nSamsung - S21", fields["brandModels"])
        assertEquals("3\n2", fields["noDevices"])
        assertEquals("Good\nFair", fields["gradings"])
        assertEquals("3\n2", fields["noGradingDevices"])
        // Status values print in title case, IN_PROGRESS as "In Progress", and percentages with
        // two decimals and a percent sign, 40.0 as "40.00%".
        assertEquals("In Progress\nCompleted", fields["tradeInsStatus"])
        assertEquals("2\n3", fields["noStatusDevices"])
        assertEquals("40.00%\n60.00%", fields["statusPercentages"])
        assertEquals("5", fields["totalDevices"])
        assertEquals("PAGE 1 OF 1", fields["LBL_PAGE_OF"])

        // Dutch fills the small total-devices field, bare Italian the small date field.
        val default = Locale.getDefault()
        // The default Locale is JVM-wide, so it is restored in finally even when an assertion
        // fails.
        try {
            Locale.setDefault(Locale("nl"))
            Pdf.createBuybackSummary(model, Printer())
            assertEquals("5", PdfFiles.fields(File(dir, "Trade-Ins-Summary-Report.pdf"))["totalDevicesSmall"])
            Locale.setDefault(Locale.ITALIAN)
            Pdf.createBuybackSummary(model, Printer())
            val italian = PdfFiles.fields(File(dir, "Trade-Ins-Summary-Report.pdf"))
            assertEquals("12/01/2026 - 12/12/2026", italian["date_small"])
            assertEquals("5", italian["totalDevices"])
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun voucherWithACampaignAndACodeImage() {
        PdfFiles.useTemp(dir)
        val out = File(dir, "voucher.pdf")
        // With a campaign, the printed value is the initial offer plus the super value, 100 + 20 =
        // 120.00. This replaces the model's 75.5, which must not appear; the barcode PNG becomes
        // the one embedded image.
        Pdf.createTradeinVoucherPDF(
            out.path,
            voucher.copy(
                transactionFilePath = PdfFiles.codes(dir, "VX42").second,
                tradeInCampaign = TradeInCampaign("Apple", "iPhone 13", "128", 100.0, 20.0),
            ),
        )
        val text = flat(out)
        listOf(
            "Ciao Jane Roe", "Buono acquisto del valore di 120.00 €", "Data emissione: 12/12/2026",
            "Campaign Details:", "Device: Apple iPhone 13 (128 GB)", "Initial Price Offer: 100.00 €",
            "Campaign Super Value: 20.00 €", "Grand Total: 120.00 €", "Codice Buono", "VX42",
            "Fix It Corner, situato all'indirizzo 12 Market Street.", "Example Retail S.p.A.",
            "CF / P.IVA 00000000000",
        ).forEach { assertTrue(it in text, "missing \"$it\" in: $text") }
        assertFalse("75.50" in text)
        assertEquals(1, PdfFiles.images(out))
    }

    @Test
    fun voucherWithoutACampaignPrintsThePriceAndTheCodeAsText() {
        PdfFiles.useTemp(dir)
        val out = File(dir, "voucher.pdf")
        // Without a campaign or code image, the model price is printed and the transaction id
        // appears as text. The company lines follow the chosen partner.
        Pdf.createTradeinVoucherPDF(out.path, voucher.copy(partner = VoucherPartner.CLEVER_MOBILE_RECYCLING))
        val text = flat(out)
        listOf("Buono acquisto del valore di 75.50 €", "VX42", "Sample Partner S.p.A.", "P.IVA 00000000001")
            .forEach { assertTrue(it in text, "missing \"$it\" in: $text") }
        assertFalse("Campaign Details" in text)
        assertFalse("Example Retail" in text)
        assertEquals(0, PdfFiles.images(out))
    }

    @Test
    fun missingTemplateWritesNoFile() {
        PdfFiles.useTemp(dir)
        val bill = File(dir, "bill.pdf")
        // The bill and voucher name templates that do not exist under the real resources.
        Pdf.createBuybackPDF(bill.path, tradeIn.copy(template = "Trade-In-Template-Gone.pdf"))
        val voucherFile = File(dir, "voucher.pdf")
        Pdf.createTradeinVoucherPDF(voucherFile.path, voucher.copy(fileName = "Gone.pdf"))
        // Resources.path now points at a folder that was never created, so label and summary
        // templates cannot be found.
        Resources.path = File(dir, "empty").path
        Pdf.createBuybackLabel19mm(tradeIn, Printer())
        Pdf.createBuybackLabel29mm(tradeIn, Printer())
        Pdf.createBuybackLabel59mm(tradeIn, Printer())
        // Even a minimal summary model must not produce a file.
        Pdf.createBuybackSummary(PrintBuybackSummaryModel(PdfFiles.store, "12/12/2026", 0, 0.0, 0.0, 0.0), Printer())
        listOf(bill, voucherFile, File(dir, "Trade-In-Label-bb2077.pdf"), File(dir, "Trade-Ins-Summary-Report.pdf"))
            .forEach { assertFalse(it.exists(), "${it.name} written") }
    }
}
