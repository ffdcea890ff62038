package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.model.StorePrint
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Text
import com.itextpdf.layout.properties.TextAlignment

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.toJavaInstant

import org.jsoup.Jsoup

private fun generateParagraph(htmlFragment: String, fontStyle: PdfFont): List<Text> {
    val rows = mutableListOf<Text>()
    val htmlDocument = Jsoup.parseBodyFragment(htmlFragment)

    // allElements is a flat walk in document order that includes the root and wrapper elements.
    // Nested matching elements each add their full text, so text can be repeated.
    htmlDocument.allElements.forEach { htmlElement ->
        when (htmlElement.tagName()) {
            "br" ->  rows.add(Text("\n"))
            "div" ->
                if (htmlElement.id().equals("terms_t")) {
                    rows.add(
                        Text(htmlElement.text())
                            .setFont(fontStyle).setBold()
                    )
                    rows.add(Text("\n"))

                }
            "p"-> {
                // A class containing "subtitle" in any case gets bold text and a single break.
                // Other paragraphs get regular text and two breaks, leaving a blank line.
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
 * falls back to phone code "1", currency "$" and locale "US".
 */
private fun processHtmlTerms(storePrint: StorePrint, price: Double, label: String): String {
    var labelString = label
    labelString = replaceLabel("STORE_NAME", storePrint.store.name, labelString)
    labelString = replaceLabel(
        "ADDRESS", "${storePrint.store.address} ${storePrint.store.stateName} ${storePrint.store.country?.name.orEmpty()}",
        labelString
    )
    labelString = replaceLabel("EMAIL", storePrint.store.email, labelString)
    labelString = replaceLabel(
        "PHONE_NUMBER", "+${storePrint.store.country?.phoneCode ?: "1"} ${storePrint.store.phoneNumber}",
        labelString
    )
    labelString = replaceLabel("STORE_CITY", storePrint.store.cityName, labelString)
    labelString = replaceLabel(
        "PRICE", "${storePrint.store.country?.currencyPrefix ?: "$"}${format2Decimals(price)}",
        labelString
    )

    // The country code is read as a language tag to choose the month-name language.
    val locale:Locale = Locale.forLanguageTag(storePrint.store.country?.code ?: "US")
    val date = Clock.System.now()
    // Month and day/year are both taken in the system default zone, not the store's zone.
    val month = date.formatMonth()
    val dayYear = date.formatDayYear()


    // "MM" always yields 01 to 12, so the else branch never runs in practice.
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

 fun replaceLabel(label:String, value:String, content:String):String {
    // Replaces every occurrence of "{label}". Placeholders that don't match are left as they are.
    return content.replace("{"+label+"}", value)
}

fun Instant.formatMonth(): String {
    val monthFormat = DateTimeFormatter.ofPattern("MM")
    return this.toJavaInstant().atZone(ZoneId.systemDefault()).format(monthFormat)
}
fun Instant.formatDayYear(): String {
    // For example, March 5 2024 gives "05, 2024", so the DATE becomes "<month> 05, 2024".
    val dayYearFormat = DateTimeFormatter.ofPattern("dd, yyyy")
    return this.toJavaInstant().atZone(ZoneId.systemDefault()).format(dayYearFormat)
}
private fun campaignDetailParagraph(text: String): Paragraph {
    // The leading equals the font size, so wrapped lines sit with no extra gap.
    return Paragraph(text)
        .setFontSize(10f)
        .setFixedLeading(10f)
        .setTextAlignment(TextAlignment.CENTER)
        .setFontColor(DeviceRgb(67, 67, 67))
}
