/*
 * Builds one sample store, customer and device, wraps them in a check-in model and a trade-in
 * model, and hands each to the Pdf entry points. It then prints the paths of the expected output
 * files that exist. Resources.path and Resources.temp are set before any Pdf call, because the
 * documents read their templates under the first folder and are written into the second.
 */
import com.adcentral.client.model.tradein.TradeinGradingModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.CheckInRepair
import com.ralrovio.checkin.model.Contact
import com.ralrovio.checkin.model.Country
import com.ralrovio.checkin.model.Customer
import com.ralrovio.checkin.model.DeviceBasicInfo
import com.ralrovio.checkin.model.PrintBuybackModel
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.Store
import com.ralrovio.pdf.Pdf
import java.io.File

// Fills one check-in and one trade-in with sample data and writes some of their documents.
fun main() {
    // mkdirs creates the whole output folder chain and does nothing if it already exists; apply
    // returns the File itself.
    val out = File("target/example").apply { mkdirs() }
    Resources.path = File("src/main/resources").absolutePath
    Resources.temp = out.absolutePath

    val store = Store(
        name = "Fix It Corner", email = "desk@fixit.example", phoneNumber = "555 0100",
        address = "12 Market Street", address2 = "4", cityName = "Springfield", stateName = "IL",
        postalCode = "62701", language = "en", country = Country("United States", "US", "1", "$"),
    )
    val customer = Customer("Jane Roe", "1", "555 0142", "jane@mail.example")
    val device = DeviceBasicInfo(
        imei = "356938035643809", serialNumber = "F2LX1234", modelName = "iPhone 13", brand = "Apple",
        color = "blue", memory = "128", modelNumber = "A2482", os = "iOS",
    )

    val checkIn = PrintInfoModel(
        id = "ci1042", date = "Dec 12, 2026", store = store, basicInfo = device, customer = customer,
        contact = Contact("John Roe", "1", "555 0143"), password = "1234", batteryHealth = "89",
        assetLocation = "Shelf B2", untested = "", accessories = "Case, Charger", comments = "Cracked screen",
        taxPercent = 8.0, repairs = listOf(CheckInRepair("Screen replacement", 129.99, 1, true)),
        issues = listOf("- FACE ID", "- BATTERY"),
    )
    // The check-in calls take no output path: they name their files after the model id, here
    // Report-ci1042.pdf and Label-ci1042.pdf, which the list at the end expects.
    Pdf.createCheckInReportPDF(checkIn)
    // With includePassword = true the label prints the password "1234".
    Pdf.createCheckInLabel59mm(checkIn, Printer(includePassword = true))

    val tradeIn = PrintBuybackModel(
        id = "bb2077", date = "Dec 12, 2026", template = "Trade-In-Template.pdf", store = store,
        customer = customer, basicInfo = device, imeiLabel = "IMEI", imeiStatus = "Clean",
        carrierStatus = "Unlocked", isFinanced = false, grading = TradeinGradingTypes.GOOD,
        gradingMode = TradeinGradingModes.STANDARD_MODE, purchasePrice = 310.0,
        paymentType = TradeinPaymentsTransactionTypes.CASH, useAdcentralServices = false,
        signature = "Jane Roe",
        termsHtml = "<div id=\"terms_t\">Terms</div><p>{STORE_NAME} pays {PRICE} on {DATE}.</p>",
    )
    // Unlike the check-in calls, the bill of sale takes its output path explicitly, built here
    // from the output folder and the trade-in id.
    Pdf.createBuybackPDF("${out.absolutePath}/Trade-In-${tradeIn.id}.pdf", tradeIn)
    Pdf.createBuybackLabel29mm(tradeIn, Printer())

    // A file that was not written, for example because its template is missing from the assets
    // folder, is skipped rather than reported.
    listOf("Report-ci1042.pdf", "Label-ci1042.pdf", "Trade-In-bb2077.pdf", "Trade-In-Label-bb2077.pdf")
        .map { File(out, it) }.filter { it.exists() }.forEach { println(it.path) }
}
