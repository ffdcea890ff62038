package com.ralrovio.pdf

import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.PrintBuyBackVoucherModel
import com.ralrovio.checkin.model.VoucherPartner
import com.ralrovio.logger.Logger
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.events.Event
import com.itextpdf.kernel.events.IEventHandler
import com.itextpdf.kernel.events.PdfDocumentEvent
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.draw.SolidLine
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.LineSeparator
import com.itextpdf.layout.element.ListItem
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.element.Text
import com.itextpdf.layout.properties.HorizontalAlignment
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.VerticalAlignment
import java.io.File

object Pdf {

    private val logger = Logger.getLogger()
    private var paragraph: Paragraph? = null
    private var documentForEvent: Document? = null

    /**
     * Reads the object-level fields, not the event's own document, so it acts on whatever was
     * stored there last.
     */
    private class NewPageEventHandlerForBuyBack : IEventHandler {
        override fun handleEvent(currentEvent: Event) {
            val padding = 20f
            documentForEvent?.topMargin = padding
            paragraph?.setMarginTop(padding)
        }
    }

      /**
       * Builds a trade-in voucher by filling the template named by buybackInfo.fileName under the
       * resource assets folder, writing the result to path. Failures are logged and never thrown
       * to the caller.
       */
      fun createTradeinVoucherPDF(path: String, buybackInfo: PrintBuyBackVoucherModel) {
        val file = File(path)
        val resourcePath = Resources.path.trim().toString()
        val filePath = "$resourcePath/assets/${buybackInfo.fileName}"
        val voucherFile = File(filePath)
        // A missing template returns silently, with no log line and no output file.
        if (!voucherFile.exists()) {
            return
        }
        var document: Document? = null

        try {
            // With a campaign, the voucher value comes only from the campaign, and
            // buybackInfo.price is ignored. A null initialOffer or superValue counts as 0. For
            // example, initialOffer 100.0 and superValue 20.0 give a total of 120.0. Without a
            // campaign, the total is just price.
            val (price, superValue) = if (buybackInfo.tradeInCampaign == null) {
                buybackInfo.price to 0.0
            } else {
                val initial = buybackInfo.tradeInCampaign?.initialOffer ?: 0.0
                val superVal = buybackInfo.tradeInCampaign?.superValue ?: 0.0
                initial to superVal
            }

            val totalCampaignPrice = price + superValue
            // The template is read and the stamped copy goes to path. The template file itself is
            // left unchanged.
            val pdfDoc = PdfDocument(PdfReader(voucherFile), PdfWriter(file))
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
            // Errors in the barcode block are only logged. The voucher is still produced, with the
            // code printed as text alone.
            try {
                // Add code image
                val file = buybackInfo.transactionFilePath
                // A blank image path throws straight into the catch below, so the image is skipped
                // and the text code still prints.
                if (file.isBlank()) throw IllegalStateException("There is no voucher for ${buybackInfo.transactionId}")
                val imageData = ImageDataFactory.create(file)
                if (imageData != null) {
                    val codeImage = Image(imageData)
                    codeImage.setHeight(50f)
                    codeImage.setWidth(170f)
                    // Three columns of 100, 170 and 110 put the 170-wide code image in the middle.
                    // The outer cells hold zero-opacity separators that act purely as spacers.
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
            // Adds spacing only when no campaign block exists. The campaign block ends its grand
            // total with its own "\n\n".
            if (buybackInfo.tradeInCampaign == null) {
                line6.add("\n\n")
            }
            // The last item uses the voucher's own store name and address, not the partner company
            // shown in the footer.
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
            // The when is exhaustive over VoucherPartner, so a new partner value will not compile
            // until it gets a branch here and in storeInformation below.
            val storeName = when (buybackInfo.partner) {
                VoucherPartner.SMARTPHONE_CASH -> {
                    "Example Retail S.p.A."
                }
                VoucherPartner.CLEVER_MOBILE_RECYCLING -> {
                    "Sample Partner S.p.A."
                }
            }
            // Lines end with "|" plus a newline, so each piece of the footer sits on its own line
            // inside the single cell.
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
            // A single 900-wide column holds the footer. Store name and details are stacked as two
            // rows.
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

            // immediateFlush is false, so layout is held in memory until close() at the end of the
            // apply block writes the file.
            document = Document(pdfDoc, pdfDoc.defaultPageSize, false)
            // Every page the layout inserts gets a 20pt top margin from the handler. The handler
            // reaches this document through the shared object field assigned on the next line.
            // Because that field lives on the singleton, it points at the most recently created
            // voucher.
            pdfDoc.addEventHandler(PdfDocumentEvent.INSERT_PAGE, NewPageEventHandlerForBuyBack())
            documentForEvent = document
            document?.apply {
                // Resizing the default page size to 600 by 642 affects pages created from the
                // default size after this point.
                this.pdfDocument.defaultPageSize.setWidth(600f)
                this.pdfDocument.defaultPageSize.setHeight(642f)
                add(line1)
                add(line2)
                add(line3)
                add(line4)
                add(line5)
                // The !! uses below rely on this null check. tradeInCampaign is read again each
                // time rather than captured.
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
                    // Shows the same total as line4 above, so both stay in agreement.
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
                // Each rule is added as a standalone ListItem in small grey centred text, not as a
                // List.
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
            // Closes only if the Document was created. A failure before that point leaves nothing
            // to close here.
            document?.close()
            logger.w(e) {
                "Error Creating Trade-In Voucher "
            }
        }
    }
}
