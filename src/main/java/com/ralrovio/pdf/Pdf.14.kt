package com.ralrovio.pdf

import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.localization.MR
import com.ralrovio.logger.Logger
import com.itextpdf.kernel.colors.ColorConstants
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.pdf.canvas.draw.DashedLine
import com.itextpdf.kernel.pdf.canvas.draw.SolidLine
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.LineSeparator
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.properties.BorderRadius
import com.itextpdf.layout.properties.HorizontalAlignment
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.VerticalAlignment
import java.util.Locale

object Pdf {
    private val logger = Logger("Pdf")

    @Suppress("TooGenericExceptionCaught")
    private fun createSectionForInventory(
        document: Document,
        title: String? = null,
        items: List<InventoryItem>
    ) {

        // A null or empty title skips the title row entirely, and the header follows directly.
        if (!title.isNullOrEmpty()) {
            document.add(createTitleForInventorySection(title = title))
        }

        document.add(createHeaderForInventorySection())

        var onShelf = 0
        var inOrders = 0
        // Rows are numbered from 1, so the third item shows "3"; the running totals are summed in
        // Int in the same pass and wrap silently past Int.MAX_VALUE.
        items.forEachIndexed { counter, item ->
            document.add(createItemRowForInventorySection(number = (counter + 1).toString(), itemInfo = item))
            // The dashed separator goes only between rows, never after the last one, so a list of
            // n items gets n-1 separators.
            val lastItem = counter + 1 == items.size
            if (!lastItem) {
                document.add(
                    LineSeparator(DashedLine())
                        .setWidth(419f)
                        .setOpacity(0.15F)
                )
            }
            // These sums feed the totals row. Computing them here avoids a second pass over the
            // items.
            onShelf += item.onShelf
            inOrders += item.inOrders
        }

        // An empty list gets a placeholder row instead of a totals row, so the section never ends
        // right under its header.
        if (items.isNotEmpty()) {
            document.add(
                createTotalsRowForInventorySection(
                    total = items.size.toString(),
                    onShelf = onShelf.toString(),
                    inOrders = inOrders.toString(),
                )
            )
        } else {
            // Any failure while building the placeholder, including a missing localized string, is
            // logged as a warning. The section is then left without it, and the rest of the
            // document still renders.
            try {
                // The three widths sum to 422, close to the header's 422, so the placeholder lines
                // up with the table above it. The narrow middle column holds only the divider.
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
        // The separator width of 377 is sized to fit inside the 380-wide second column next to the
        // title.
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

    private fun createHeaderForInventorySection(): Table {
        // The widths sum to 422 and must match the item row column by column: 24/160/108/40/40/50
        // here against 25/160/110/40/40/50 there.
        val headerColumnWidths = floatArrayOf(24f, 160f, 108f, 40f, 40f, 50f)
        // The second setBorder replaces the first, so the header ends with a zero-width border.
        // The 7-point radius applies to the rounded grey background.
        val headerTable = Table(headerColumnWidths)
            .setMarginTop(3f)
            .setBorder(Border.NO_BORDER)
            .setBorder(SolidBorder(ColorConstants.BLACK, 0f, 0f))
            .setBorderRadius(BorderRadius(7f))
            .setBackgroundColor(DeviceRgb(246, 246, 246))

        val paragraphNumber = Paragraph("#")
            .setFontSize(7f)
            .setTextAlignment(TextAlignment.CENTER)

        // Only the first character is title-cased, using the device default locale. An already
        // uppercase or empty string passes through unchanged.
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
        // The margin on the last cell offsets the right-aligned header text. The item row uses the
        // same margin on its total cell to keep both aligned.
        headerTable.addCell(
            Cell()
                .add(paragraphTotalStock)
                .setVerticalAlignment(VerticalAlignment.MIDDLE)
                .setBorder(Border.NO_BORDER)
                .setMargin(10f)
        )
        return headerTable
    }

    private fun createItemRowForInventorySection(number: String, itemInfo: InventoryItem): Table {
        // These six widths sum to 425 and follow the header's column order. Adding or removing a
        // cell here means changing the header too.
        val itemColumnWidths = floatArrayOf(25f, 160f, 110f, 40f, 40f, 50f)
        val tableItem = Table(itemColumnWidths).setBorder(Border.NO_BORDER)

        // This is the per-row stock, for example 3 on shelf plus 2 in orders gives 5. It is
        // computed here rather than taken from the item.
        val totalStock = itemInfo.onShelf + itemInfo.inOrders
        val paragraphNumber = Paragraph(number)
            .setFontSize(6f)
            .setTextAlignment(TextAlignment.CENTER)

        val paragraphItem = Paragraph(itemInfo.name).setFontSize(6f)
        // Several SKUs share one cell, so ["A1", "B2"] becomes "A1, B2". An empty list leaves the
        // cell blank.
        val paragraphSku = Paragraph(itemInfo.skus.joinToString(", ")).setFontSize(6f)

        val paragraphOnShelf = Paragraph(itemInfo.onShelf.toString())
            .setFontSize(6f)
            .setTextAlignment(TextAlignment.CENTER)

        val paragraphInOrder = Paragraph(itemInfo.inOrders.toString())
            .setFontSize(6f)
            .setTextAlignment(TextAlignment.CENTER)

        // The total is drawn larger than the other cells, with its own thin border at 30% opacity,
        // so it stands out as a boxed figure.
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

}
