package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.PrintBuybackSummaryModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.tradeins.translate
import com.ralrovio.logger.Logger
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import java.io.File
import java.util.Locale

object Pdf {

    private val logger = Logger.newInstance(Pdf::class.simpleName ?: "PDFKT")

    fun createBuybackSummary(
        buybackInfo: PrintBuybackSummaryModel,
        printer: Printer
    ) {
        // Falls back to a dollar sign when the store has no country.
        val currencyPrefix = buybackInfo.store.country?.currencyPrefix ?: "$"
        // The report always goes to the same temp path, so each run overwrites the previous
        // report.
        val path = "${Resources.temp}/Trade-Ins-Summary-Report.pdf"
        val f = File(path)
        val template = File(Resources.path.trim() + "/assets/Trade-Ins-Summary-Template.pdf")

        // Dutch uses a differently named pair of label and value fields, for the smaller text
        // variant of the total-devices row.
        val tradeInsKey = if (Locale.getDefault().language == "nl") {
            "LBL_TOTAL_DEVICES_DIAGNOSED_SMALL" to "totalDevicesSmall"
        } else {
            "LBL_TOTAL_DEVICES_DIAGNOSED" to "totalDevices"
        }
        // This compares full Locale objects, so only the bare "de" and "it" locales pick the
        // smaller date field; region variants such as de_DE fall back to "date".
        val dateKey = if (Locale.getDefault() == Locale.GERMAN || Locale.getDefault() == Locale.ITALIAN) {
            "date_small"
        } else {
            "date"
        }

        // Each list below is joined with newlines into one multi-line field, so entries in
        // parallel lists must stay in the same order to line up row by row.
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
            // Turns the translated status into title case for each word, e.g. "  in   progress "
            // becomes "In Progress", with runs of whitespace collapsed to one space.
            tradeInStatus.add(it.status.translate().trim().lowercase().split("\\s+".toRegex())
                .joinToString(" ") { it.replaceFirstChar { char -> char.uppercase() } }
            )
            noStatus.add(it.amount.toString())
            percentageStatus.add("${it.percentage.format2Decimals()}%")
        }

        val lblBrandStart = MR.strings.checkins_device_manual_brand.localized()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        val lblModelStart = MR.strings.checkins_device_manual_device_model.localized().trim()
            .split("\\s+".toRegex()).joinToString(" ") {
                it.replaceFirstChar { char -> char.uppercase() }
            }
        val lblGradingStart =
            MR.strings.diagnostic_testing_imei_grading.localized()
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        val lblNoDevicesStart = MR.strings.checkins_analytics_number_devices.localized()

        var document: Document? = null
        // Without the template nothing is written and no error is logged, so the caller gets no
        // report file at all.
        if (template.exists()) {
            try {
                val doc = PdfDocument(PdfReader(template), PdfWriter(f))
                // Passing true creates an AcroForm if the template has none, but getField then
                // returns null for any name the template lacks, which throws and is caught below.
                val form = PdfAcroForm.getAcroForm(doc, true)

                form.getField("companyName").setValue(buybackInfo.store.name)
                form.getField("LBL_DATE").setValue(MR.strings.tradeins_summary_from.localized() + ":")
                form.getField(dateKey).setValue(buybackInfo.date)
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
                // The placeholder is filled with an empty string, so only the label text stays
                // before the value field.
                form.getField(tradeInsKey.first).setValue(MR.strings.diagnostic_pdf_total_devices_diagnosed.localized(args = *arrayOf("")).uppercase())
                form.getField(tradeInsKey.second).setValue("${buybackInfo.totalDevices}")
                // The report is a single page, so the page counter is fixed at 1 of 1.
                form.getField("LBL_PAGE_OF").setValue(MR.strings.checkin_pdf_page_of.localized(args = *arrayOf(1, 1)).uppercase())

                // Wrapping the form document in a layout Document with zero margins only serves to
                // close it; closing writes the filled template to the output file and releases the
                // reader and writer.
                document = Document(doc, doc.defaultPageSize, false)
                document.topMargin = 0f
                document.bottomMargin = 0f
                document.leftMargin = 0f
                document.rightMargin = 0f
                document.close()
                logger.d { "Trade-In Summary Report Created" }
            } catch (t: Throwable) {
                // If the failure happens before the layout Document is created, this is null and
                // the PdfDocument is left unclosed, so the output file may stay open or be partly
                // written.
                document?.close()
                logger.w(t) { "Error Creating Trade-In Summary Report" }
            }
        }
    }

}
