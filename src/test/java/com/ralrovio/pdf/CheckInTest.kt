/*
 * Renders the check-in and test documents through Pdf and reads the filled form fields, text,
 * visible text and image count back with PdfFiles helpers. Most tests first call
 * PdfFiles.useTemp(dir) and then read Report-<id>.pdf or Label-<id>.pdf from dir. The manual
 * documents instead take a resources path and an output path directly. Resources is one
 * process-wide object that missingTemplateWritesNoFile repoints, so a test rendering through it
 * without useTemp would depend on what an earlier test left there.
 */
package com.ralrovio.pdf

import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.CheckInRepair
import com.ralrovio.checkin.model.Contact
import com.ralrovio.checkin.model.Country
import com.ralrovio.checkin.model.DeviceBasicInfo
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.presentation.device.AutomaticTestLabelPresentation
import com.ralrovio.checkin.presentation.device.AutomaticTestReportPresentation
import com.ralrovio.checkin.presentation.device.BasicInfoPresentation
import com.ralrovio.checkin.presentation.device.ManualCheckInInfo
import com.ralrovio.checkin.presentation.device.ManualTestLabelPresentation
import com.ralrovio.checkin.presentation.device.ManualTestReportPresentation
import com.ralrovio.pdf.PdfFiles.contact
import com.ralrovio.pdf.PdfFiles.customer
import com.ralrovio.pdf.PdfFiles.fields
import com.ralrovio.pdf.PdfFiles.store
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CheckInTest {
    /**
     * JUnit injects a new directory for each test method and deletes it afterwards, so file names
     * may repeat across tests.
     */
    @TempDir
    lateinit var dir: File

    /**
     * The arguments are positional: IMEI, serial, model, brand, color and memory. The documents
     * print the model in upper case ("IPHONE 12").
     */
    private val basic = BasicInfoPresentation("356938035643809", "sn1", "iPhone 12", "Apple", "Blue", "128 GB")
    /**
     * The IMEI is blank, so the manual documents print the uppercased serial "F2LX" in their IMEI
     * field.
     */
    private val manualInfo = ManualCheckInInfo(
        deviceImei = "", deviceSerialNumber = "f2lx", deviceModel = "Galaxy S21", deviceManufacturer = "Samsung",
        deviceColor = "Black", devicePassword = "4321", deviceBatteryRange = "85",
    )

    /**
     * codes writes the QR and barcode for the id and returns their two paths, which are
     * destructured here. The amounts agree with each other: 10.00 × 2 + 5.00 × 1 = 25.0, 8% of the
     * taxed 20.00 = 1.6, and the total is 26.6.
     */
    private fun autoReport(id: String) = PdfFiles.codes(dir, id).let { (qr, bar) ->
        AutomaticTestReportPresentation(
            id = id, date = "Mar 5, 2024", store = store, customer = customer, contact = contact, basicInfo = basic,
            deviceUntested = false, untested = "", batteryHealth = "87", assetLocation = "shelf a",
            accessories = "[Case,Charger]", comments = "Cracked corner", subTotal = 25.0, taxPercent = 8.0,
            tax = 1.6, total = 26.6, repairs = listOf("Screen", "Case"), repairsUnitPrice = listOf("10.00", "5.00"),
            repairsQuantity = listOf("2", "1"), repairsTax = listOf("Yes", "-"),
            repairsSubTotal = listOf("$20.00", "$5.00"), qrCode = qr, barCode = bar,
        )
    }

    /**
     * The blank assetLocation checks the "-" fallback, and contact can be swapped to test name and
     * phone handling.
     */
    private fun autoLabel(id: String, repairs: List<String> = listOf("Screen"), contact: Contact = PdfFiles.contact) =
        PdfFiles.codes(dir, id).let { (qr, bar) ->
            AutomaticTestLabelPresentation(
                id = id, date = "03/05/2024", customer = customer, contact = contact, basicInfo = basic,
                password = "1234", batteryHealth = "87", assetLocation = "", repairs = repairs, qrCode = qr, barCode = bar,
            )
        }

    /**
     * Uses the hand-entered device info; "Battery-swap" checks hyphen removal on manual labels.
     */
    private fun manualLabel(id: String, contact: Contact = PdfFiles.contact) = PdfFiles.codes(dir, id).let { (qr, bar) ->
        ManualTestLabelPresentation(
            id = id, date = "03/05/2024", customer = customer, contact = contact, manualCheckInInfo = manualInfo,
            batteryHealth = "85", assetLocation = "bin 3", repairs = listOf("Battery-swap"), qrCode = qr, barCode = bar,
        )
    }

    /**
     * Starts with no repairs, no issues, empty accessories and an "iOS" device. Tests add to it
     * with copy. The DeviceBasicInfo arguments follow its declaration order, ending with model
     * number and os.
     */
    private fun info(id: String, repairs: List<CheckInRepair> = emptyList(), accessories: String = "") = PrintInfoModel(
        id = id, date = "Mar 5, 2024", store = store, contact = contact, customer = customer, password = "1234",
        basicInfo = DeviceBasicInfo("356938035643809", "sn1", "iPhone 12", "Apple", "Blue", "128 GB", "A2403", "iOS"),
        batteryHealth = "87", assetLocation = "shelf a", untested = "", accessories = accessories, comments = "",
        taxPercent = 8.0, repairs = repairs,
    )

    /**
     * Reads the result from dir, so the calling test must have called useTemp(dir) first.
     */
    private fun checkInReport(model: PrintInfoModel): Map<String, String> {
        Pdf.createCheckInReportPDF(model)
        return fields(File(dir, "Report-${model.id}.pdf"))
    }

    @Test
    fun automaticTestReportFillsTestedAndUntestedTemplate() {
        PdfFiles.useTemp(dir)
        Pdf.createAutomaticTestReportPDF(autoReport("c1"))
        val file = File(dir, "Report-c1.pdf")
        val f = fields(file)
        assertEquals("Jane Roe", f["CUSTOMER"])
        assertEquals("jane@mail.example", f["EMAIL"])
        assertEquals("IPHONE 12", f["DEVICE"])
        assertEquals("356938035643809", f["IMEI"])
        // The report prefixes the uppercased id with "#".
        assertEquals("#C1", f["CHECKIN"])
        // The street line gets a trailing comma; the city line joins city, state and postal code
        // with ", ".
        assertEquals("12 Market Street,", f["ADDRESS"])
        assertEquals("Springfield, IL, 62701", f["CITY"])
        // Battery gets a "%" suffix, and the location is uppercased.
        assertEquals("87%", f["BATTERY"])
        assertEquals("SHELF A", f["LOCATION"])
        // The automatic report prints the given Doubles with the currency prefix, one decimal
        // here, unlike the two decimals of the check-in report.
        assertEquals("$25.0", f["SUBTOTAL"])
        assertEquals("(8.0%)", f["TAXPERCENT"])
        assertEquals("$1.6", f["TAX"])
        assertEquals("$26.6", f["TOTAL"])
        assertEquals("John Roe", f["CONTACT"])
        assertEquals("555 0143", f["CONTACTPHONE"])
        assertEquals("2", f["TOTALREPAIRS"])
        assertEquals("Cracked corner", f["COMMENTS"])
        // With deviceUntested false the UNTESTED field is absent from the form, not merely empty.
        assertFalse("UNTESTED" in f)
        val text = PdfFiles.text(file)
        listOf("Screen", "10.00", "$20.00", "Case", "$5.00").forEach { assertTrue(it in text, it) }
        // The two images are the QR code and the barcode.
        assertEquals(2, PdfFiles.images(file))
        // The visible page text must include a template label and the page count footer.
        val shown = PdfFiles.shownText(file)
        listOf("Customer", "Page 1 of 1").forEach { assertTrue(it in shown, it) }

        // The same builder with deviceUntested true and a reason fills UNTESTED.
        Pdf.createAutomaticTestReportPDF(autoReport("c2").copy(deviceUntested = true, untested = "No power"))
        assertEquals("No power", fields(File(dir, "Report-c2.pdf"))["UNTESTED"])
    }

    @Test
    fun automaticTestLabelFillsFieldsAndFaceIdNotice() {
        PdfFiles.useTemp(dir)
        val label = autoLabel("l1", listOf("Back-glass")).copy(issues = listOf("- FACE ID"))
        // The label call returns 1 when it writes the file and 0 when the template is missing.
        assertEquals(1, Pdf.createAutomaticTestLabelPDF(label))
        val file = File(dir, "Label-l1.pdf")
        val f = fields(file)
        // Labels uppercase the customer name, while reports keep it as given.
        assertEquals("JANE ROE", f["CUSTOMER"])
        // Labels show "MODEL / BRAND" in upper case.
        assertEquals("IPHONE 12 / APPLE", f["DEVICE"])
        assertEquals("1234", f["PASSWORD"])
        // Label ids are uppercased but, unlike reports, get no "#".
        assertEquals("L1", f["CHECKIN"])
        assertEquals("-", f["LOCATION"])
        // "Back-glass" loses its hyphen.
        assertEquals("Backglass", f["ISSUES"])
        // ITEMS stays empty when every repair fits on the label.
        assertEquals("", f["ITEMS"])
        // The notice needs the issue text "- FACE ID" exactly; the next case drops the "- " prefix
        // and leaves FACEID empty.
        assertEquals("Face ID Issue Detected", f["FACEID"])
        assertEquals(2, PdfFiles.images(file))
        assertTrue("Items/repairs" in PdfFiles.text(file))

        Pdf.createAutomaticTestLabelPDF(autoLabel("l2").copy(issues = listOf("FACE ID")))
        assertEquals("", fields(File(dir, "Label-l2.pdf"))["FACEID"])
    }

    @Test
    fun manualTestReportFillsUntestedTemplate() {
        val (qr, bar) = PdfFiles.codes(dir, "m1")
        val report = ManualTestReportPresentation(
            id = "m1", date = "Mar 5, 2024", store = store, customer = customer, manualCheckInInfo = manualInfo,
            deviceUntested = true, untested = "Water damage", assetLocation = "", accessories = "", comments = "",
            subTotal = 40.0, taxPercent = 10.0, tax = 4.0, total = 44.0, repairs = listOf("Battery"),
            repairsUnitPrice = listOf("40.00"), repairsQuantity = listOf("1"), repairsTax = listOf("Yes"),
            repairsSubTotal = listOf("$40.00"), qrCode = qr, barCode = bar,
        )
        val file = File(dir, "manual.pdf")
        // No useTemp here, because the template folder and output path are passed directly; 1
        // means the file was written.
        assertEquals(1, Pdf.createManualTestReportPDF(PdfFiles.RESOURCES, file.path, report))
        val f = fields(file)
        assertEquals("GALAXY S21", f["DEVICE"])
        // With a blank deviceImei the IMEI field falls back to the serial, uppercased.
        assertEquals("F2LX", f["IMEI"])
        assertEquals("SAMSUNG", f["BRAND"])
        // The battery comes from deviceBatteryRange with "%" appended.
        assertEquals("85%", f["BATTERY"])
        assertEquals("-", f["LOCATION"])
        // The given Doubles print with one decimal, as in the automatic report: 40.0 gives
        // "$40.0".
        assertEquals("$40.0", f["SUBTOTAL"])
        assertEquals("$4.0", f["TAX"])
        assertEquals("$44.0", f["TOTAL"])
        assertEquals("Water damage", f["UNTESTED"])
        assertEquals("1", f["TOTALREPAIRS"])
        // Empty accessories and comments both print "None".
        assertEquals("None", f["ACCESSORIES"])
        assertEquals("None", f["COMMENTS"])
        assertTrue("Battery" in PdfFiles.text(file))
        assertEquals(2, PdfFiles.images(file))
        val shown = PdfFiles.shownText(file)
        listOf("Untested device", "Page 1 of 1").forEach { assertTrue(it in shown, it) }
    }

    @Test
    fun manualTestLabelFillsFields() {
        val file = File(dir, "manual-label.pdf")
        assertEquals(1, Pdf.createManualTestLabelPDF(PdfFiles.RESOURCES, file.path, manualLabel("ml1")))
        val f = fields(file)
        assertEquals("JANE ROE", f["CUSTOMER"])
        assertEquals("GALAXY S21 / SAMSUNG", f["DEVICE"])
        assertEquals("4321", f["PASSWORD"])
        assertEquals("F2LX", f["IMEI"])
        assertEquals("85%", f["BATTERY"])
        assertEquals("BIN 3", f["LOCATION"])
        assertEquals("Batteryswap", f["ISSUES"])
        // Label contacts print the uppercased name and the phone on separate lines, each ending in
        // a newline.
        assertEquals("JOHN ROE\n555 0143\n", f["CONTACT"])
        assertEquals(2, PdfFiles.images(file))
    }

    @Test
    fun checkInLabelsPrintPasswordOnlyWithPasswordTemplate() {
        PdfFiles.useTemp(dir)
        // Each triple holds the label size, its Pdf function and its password field name: the 19
        // and 29 mm templates use lowercase field names, the 59 mm template uppercase ones.
        val sizes = listOf(
            Triple("19", Pdf::createCheckInLabel19mm, "password"),
            Triple("29", Pdf::createCheckInLabel29mm, "password"),
            Triple("59", Pdf::createCheckInLabel59mm, "PASSWORD"),
        )
        val model = info("x").copy(issues = listOf("- FACE ID"))
        for ((size, job, passwordField) in sizes) {
            for (withPassword in listOf(true, false)) {
                // The id embeds size and flag, e.g. "k29false", so every run writes its own
                // Label-<id>.pdf.
                val id = "k$size$withPassword"
                job(model.copy(id = id), Printer(includePassword = withPassword))
                val file = File(dir, "Label-$id.pdf")
                val f = fields(file)
                // The small labels name the id field checkInId and the 59 mm label names it
                // CHECKIN; the elvis operator reads whichever exists. The expected value is the
                // uppercased id.
                assertEquals(id.uppercase(), f["checkInId"] ?: f["CHECKIN"], id)
                // Without includePassword the password field is missing from the form (null), not
                // empty.
                assertEquals(if (withPassword) "1234" else null, f[passwordField], id)
                // The 19 mm label carries one image, while the 29 and 59 mm labels carry two.
                assertEquals(if (size == "19") 1 else 2, PdfFiles.images(file), id)
            }
        }
        val f29 = fields(File(dir, "Label-k29false.pdf"))
        assertEquals("356938035643809", f29["deviceId"])
        assertEquals("IPHONE 12 / APPLE", f29["deviceModel"])
        assertEquals("87%", f29["battery"])
        val f59 = fields(File(dir, "Label-k59false.pdf"))
        assertEquals("JANE ROE", f59["CUSTOMER"])
        // The 59 mm wording differs in case from the automatic label's "Face ID Issue Detected".
        assertEquals("Face ID issue detected", f59["FACEID"])
        // With no repairs the 59 mm label shows "No items registered".
        assertEquals("No items registered", f59["ISSUES"])
        assertEquals("JANE ROE", fields(File(dir, "Label-k19false.pdf"))["customerName"])
    }

    @Test
    fun checkInReportComputesSubtotalTaxAndTotal() {
        PdfFiles.useTemp(dir)
        // Screen costs 10.0 × 2 = 20.00 and is taxed; Case costs 5.0 × 1 = 5.00 and is untaxed.
        // That gives a subtotal of 25.00, tax of 8% of 20.00 = 1.60 and a total of 26.60, all with
        // two decimals.
        val repairs = listOf(CheckInRepair("Screen", 10.0, 2, true), CheckInRepair("Case", 5.0, 1, false))
        val f = checkInReport(info("r1", repairs))
        assertEquals("$25.00", f["SUBTOTAL"])
        assertEquals("(8.0%)", f["TAXPERCENT"])
        assertEquals("$1.60", f["TAX"])
        assertEquals("$26.60", f["TOTAL"])
        // TOTALREPAIRS counts repair entries (2), not units (3).
        assertEquals("2", f["TOTALREPAIRS"])
        assertEquals("#R1", f["CHECKIN"])
        assertEquals("John Roe", f["CONTACT"])
        assertEquals("BLUE", f["COLOR"])
        assertFalse("UNTESTED" in f)
        val file = File(dir, "Report-r1.pdf")
        val text = PdfFiles.text(file)
        listOf("Screen", "10.00", "Yes", "$20.00", "$5.00").forEach { assertTrue(it in text, it) }
        assertEquals(2, PdfFiles.images(file))

        // PrintInfoModel has no untested flag; here a non-blank untested text alone fills UNTESTED
        // and its "Untested device" caption.
        val untested = checkInReport(info("r2").copy(untested = "No power"))
        assertEquals("No power", untested["UNTESTED"])
        assertEquals("Untested device", untested["LBL_UNTESTED_DEVICE"])
    }

    @Test
    fun taxAppliesOnlyToTaxedRepairsAndEuroPutsCodeLast() {
        PdfFiles.useTemp(dir)
        // With the "€" country, amounts print as the number followed by " EUR" instead of a
        // leading symbol.
        val euro = store.copy(country = Country("Spain", "ES", "34", "€"))
        // The taxed 12.5 × 2 = 25.00 and the untaxed 5.0 × 3 = 15.00 give a subtotal of 40.00. Tax
        // is 10% of 25.00 = 2.50, and the total is 42.50.
        val repairs = listOf(CheckInRepair("Screen", 12.5, 2, true), CheckInRepair("Case", 5.0, 3, false))
        val f = checkInReport(info("t1", repairs).copy(store = euro, taxPercent = 10.0))
        assertEquals("40.00 EUR", f["SUBTOTAL"])
        assertEquals("2.50 EUR", f["TAX"])
        assertEquals("42.50 EUR", f["TOTAL"])
        assertTrue("15.00 EUR" in PdfFiles.text(File(dir, "Report-t1.pdf")))

        // Only untaxed rows give a tax of 0.00, so the total equals the subtotal, 5.00.
        val untaxed = checkInReport(info("t2", listOf(CheckInRepair("Case", 5.0, 1, false))))
        assertEquals("$0.00", untaxed["TAX"])
        assertEquals("$5.00", untaxed["TOTAL"])

        // With no repairs the counts and totals are zero, and a placeholder sentence replaces the
        // rows.
        val none = checkInReport(info("t3"))
        assertEquals("0", none["TOTALREPAIRS"])
        assertEquals("$0.00", none["TOTAL"])
        assertTrue("No repairs or items added." in PdfFiles.text(File(dir, "Report-t3.pdf")))
    }

    @Test
    fun labelRepairsAreShortenedAndOverflowCounted() {
        PdfFiles.useTemp(dir)
        // 1 + 2 + 1 + 2 lines fill the six rows (the lone "-" is dropped), so "Seventh" is left over.
        val repairs = listOf("Back-glass", "Battery\nCase\nPort", "x".repeat(60), "-", "Two\nlines", "Seventh")
        Pdf.createAutomaticTestLabelPDF(autoLabel("o1", repairs))
        val f = fields(File(dir, "Label-o1.pdf"))
        // Each multi-line entry shows its first line; its second line, indented by two spaces,
        // gets "..." when more lines follow. The 60 x's are cut to 49 plus "...", and the lone "-"
        // vanishes once hyphens are removed.
        assertEquals(
            listOf("Backglass", "Battery\n  Case...", "x".repeat(49) + "...", "Two\nlines", "Seventh").joinToString("\n"),
            f["ISSUES"],
        )
        assertEquals("+1 more items/repairs...", f["ITEMS"])

        // Exactly six repairs show no overflow text, while eight give "+2 more items/repairs...".
        val six = (1..6).map { "R$it" }
        Pdf.createAutomaticTestLabelPDF(autoLabel("o2", six))
        assertEquals("", fields(File(dir, "Label-o2.pdf"))["ITEMS"])
        Pdf.createAutomaticTestLabelPDF(autoLabel("o3", six + listOf("R7", "R8")))
        assertEquals("+2 more items/repairs...", fields(File(dir, "Label-o3.pdf"))["ITEMS"])
        Pdf.createAutomaticTestLabelPDF(autoLabel("o4", emptyList()))
        // An empty list prints an uppercased notice in ISSUES.
        assertEquals("NO ITEMS OR REPAIRS REGISTERED.", fields(File(dir, "Label-o4.pdf"))["ISSUES"])

        // Seven repairs on the 59 mm label give "+1 more items", worded differently from the
        // automatic label.
        val repairs59 = (1..7).map { CheckInRepair("R$it", 1.0, 1, false) }
        Pdf.createCheckInLabel59mm(info("o5", repairs59), Printer())
        assertEquals("+1 more items", fields(File(dir, "Label-o5.pdf"))["ITEMS"])
    }

    @Test
    fun accessoriesAreSplitAndBulleted() {
        PdfFiles.useTemp(dir)
        // The brackets and the "|" do not appear, and the "None" entry is left out of the bullets.
        assertEquals("\u2022 Case\n\u2022 Charger", checkInReport(info("a1", accessories = "[Case, None,|Charger]"))["ACCESSORIES"])
        // The text after a comma keeps its leading space behind the bullet.
        assertEquals("\u2022 Case\n\u2022  Charger", checkInReport(info("a2", accessories = "Case, Charger"))["ACCESSORIES"])
        // A lone "None" or an empty string prints "None" without a bullet.
        assertEquals("None", checkInReport(info("a3", accessories = "None"))["ACCESSORIES"])
        assertEquals("None", checkInReport(info("a4", accessories = ""))["ACCESSORIES"])
        // autoReport's "[Case,Charger]" has no spaces, so the automatic report gives the same
        // bullets as a1.
        Pdf.createAutomaticTestReportPDF(autoReport("a5"))
        assertEquals("\u2022 Case\n\u2022 Charger", fields(File(dir, "Report-a5.pdf"))["ACCESSORIES"])
    }

    @Test
    fun longStoreAddressIsCutAt35Characters() {
        PdfFiles.useTemp(dir)
        // The address is exactly 35 characters long, the most that is kept whole.
        val a35 = "1234 Long Boulevard Name Road North"
        val a36 = "$a35-"
        assertEquals(35, a35.length)
        // A 35-character address gets the usual trailing comma.
        assertEquals("$a35,", checkInReport(info("s1").copy(store = store.copy(address = a35)))["ADDRESS"])
        // One more character cuts the address to its first 35 characters plus "..." and drops the
        // comma; the automatic report follows the same rule.
        assertEquals("$a35...", checkInReport(info("s2").copy(store = store.copy(address = a36)))["ADDRESS"])
        Pdf.createAutomaticTestReportPDF(autoReport("s3").copy(store = store.copy(address = "$a36 Apt")))
        assertEquals("$a35...", fields(File(dir, "Report-s3.pdf"))["ADDRESS"])
    }

    @Test
    fun contactNameIsCutAfter12CharactersOnLabels() {
        PdfFiles.useTemp(dir)
        // "Alexandra Smith" has 15 characters, so it shows as "ALEXANDRA SM..." (12 kept). "Maria
        // Garcia" has exactly 12 and stays whole.
        val long = Contact("Alexandra Smith", "1", "555 0143")
        val exact = Contact("Maria Garcia", "1", "555 0143")
        Pdf.createAutomaticTestLabelPDF(autoLabel("n1", contact = long))
        assertEquals("ALEXANDRA SM...\n555 0143\n", fields(File(dir, "Label-n1.pdf"))["CONTACT"])
        Pdf.createAutomaticTestLabelPDF(autoLabel("n2", contact = exact))
        assertEquals("MARIA GARCIA\n555 0143\n", fields(File(dir, "Label-n2.pdf"))["CONTACT"])
        val manual = File(dir, "n3.pdf")
        Pdf.createManualTestLabelPDF(PdfFiles.RESOURCES, manual.path, manualLabel("n3", long))
        assertEquals("ALEXANDRA SM...\n555 0143\n", fields(manual)["CONTACT"])
        Pdf.createCheckInLabel59mm(info("n4").copy(contact = long), Printer())
        assertEquals("ALEXANDRA SM...\n555 0143\n", fields(File(dir, "Label-n4.pdf"))["CONTACT"])
        Pdf.createCheckInLabel59mm(info("n5").copy(contact = exact), Printer())
        assertEquals("MARIA GARCIA\n555 0143\n", fields(File(dir, "Label-n5.pdf"))["CONTACT"])
    }

    @Test
    fun contactWithoutNameOrPhoneShowsNoContactText() {
        PdfFiles.useTemp(dir)
        // A blank phone or a blank name alone counts as no contact.
        val noPhone = Contact("John Roe", "1", "")
        val noName = Contact("", "1", "555 0143")
        Pdf.createAutomaticTestReportPDF(autoReport("p1").copy(contact = noPhone))
        val report = fields(File(dir, "Report-p1.pdf"))
        // The automatic report shows an uppercase one-line notice and leaves the phone field
        // empty.
        assertEquals("NO CONTACT PERSON ADDED", report["CONTACT"])
        assertEquals("", report["CONTACTPHONE"])
        Pdf.createAutomaticTestLabelPDF(autoLabel("p2", contact = noName))
        // The test labels split the notice over two uppercase lines.
        assertEquals("NO CONTACT\nPERSON ADDED", fields(File(dir, "Label-p2.pdf"))["CONTACT"])
        val manual = File(dir, "p3.pdf")
        Pdf.createManualTestLabelPDF(PdfFiles.RESOURCES, manual.path, manualLabel("p3", noPhone))
        assertEquals("NO CONTACT\nPERSON ADDED", fields(manual)["CONTACT"])
        Pdf.createCheckInLabel59mm(info("p4").copy(contact = null), Printer())
        // The 59 mm label uses mixed case and a space before the line break.
        assertEquals("No contact person \nadded", fields(File(dir, "Label-p4.pdf"))["CONTACT"])
        // For the check-in report, a null contact, a blank name and a blank phone all give the
        // same mixed-case notice and an empty phone.
        for ((id, c) in listOf("p5" to null, "p6" to noName, "p7" to noPhone)) {
            val f = checkInReport(info(id).copy(contact = c))
            assertEquals("No contact person added", f["CONTACT"], id)
            assertEquals("", f["CONTACTPHONE"], id)
        }
    }

    @Test
    fun missingTemplateWritesNoFile() {
        PdfFiles.useTemp(dir)
        // The empty folder means no template can be found; the separate output folder holds only
        // what this test writes.
        val empty = File(dir, "no-assets").apply { mkdir() }
        val out = File(dir, "out").apply { mkdir() }
        Resources.path = empty.path
        Resources.temp = out.path
        // The report and check-in calls return nothing, so the check for them is the absence of
        // PDF files.
        Pdf.createAutomaticTestReportPDF(autoReport("e1"))
        assertEquals(0, Pdf.createAutomaticTestLabelPDF(autoLabel("e2")))
        Pdf.createCheckInReportPDF(info("e3"))
        Pdf.createCheckInLabel19mm(info("e4"), Printer(true))
        Pdf.createCheckInLabel29mm(info("e5"), Printer())
        Pdf.createCheckInLabel59mm(info("e6"), Printer())
        // Only names ending in ".pdf" count; any other file left in out is ignored.
        assertEquals(emptyList<String>(), out.list()!!.filter { it.endsWith(".pdf") })
        val manualReport = File(out, "mr.pdf")
        val report = ManualTestReportPresentation(
            untested = "", assetLocation = "", accessories = "", comments = "", taxPercent = 0.0, qrCode = "", barCode = "",
        )
        // The manual calls take the empty folder as their resources path and report failure by
        // returning 0.
        assertEquals(0, Pdf.createManualTestReportPDF(empty.path, manualReport.path, report))
        val manualLabel = File(out, "ml.pdf")
        assertEquals(0, Pdf.createManualTestLabelPDF(empty.path, manualLabel.path, manualLabel("e7")))
        assertFalse(manualReport.exists() || manualLabel.exists())
    }

    @Test
    fun saveCopiesReportAndLabelOrReturnsZero() {
        // The source is not a real PDF; the readText checks show its bytes are copied unchanged.
        val source = File(dir, "src.pdf").apply { writeText("%PDF-report") }
        // The parent folder is created first; the label at 1027 goes into the same folder.
        val report = File(dir, "saved/report.pdf").apply { parentFile.mkdirs() }
        assertEquals(1, Pdf.saveReportPDF(source.path, report.path))
        assertEquals("%PDF-report", report.readText())
        val label = File(dir, "saved/label.pdf")
        assertEquals(1, Pdf.saveLabelPDF(source.path, label.path))
        assertEquals("%PDF-report", label.readText())
        val missing = File(dir, "missing.pdf").path
        // A missing source returns 0 for both calls and leaves no destination file behind.
        assertEquals(0, Pdf.saveReportPDF(missing, File(dir, "r2.pdf").path))
        assertEquals(0, Pdf.saveLabelPDF(missing, File(dir, "l2.pdf").path))
        assertFalse(File(dir, "r2.pdf").exists() || File(dir, "l2.pdf").exists())
    }
}
