package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.itextpdf.kernel.colors.ColorConstants
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.properties.BorderRadius
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.VerticalAlignment
import java.util.Locale

class Pdf {

    /**
     * Builds a single row of three dark rounded badges for total, on-shelf and in-orders counts.
     * Values are shown as given, with no formatting or null handling.
     */
    private fun createTotalsRowForInventorySection(
        total: String,
        onShelf: String,
        inOrders: String,
    ): Table {
        // Five columns summing to 420 points. Cells fill left to right, so the order of the
        // addCell calls below decides which badge sits in which column.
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
        // This blank cell holds the wide 230-point column, separating the total badge from the
        // other two.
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
        // This trailing blank cell fills the fifth column so the row has all five cells.
        tableTotals.addCell(
            Cell()
                .setBorder(Border.NO_BORDER)
        )
        return tableTotals
    }

    /**
     * Builds a footer pinned to a fixed spot on the given page, so it is placed outside the normal
     * flow and does not push body content. page is the 1-based page number iText uses for fixed
     * positioning.
     */
    private fun createPageFooter(page: Int, totalPages: Int, date: String): Table {
        val pageFooterColumnWidths = floatArrayOf(18f, 46f, 230f, 129f)
        val tablePageFooter =
            Table(pageFooterColumnWidths)
                .setBorder(Border.NO_BORDER)
                .setFixedPosition(page, 10f, 15f, 436f)

        // The localized string takes page and totalPages as format arguments, so page 2 of 5 is
        // filled into the pattern under the default locale.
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
        // Empty spacer cells keep the page badge in the second column and the date in the fourth.
        // Removing one shifts every later cell left.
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
}
