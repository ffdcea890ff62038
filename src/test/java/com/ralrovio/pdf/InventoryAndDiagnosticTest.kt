/*
 * Exercises the inventory report, the multi-page diagnostic report, the 59, 29 and 19 mm
 * diagnostic labels and the manual label. Each Pdf job runs against the templates under RESOURCES,
 * and the written PDF is read back. Helpers build presentation models from shared sample data,
 * with QR and barcode PNGs generated into the JUnit temp directory. PdfFiles and the local readers
 * then return field values, page texts or image counts for the assertions. Each job is expected to
 * return 1 when it writes a file and 0 when its template cannot be found.
 */
package com.ralrovio.pdf

import com.adcentral.client.model.checkin.InventoryItem
import com.ralrovio.checkin.presentation.device.BasicInfoPresentation
import com.ralrovio.checkin.presentation.device.BatteryInfo
import com.ralrovio.checkin.presentation.device.DiagnosticLabelPresentation
import com.ralrovio.checkin.presentation.device.DiagnosticReportDevice
import com.ralrovio.checkin.presentation.device.DiagnosticReportGrade
import com.ralrovio.checkin.presentation.device.DiagnosticReportPresentation
import com.ralrovio.checkin.presentation.device.InventoryReportPresentation
import com.ralrovio.checkin.presentation.device.InventorySection
import com.ralrovio.checkin.presentation.device.ManualCheckInInfo
import com.ralrovio.checkin.presentation.device.ManualDiagnosticLabelPresentation
import com.ralrovio.checkin.server.model.inventory.InventoryCategoryPart
import com.ralrovio.pdf.PdfFiles.RESOURCES
import com.ralrovio.pdf.PdfFiles.fields
import com.ralrovio.pdf.PdfFiles.images
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class InventoryAndDiagnosticTest {
    /**
     * JUnit supplies a fresh directory per test. Code images, every output PDF and pdfsIn all use
     * it, so the file-set assertions only see what that test wrote.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Shared device info for the automatic labels. Its serial "sn1" is what
     * imeiFallsBackToSerialNumber expects, uppercased, when the IMEI is blank or "N/A".
     */
    private val basic = BasicInfoPresentation("356938035643809", "sn1", "iPhone 12", "Apple", "black", "128 GB")
    /**
     * Manual check-in counterpart. Its serial "f2lx" is expected as "F2LX" on the manual label
     * when deviceImei is null, empty, blank or "N/A".
     */
    private val manualInfo = ManualCheckInInfo(
        deviceImei = "359876543210987", deviceSerialNumber = "f2lx", deviceModel = "Galaxy S21",
        deviceManufacturer = "Samsung", deviceColor = "black", devicePassword = "4321",
    )

    /**
     * Header values are given in lower case and the tests expect them uppercased (CATEGORY
     * "PARTS", MODEL "NONE"). The date comes back uppercased in the footer as "MAR 5, 2024".
     */
    private fun inventory(sections: List<InventorySection>) = InventoryReportPresentation(
        store = PdfFiles.store, date = "Mar 5, 2024", category = "parts", deviceType = "Multiple devices",
        brand = "Apple", deviceModel = "none", sections = sections,
    )

    /**
     * Builds a report with `devices` entries named "M1".."Mn" with amounts 1..n, so the page-split
     * test can tell which devices land on which page. qr defaults to a freshly generated QR PNG,
     * and passing a non-image path exercises the skipped-image case. The second grade name holds a
     * newline to check how a multi-line name shapes the amounts column.
     */
    private fun report(id: String, devices: Int, qr: String = PdfFiles.codes(dir, id).first) = DiagnosticReportPresentation(
        id = id, poNumber = "PO-7", vendorName = "acme", company = "Acme Corp", date = "mar 5, 2024", tracking = "TRK1",
        totalDevices = devices, totalAutomaticTested = 3, totalManualTested = 2, totalWithIssues = 1,
        totalWithoutIssues = 4, qrCode = qr, devices = (1..devices).map { DiagnosticReportDevice("Apple", "M$it", it) },
        grades = listOf(DiagnosticReportGrade("A", 4), DiagnosticReportGrade("B\nC", 1)),
    )

    /**
     * Two issues out of 20 tests give the "18 / 20" passed count that the label tests expect. QR
     * and barcode are generated for the same id; the 59 and 29 mm labels embed both, the 19 mm
     * label one.
     */
    private fun label(id: String, issues: List<String> = listOf("- WIRELESS CHARGE", "- CRACKED FRAME")) =
        PdfFiles.codes(dir, id).let { (qr, bar) ->
            DiagnosticLabelPresentation(
                id = id, poNumber = "PO-7", vendorName = "acme", date = "03/05/2024", basicInfo = basic,
                batteryInfo = BatteryInfo("87", "300"), totalTests = 20, notes = "scratch", qrCode = qr, barCode = bar,
                issues = issues,
            )
        }

    /**
     * Uses the same code images as label; the info parameter lets the fallback test vary only the
     * IMEI.
     */
    private fun manualLabel(id: String, info: ManualCheckInInfo = manualInfo) = PdfFiles.codes(dir, id).let { (qr, bar) ->
        ManualDiagnosticLabelPresentation(
            id = id, poNumber = "PO-7", vendorName = "acme", date = "03/05/2024", manualCheckInInfo = info,
            notes = "scratch", qrCode = qr, barCode = bar,
        )
    }

    /**
     * Extracts text one page at a time by setting start and end page to the same 1-based number,
     * so each footer can be matched to its page index.
     */
    private fun pageTexts(file: File): List<String> = Loader.loadPDF(file).use { doc ->
        (1..doc.numberOfPages).map { PDFTextStripper().apply { startPage = it; endPage = it }.getText(doc) }
    }

    /** Field values grouped by the page their widgets sit on (merged pages get renamed fields). */
    private fun valuesByPage(file: File): List<List<String>> = Loader.loadPDF(file).use { doc ->
        val byPage = List(doc.numberOfPages) { mutableListOf<String>() }
        // Only terminal fields carry values. A field with several widgets adds its value once for
        // each widget, to the page that widget sits on.
        doc.documentCatalog.acroForm.fieldTree.filterIsInstance<PDTerminalField>().forEach { field ->
            field.widgets.forEach { w ->
                val page = w.page ?: doc.pages.first { p -> p.annotations.any { it.cosObject == w.cosObject } }
                byPage[doc.pages.indexOf(page)].add(field.valueAsString)
            }
        }
        byPage
    }

    /**
     * Lists the names of the PDFs directly in the folder, used to prove a job leaves no extra PDF
     * next to its output.
     */
    private fun pdfsIn(folder: File) = folder.list()!!.filter { it.endsWith(".pdf") }.toSet()

    @Test
    fun inventoryReportFillsHeaderSectionsAndFooter() {
        // One filled section and one without items, so both the item row layout and the
        // empty-section text are checked.
        val sections = listOf(
            InventorySection(InventoryCategoryPart.CAMERAS.dbValue, listOf(InventoryItem("Rear lens", listOf("A1", "B2"), 3, 2))),
            InventorySection(InventoryCategoryPart.BATTERIES.dbValue),
        )
        val file = File(dir, "inventory.pdf")
        assertEquals(1, Pdf.createInventoryReportPDF(RESOURCES, file.path, inventory(sections)))
        val f = fields(file)
        assertEquals("Fix It Corner", f["STORE"])
        assertEquals("555 0100", f["PHONE"])
        // The address joins street, address2 prefixed with "Suite", city, state and postal code
        // from PdfFiles.store.
        assertEquals("12 Market Street, Suite 4, Springfield, IL, 62701", f["ADDRESS"])
        assertEquals("Inventory report", f["LBL_INVENTORY_REPORT"])
        assertEquals("PARTS", f["CATEGORY"])
        assertEquals("MULTIPLE DEVICES", f["DEVICE"])
        assertEquals("APPLE", f["BRAND"])
        assertEquals("NONE", f["MODEL"])
        assertEquals(1, PdfFiles.pages(file))
        val lines = PdfFiles.text(file).lines().map { it.trim() }
        assertTrue("Cameras" in lines, "section title")
        // Row columns are the index, the name, the comma-joined list, on shelf, in orders and
        // their sum, 3 + 2 = 5.
        assertTrue("1 Rear lens A1, B2 3 2 5" in lines, "item row")
        // Totals count one item, 3 on shelf and 2 in orders.
        assertTrue("Total: 1 On shelf: 3 In orders: 2" in lines, "totals row")
        // A section built without items still prints its title and a placeholder line.
        assertTrue("Batteries" in lines, "empty section title")
        assertTrue(lines.any { "No inventory added" in it }, "empty section text")
        assertTrue("Page 1 of 1 Printing date: MAR 5, 2024" in lines, "footer")
    }

    @Test
    fun inventoryReportFootsEveryPage() {
        // Ninety rows, with on-shelf value n and one order each, overflow a single page, so
        // footers and rows continuing across pages are tested.
        val items = (1..90).map { InventoryItem("Part $it", listOf("S$it"), it, 1) }
        val file = File(dir, "long.pdf")
        assertEquals(1, Pdf.createInventoryReportPDF(RESOURCES, file.path, inventory(listOf(InventorySection("screens", items)))))
        val pages = pageTexts(file)
        assertTrue(pages.size > 1, "pages: ${pages.size}")
        pages.forEachIndexed { i, text ->
            assertTrue("Page ${i + 1} of ${pages.size}" in text, "footer of page ${i + 1}")
            // The date must appear exactly once per page, so a footer drawn twice on any page
            // fails.
            assertEquals(1, Regex("Printing date: MAR 5, 2024").findAll(text).count(), "date on page ${i + 1}")
        }
        val all = pages.joinToString("")
        // The last row's total is 90 on shelf + 1 in orders = 91.
        assertTrue("90 Part 90 S90 90 1 91" in all, "last row")
        // On shelf sums 1..90 = 90 × 91 / 2 = 4095; in orders is 90 × 1 = 90.
        assertTrue("Total: 90 On shelf: 4095 In orders: 90" in all, "totals row")
    }

    @Test
    fun diagnosticReportFillsFirstPage() {
        val file = File(dir, "diag.pdf")
        // Two devices fit on the first page, so one page and only the QR image are expected.
        assertEquals(1, Pdf.createDiagnosticReportPDF(RESOURCES, file.path, report("b12", 2)))
        val f = fields(file)
        // Values come back formatted: vendor "acme" becomes "Acme", date "mar 5, 2024" becomes
        // "Mar 5, 2024" and id "b12" becomes "B12".
        assertEquals("PO number: PO-7", f["LBL_PO_NUMBER"])
        assertEquals("Acme", f["VENDOR"])
        assertEquals("Acme Corp", f["COMPANY"])
        assertEquals("Mar 5, 2024", f["DATE"])
        assertEquals("TRK1", f["TRACKING"])
        assertEquals("B12", f["ID"])
        // Entries are joined by a blank line ("\n\n"), one "brand - model" per device, with its
        // amount in the parallel column.
        assertEquals("Apple - M1\n\nApple - M2", f["DEVICES"])
        assertEquals("1\n\n2", f["DEVICESAMOUNT"])
        // The grade "B\nC" spans two lines, and the expected amounts "4\n\n1\n" end with one more
        // empty line. Both columns therefore have four lines.
        assertEquals("A\n\nB\nC", f["GRADING"])
        assertEquals("4\n\n1\n", f["GRADINGAMOUNT"])
        // The four counters map in order from totalAutomaticTested, totalManualTested,
        // totalWithIssues and totalWithoutIssues.
        assertEquals(listOf("3", "2", "1", "4"), listOf("AUTOMATIC", "MANUAL", "ISSUES", "NOISSUES").map { f[it] })
        assertEquals("TOTAL DEVICES DIAGNOSED: 2", f["LBL_TOTAL_DIAGNOSED"])
        assertEquals("PAGE 1 OF 1", f["LBL_PAGE_OF"])
        assertEquals(1, PdfFiles.pages(file))
        assertEquals(1, images(file))
        // No PDF other than the output may be left in the directory.
        assertEquals(setOf("diag.pdf"), pdfsIn(dir))
    }

    @Test
    fun diagnosticReportSplitsDevicesOverPages() {
        // Each run writes r<n>.pdf with n devices and checks that the job reports success.
        fun run(devices: Int) = File(dir, "r$devices.pdf").also {
            assertEquals(1, Pdf.createDiagnosticReportPDF(RESOURCES, it.path, report("r$devices", devices)))
        }
        fun listed(range: IntRange) = range.joinToString("\n\n") { "Apple - M$it" }

        // Seventeen devices still fit on one page; eighteen spill onto a second page.
        assertEquals(1, PdfFiles.pages(run(17)))
        assertEquals(listed(1..17), fields(File(dir, "r17.pdf"))["DEVICES"])

        val two = run(18)
        assertEquals(2, PdfFiles.pages(two))
        val f2 = fields(two)
        // The first page's DEVICES field holds only devices 1..17. Values on later pages are read
        // per page through valuesByPage.
        assertEquals(listed(1..17), f2["DEVICES"])
        assertEquals("PAGE 1 OF 2", f2["LBL_PAGE_OF"])
        val page2 = valuesByPage(two)[1]
        assertTrue(listed(18..18) in page2, page2.toString())
        assertTrue("18" in page2, page2.toString())
        assertTrue("PAGE 2 OF 2" in page2, page2.toString())
        assertTrue("TOTAL DEVICES DIAGNOSED: 18" in page2, page2.toString())

        // Forty devices split as 17 on page 1, 22 (18..39) on page 2 and the last one on page 3.
        // Continuation pages therefore hold more rows than the first.
        val three = run(40)
        assertEquals(3, PdfFiles.pages(three))
        val byPage = valuesByPage(three)
        assertEquals(listed(1..17), fields(three)["DEVICES"])
        assertTrue(listed(18..39) in byPage[1], byPage[1].toString())
        assertTrue((18..39).joinToString("\n\n") in byPage[1], byPage[1].toString())
        assertTrue("PAGE 2 OF 3" in byPage[1], byPage[1].toString())
        assertTrue(listed(40..40) in byPage[2], byPage[2].toString())
        assertTrue("PAGE 3 OF 3" in byPage[2], byPage[2].toString())
        // After three multi-page jobs, only their three outputs remain as PDFs in the directory.
        assertEquals(setOf("r17.pdf", "r18.pdf", "r40.pdf"), pdfsIn(dir))
    }

    @Test
    fun diagnosticLabel59mmLocalizesIssuesAndCountsOverflow() {
        // Writes the 59 mm label for the given issue list and returns its field map.
        fun run(id: String, issues: List<String>) = File(dir, "$id.pdf").let {
            assertEquals(1, Pdf.createDiagnosticLabelPDF59mm(RESOURCES, it.path, label(id, issues)))
            fields(it)
        }
        val f = run("d59", listOf("- WIRELESS CHARGE", "- CRACKED FRAME"))
        assertEquals("PO-7", f["number"])
        assertEquals("ACME", f["vendor"])
        assertEquals("03/05/2024", f["createdOn"])
        assertEquals("IPHONE 12 / APPLE", f["device"])
        assertEquals("BLACK", f["color"])
        assertEquals("D59", f["batchId"])
        assertEquals("356938035643809", f["imei"])
        assertEquals("128 GB", f["capacity"])
        assertEquals("87", f["health"])
        assertEquals("300", f["cycles"])
        assertEquals("18 / 20", f["passedTests"])
        assertEquals("SCRATCH", f["notes"])
        // "- WIRELESS CHARGE" is printed as "- WIRELESS CHARGING", while "- CRACKED FRAME" stays
        // as given. Issues are joined with single newlines.
        assertEquals("- WIRELESS CHARGING\n- CRACKED FRAME", f["issues"])
        // With two issues nothing overflows, so ITEMS is empty.
        assertEquals("", f["ITEMS"])
        assertEquals(2, images(File(dir, "d59.pdf")))
        assertTrue("Cycles" in PdfFiles.text(File(dir, "d59.pdf")))

        // With eight issues, six are listed and ITEMS counts the remaining 8 - 6 = 2. Passed tests
        // become 20 - 8 = 12.
        val many = run("o8", (1..8).map { "- I$it" })
        assertEquals("+2 more issues/repairs", many["ITEMS"])
        assertEquals("12 / 20", many["passedTests"])
        assertEquals("", run("o6", (1..6).map { "- I$it" })["ITEMS"])
        // With no issues, the issues field carries a fixed message rather than an empty string.
        assertEquals("No issues registered", run("o0", emptyList())["issues"])
    }

    @Test
    fun diagnosticLabel29mmFillsFields() {
        val file = File(dir, "d29.pdf")
        assertEquals(1, Pdf.createDiagnosticLabelPDF29mm(RESOURCES, file.path, label("d29")))
        val f = fields(file)
        // The 29 mm template labels the number "P.O." and names the battery field batteryHealth
        // instead of health.
        assertEquals("P.O.", f["LBL_NUMBER"])
        assertEquals("PO-7", f["number"])
        assertEquals("ACME", f["vendor"])
        assertEquals("IPHONE 12 / APPLE", f["device"])
        assertEquals("BLACK", f["color"])
        assertEquals("D29", f["batchId"])
        assertEquals("356938035643809", f["imei"])
        assertEquals("128 GB", f["capacity"])
        assertEquals("87", f["batteryHealth"])
        assertEquals("300", f["cycles"])
        assertEquals("18 / 20", f["passedTests"])
        assertEquals(2, images(file))
    }

    @Test
    fun diagnosticLabel19mmCombinesDeviceField() {
        val file = File(dir, "d19.pdf")
        assertEquals(1, Pdf.createDiagnosticLabelPDF19mm(RESOURCES, file.path, label("d19")))
        val f = fields(file)
        // The 19 mm label folds capacity into the device field and writes the passed count without
        // spaces. It also embeds only one image.
        assertEquals("IPHONE 12 / APPLE / 128 GB", f["device"])
        assertEquals("18/20", f["passedTests"])
        assertEquals("PO-7", f["number"])
        assertEquals("ACME", f["vendor"])
        assertEquals("D19", f["batchId"])
        assertEquals("87", f["batteryHealth"])
        assertEquals("300", f["cycles"])
        assertEquals(1, images(file))
    }

    @Test
    fun manualDiagnosticLabelFillsFields() {
        val file = File(dir, "manual.pdf")
        assertEquals(1, Pdf.createManualDiagnosticLabelPDF(RESOURCES, file.path, manualLabel("m1")))
        val f = fields(file)
        assertEquals("PO-7", f["PONUMBER"])
        // The manual label prefixes the vendor with "VENDOR: " and uses upper-case field names.
        assertEquals("VENDOR: ACME", f["VENDOR"])
        assertEquals("03/05/2024", f["DATE"])
        assertEquals("GALAXY S21 / SAMSUNG", f["DEVICE"])
        assertEquals("BLACK", f["COLOR"])
        assertEquals("M1", f["BATCH"])
        assertEquals("359876543210987", f["IMEI"])
        assertEquals("SCRATCH", f["NOTES"])
        assertEquals("BATCH ID", f["LBL_BATCH_ID"])
        assertEquals(2, images(file))
    }

    @Test
    fun imeiFallsBackToSerialNumber() {
        // A blank or "N/A" IMEI makes both automatic sizes print the uppercased serial instead.
        // The same file names are reused and overwritten on each pass.
        for (imei in listOf(" ", "N/A")) {
            val model = label("s").copy(basicInfo = basic.copy(imei = imei))
            val f59 = File(dir, "s59.pdf")
            Pdf.createDiagnosticLabelPDF59mm(RESOURCES, f59.path, model)
            assertEquals("SN1", fields(f59)["imei"], "59mm '$imei'")
            val f29 = File(dir, "s29.pdf")
            Pdf.createDiagnosticLabelPDF29mm(RESOURCES, f29.path, model)
            assertEquals("SN1", fields(f29)["imei"], "29mm '$imei'")
        }
        // The manual model also accepts a null IMEI, so null and empty are checked as well.
        for (imei in listOf(null, "", " ", "N/A")) {
            val file = File(dir, "sm.pdf")
            Pdf.createManualDiagnosticLabelPDF(RESOURCES, file.path, manualLabel("sm", manualInfo.copy(deviceImei = imei)))
            assertEquals("F2LX", fields(file)["IMEI"], "manual '$imei'")
        }
    }

    @Test
    fun missingTemplatesWriteNothingAndBadImagesAreSkipped() {
        // An existing but empty folder serves as the resources path, so no template can be found.
        val empty = File(dir, "no-assets").apply { mkdir() }
        val out = File(dir, "out").apply { mkdir() }
        fun path(name: String) = File(out, name).path
        assertEquals(0, Pdf.createInventoryReportPDF(empty.path, path("i.pdf"), inventory(emptyList())))
        assertEquals(0, Pdf.createDiagnosticReportPDF(empty.path, path("r.pdf"), report("e", 20)))
        assertEquals(0, Pdf.createDiagnosticLabelPDF59mm(empty.path, path("l59.pdf"), label("e")))
        assertEquals(0, Pdf.createDiagnosticLabelPDF29mm(empty.path, path("l29.pdf"), label("e")))
        assertEquals(0, Pdf.createDiagnosticLabelPDF19mm(empty.path, path("l19.pdf"), label("e")))
        assertEquals(0, Pdf.createManualDiagnosticLabelPDF(empty.path, path("m.pdf"), manualLabel("e")))
        // Every job returning 0 must coincide with nothing at all being written into out.
        assertEquals(emptyList<String>(), out.list()!!.toList())

        // A text file is passed where a PNG path is expected. Jobs must still write the PDF and
        // fill its fields, but embed no image.
        val notImage = File(dir, "code.txt").apply { writeText("not an image") }.path
        val badReport = File(out, "bad-r.pdf")
        assertEquals(1, Pdf.createDiagnosticReportPDF(RESOURCES, badReport.path, report("bad", 2, notImage)))
        assertEquals("BAD", fields(badReport)["ID"])
        assertEquals(0, images(badReport))
        val badLabel = label("bad").copy(qrCode = notImage, barCode = notImage)
        // The three automatic label sizes share one signature, so they run from a map of function
        // references keyed by size.
        val jobs = mapOf(
            "59" to Pdf::createDiagnosticLabelPDF59mm, "29" to Pdf::createDiagnosticLabelPDF29mm,
            "19" to Pdf::createDiagnosticLabelPDF19mm,
        )
        for ((size, job) in jobs) {
            val file = File(out, "bad-$size.pdf")
            assertEquals(1, job(RESOURCES, file.path, badLabel), size)
            assertEquals("BAD", fields(file)["batchId"], size)
            assertEquals(0, images(file), size)
        }
        val badManual = File(out, "bad-m.pdf")
        val manual = manualLabel("bad").copy(qrCode = notImage, barCode = notImage)
        assertEquals(1, Pdf.createManualDiagnosticLabelPDF(RESOURCES, badManual.path, manual))
        assertEquals("BAD", fields(badManual)["BATCH"])
        assertEquals(0, images(badManual))
        assertFalse(File(out, "bad-r-1.pdf").exists())
    }
}
