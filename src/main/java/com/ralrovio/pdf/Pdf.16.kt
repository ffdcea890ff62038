package com.ralrovio.pdf

import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.model.PrintBuybackModel
import com.ralrovio.checkin.model.StorePrint
import com.ralrovio.logger.Logger
import com.ralrovio.logger.Logger.Level
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.forms.fields.PdfFormField
import com.itextpdf.io.image.ImageData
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
import com.itextpdf.layout.element.AreaBreak
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.LineSeparator
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.element.Text
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.VerticalAlignment
import java.io.File
import java.util.Locale

object Pdf {
    private lateinit var logger: Logger

    private var documentForEvent: Document? = null
    private open class NewPageEventHandlerForBuyBack : IEventHandler {
        override fun handleEvent(currentEvent: Event) {
            documentForEvent?.topMargin = 20f
            paragraph?.setMarginTop(20f)
        }
    }

    /**
     * Creates a PDF file in the path from the template, filled with the information in buybackInfo
     */
    fun createBuybackPDF(path: String, buybackInfo: PrintBuybackModel) {
        // When the store has no country or the country has no prefix, "$" is used.
        val currencyPrefix: String =  buybackInfo.store.country?.currencyPrefix ?: "$"
        val pdfFile = File(path)

        val pdfTemplate = File(Resources.path.trim() +"/assets/"+ buybackInfo.template)
        // A null, blank or literal "N/A" IMEI falls back to the serial number. Whichever value is
        // chosen is uppercased; the serial is used as is, even if it is null.
        val deviceImeiOrSerial: String? = if(buybackInfo.basicInfo.imei == null || buybackInfo.basicInfo.imei?.isBlank() == true || buybackInfo.basicInfo.imei == "N/A"){ buybackInfo.basicInfo.serialNumber?.uppercase() } else { buybackInfo.basicInfo.imei?.uppercase() }

        var myDocument: Document? = null


        /** CHECK IF THE TEMPLATE EXISTS */
        if (pdfTemplate.exists()) {
            // When the template file is missing nothing is written and nothing is logged.
            try {
                /** OPEN PDF READER FROM TEMPLATE, AND WRITER TO THE PATH */
                val pdf = PdfDocument(PdfReader(pdfTemplate), PdfWriter(pdfFile))
                val form = PdfAcroForm.getAcroForm(pdf, true)
                val language = Locale.forLanguageTag(buybackInfo.store.language)

                /** BUILD THE FIELD LABELS WORD BY WORD FOR THE STORE LANGUAGE */
                val textParts = MR.strings.checkins_device_customer_name.localized().trim().split("\\s+".toRegex())
                // The label is split on runs of whitespace and rejoined with single spaces, so
                // "Customer   Name" comes back as "Customer Name". Padding a word to its own
                // length adds nothing, so each word appears exactly as localized(language) returns
                // it.
                val textMaxLength = textParts.joinToString(separator = " ") { word ->
                    val wordLength = word.localized(language).length
                    word.localized(language).padEnd(wordLength, ' ')
                }
                val textParts2 = MR.strings.checkins_device_customer_phone_number.localized().trim().split("\\s+".toRegex())
                val textMaxLength2 = textParts2.joinToString(separator = " ") { word ->
                    val wordLength = word.localized(language).length
                    word.localized(language).padEnd(wordLength, ' ')
                }
                val textParts3 = MR.strings.checkins_device_customer_email_address.localized().trim().split("\\s+".toRegex())
                val textMaxLength3 = textParts3.joinToString(separator = " ") { word ->
                    val wordLength = word.localized(language).length
                    word.localized(language).padEnd(wordLength, ' ')
                }

                /** CREATE FONT FROM THE PDF BASE */
                val bold = form.getField("LBL_TITLE").font
                val mediumLetter = form.getField("sellerFullName").font

                /** CREATE CUSTOM FOOTER FOR EVERY PAGE*/
                val handler =
                    PageXofYEventHandler(mediumLetter!!, MR.strings.of_pages.localized())
                // The page-number footer runs on END_PAGE, so it is drawn on every page, including
                // the ones added by overflow.
                pdf.addEventHandler(PdfDocumentEvent.END_PAGE, handler)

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
                // The "(mm/dd/yyyy)" hint is appended for every country except code "IT". That
                // includes a store with no country, because null != "IT".
                val dateFormat = if (buybackInfo.store.country?.code!="IT"){"      (mm/dd/yyyy)"}else{""}
                date.add(Text("   "+buybackInfo.date.uppercase() + dateFormat).setFont(mediumLetter))

                /** IF AVAILABLE, SHOW SELLER INFO FROM TERMS OF BUYBACK */
                val contratoInfo = Paragraph()
                    .setFontSize(9f).apply {
                        setFixedLeading(12f)
                        setTextAlignment(TextAlignment.JUSTIFIED)
                        setFontColor(DeviceRgb(67, 67, 67))
                        // The two empty lines leave space between the fixed-position header and
                        // the contract text.
                        if(!buybackInfo.signatureHtml.isNullOrBlank()){
                            add(Text("\n"))
                            add(Text("\n"))
                            val contractHtmlStr  = processHtmlTerms(StorePrint(buybackInfo.store), buybackInfo.purchasePrice, buybackInfo.signatureHtml!!)
                            addAll(generateParagraph(contractHtmlStr, mediumLetter))
                        }else{
                            add(Text("\n"))
                            add(Text(MR.strings.i_the_undersigned.localized()+" "+MR.strings.buyback_pdf_seller.localized()+", "+MR.strings.buyback_pdf_seller_text.localized()+"\n\n "+MR.strings.buyback_pdf_buyer.localized()+", "+MR.strings.buyback_pdf_buyer_text.localized()))
                        }
                        // Any failure inside this block lands in the catch at 253. That covers a
                        // missing path, which throws on purpose at 251, and an image the factory
                        // cannot read. In both cases the plain signature text is printed instead
                        // of the image.
                        try {


                            if(!buybackInfo.signatureFilePath.isNullOrBlank()){
                                val image: ImageData? = ImageDataFactory.create(buybackInfo.signatureFilePath!!)
                                if (image != null) {
                                    val img = Image(image)
                                    img.setHeight(50f)
                                    img.setWidth(170f)

                                    // This is a three-column row of 110 / 150 / 110. The outer
                                    // cells hold fully transparent separators, which only take up
                                    // width, so the signature image sits in the middle column.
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

                                    // The second row is the visible 150pt signature line. It lines
                                    // up with the image column because it uses the same column
                                    // widths.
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

                                    // The third row puts the localized signature caption under the
                                    // line, centred in the same middle column.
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
                                // This is thrown only to reach the catch below, which prints the
                                // signature text as the fallback. It is not meant to escape the
                                // method.
                                throw(IllegalStateException("There is no signature for ${buybackInfo.id}"))
                            }
                        }catch (t: Throwable){
                            // The level check runs before logging, so nothing is built when WARN
                            // is filtered out.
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
                        if(!buybackInfo.termsHtml.isNullOrBlank()){
                            add(Text("\n"))
                            add(Text("\n"))
                            val contractHtmlStr  = processHtmlTerms(StorePrint(buybackInfo.store), buybackInfo.purchasePrice, buybackInfo.termsHtml!!)
                            addAll(generateParagraph(contractHtmlStr, mediumLetter))
                        }
                        // Unlike the seller block, a missing or unreadable terms signature is only
                        // logged here. No fallback text is added, so the terms appear without a
                        // signature.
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

                // distinct() removes repeated questions and keeps the first occurrence in order.
                // Each question is followed by a fixed gap, an underlined "yes" and a line break.
                buybackInfo.checkedInputs.distinct().forEach {
                    val question  = Text(it+"        ")
                        .setFont(mediumLetter)
                    val answer = Text(MR.strings.check_yes.localized())
                        .setFont(mediumLetter)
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

                // The same layout as above, but each answer is the localized "no".
                buybackInfo.uncheckedInputs.distinct().forEach {
                    val question  = Text(it+"        ")
                        .setFont(mediumLetter)
                    val answer = Text(MR.strings.check_no.localized())
                        .setFont(mediumLetter)
                        .setUnderline()
                    devolucionesNoValoradas.add(question)
                    devolucionesNoValoradas.add(answer)
                    devolucionesNoValoradas.add(Text("\n"))
                }

                /** SET VALUES IN FORM FROM TEMPLATE PDF */
                form.getField("LBL_TITLE").setValue(MR.strings.buyback_pdf_general_bill_of_sale.localized())
                form.getField("sellerFullName").setValue(textMaxLength +": "+ buybackInfo.customer.name)

                // The final true argument is passed through to formatPhoneNumber. The store phone
                // at 449 uses the same form.
                val phoneNumber = formatPhoneNumber(buybackInfo.customer.phoneCode,buybackInfo.customer.phoneNumber, true)

                form.getField("sellerPhoneNumber").setValue(textMaxLength2 +": "+ phoneNumber)
                form.getField("sellerEmail").setValue(textMaxLength3 +": "+(buybackInfo.customer.email ?: "-"))
                if(!buybackInfo.vendorAddress.isNullOrBlank()){
                    val textPartsA = AR.strings.vendor_address.localized().trim().split("\\s+".toRegex())
                    val textVendorAddress = textPartsA.joinToString(separator = " ") { word ->
                        val wordLength = word.localized(language).length
                        word.localized(language).padEnd(wordLength, ' ')
                    }
                    // The multiline flag is set before the value so that a long address can wrap
                    // inside the field.
                    form.getField("vendorAddress").setFieldFlag(PdfFormField.FF_MULTILINE, true).setValue(textVendorAddress +": "+ (buybackInfo.vendorAddress))
                }

                // Without a country the code is empty, and the number is formatted with no prefix.
                val code = buybackInfo.store.country?.phoneCode ?: ""

                val phoneStoreNumber = formatPhoneNumber(code,buybackInfo.store.phoneNumber, true)

                // Template selection is an exact filename match. A renamed file silently falls
                // into this first branch and gets the store's own buyer details.
                if(buybackInfo.template != "Trade-In-Template-Smartphone-Cash.pdf" &&
                    buybackInfo.template != "Trade-In-Template-Clever-Mobile-Recycling.pdf" ) {
                    // When this flag is set, fixed buyer details are written instead of the
                    // store's data.
                    if(buybackInfo.useAdcentralServices){
                        form.getField("buyerFullName").setValue("Sample Holdings Ltd")
                        form.getField("buyerStreetAddress").setValue("CIF: B00000000")
                        form.getField("buyerCity").setValue(AR.strings.residing_in.localized()+":")
                        form.getField("buyerState").setValue("Example Street 1, ${AR.strings.floor.localized()} 1-1")
                        form.getField("buyerZipCode").setValue("00000 ${AR.strings.barcelona.localized()}")
                        form.getField("buyerPhoneNumber").setValue(AR.strings.spain.localized())
                        form.getField("buyerEmail").setValue("email: info@company.example")
                    }else{
                        form.getField("buyerFullName").setValue(textMaxLength+": " + (buybackInfo.store.name))
                        form.getField("buyerPhoneNumber").setValue(textMaxLength2+": " + phoneStoreNumber)
                        form.getField("buyerEmail").setValue(textMaxLength3+": " + (buybackInfo.store.email))
                        val characters = buybackInfo.store.address.length

                        // Long addresses are cut so they fit the field. A 40-character address
                        // becomes its first 35 characters plus "...", which is 38 characters in
                        // total.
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
                    if(!buybackInfo.fiscalCode.isNullOrBlank()){
                        form.getField("fiscalCode").setValue(AR.strings.fiscal_code_dni.localized() + ": " + (buybackInfo.fiscalCode))
                    }
                }else{

                    // Each buyer field is chosen by the same template-name test. Any template
                    // other than the first one named gets the second set of values.
                    val ecoBuyerName = if(buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf" ) {"Alpha Trading Ltd"}else{"Beta Trading Ltd"}
                    val ecoStoreAddress = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"Sample Road 2"}else{"Sample Avenue 3, Unit 4"}
                    val ecoStorePostalCode = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"00001"}else{"00002"}
                    val ecoStoreTaxId = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"00000000001"}else{"00000000002"}
                    val ecoStoreCity = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"Sampletown"}else{"Exampleville"}
                    val ecoStoreState = if (buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf"){"Sample Province"}else{"Exampleville"}

                    val textPartsC = MR.strings.base_store_name.localized().trim().split("\\s+".toRegex())
                    val textMaxLengthC = textPartsC.joinToString(separator = " ") { word ->
                        val wordLength = word.localized(language).length
                        word.localized(language).padEnd(wordLength, ' ')
                    }

                    form.getField("buyerFullName").setValue(textMaxLengthC+": ${ecoBuyerName}")
                    form.getField("buyerStreetAddress").setFieldFlag(PdfFormField.FF_MULTILINE, true).setValue(MR.strings.buyback_pdf_street_address.localized()+ ": " + ecoStoreAddress)
                    form.getField("buyerCity").setValue(MR.strings.base_store_city.localized()+ ": " + ecoStoreCity)
                    form.getField("buyerState").setValue(MR.strings.base_store_state.localized() + ": " + ecoStoreState)
                    form.getField("buyerZipCode").setValue(MR.strings.base_store_zipcode.localized() + ": " + ecoStorePostalCode)
                    form.getField("buyerPiva").setValue(MR.strings.p_iva.localized() + ": " + ecoStoreTaxId)
                    if(!buybackInfo.fiscalCode.isNullOrBlank() ){
                        form.getField("fiscalCode").setValue(MR.strings.fiscal_code.localized() + ": " + (buybackInfo.fiscalCode))
                    }

                }

                // This is a single 700-wide column, so each addCell call starts a new row. The
                // 220pt top margin pushes the block below the template's header fields.
                val paragraph =
                    Table(floatArrayOf(700f)).setBorder(Border.NO_BORDER).setMarginTop(220f)
                        .setBackgroundColor(DeviceRgb(246, 246, 246))

                paragraph.addCell(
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
                paragraph.addCell(
                    Cell()
                        .add(
                            Paragraph(
                                Text(MR.strings.checkins_table_column_device.localized() + ": " + buybackInfo.basicInfo.modelName)
                                    .setFont(mediumLetter)
                                    .setFontSize((8f))
                                    .setFontColor(DeviceRgb(67, 67, 67))
                            )
                                .setMargins(0f, 0f, 0f, 10f)
                        )
                        .setBorder(Border.NO_BORDER)
                )
                // Primera columna
                paragraph.addCell(
                    Cell().add(
                        Paragraph()
                            .setTextAlignment(TextAlignment.LEFT)
                            .setFont(mediumLetter)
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
                paragraph.addCell(
                    Cell().add(
                        Paragraph()
                            .setTextAlignment(TextAlignment.LEFT)
                            .setFont(mediumLetter)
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

                // This is a faint 15%-opacity divider between the device details and the price
                // row.
                paragraph.addCell(
                    Cell()
                        .add(LineSeparator(SolidLine())
                            .setOpacity(0.15f).setMargins(0f,10f,0f,10f))
                        .setVerticalAlignment(VerticalAlignment.MIDDLE)
                        .setBorder(Border.NO_BORDER)
                        .setStrokeColor(DeviceRgb(193, 193, 193))
                        .setHeight(5f)
                )

                // Precio de compra y cobro
                paragraph.addCell(
                    Cell()
                        .add(
                            Paragraph(
                                Text(
                                    if (buybackInfo.paymentType != null && buybackInfo.template == "Trade-In-Template-Smartphone-Cash.pdf") {
                                        (MR.strings.buyback_pdf_purchase_price.localized() + " " + currencyPrefix+" " +buybackInfo.purchasePrice.format2Decimals() + "                                               " +
                                                MR.strings.payment_method.localized() + ": " + when (buybackInfo.paymentType) {
                                            // A bank wire is printed with the localized "voucher"
                                            // label. OTHER prints the free-text type, or nothing
                                            // when none is stored.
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

            // This is registered before the Document exists and before any content is added. Every
            // page that overflow or an AreaBreak appends then goes through the handler, which sets
            // a 20pt top margin on it.
            pdf.addEventHandler(
                PdfDocumentEvent.INSERT_PAGE,
                NewPageEventHandlerForBuyBack()
            )

            // The third argument turns off immediate flushing. Laid-out content stays pending and
            // is written to the file only when the document is closed, at 680.
            myDocument = Document(pdf, pdf.defaultPageSize, false)


            // The INSERT_PAGE handler has no reference to this Document, so it reads it through
            // this shared field. That makes the object non-reentrant: two concurrent calls would
            // overwrite each other's document here.
            documentForEvent = myDocument
            // This resizes the default page rectangle in place. Template pages keep their own
            // size, while pages added later by overflow or AreaBreak come out at 446 x 642 points.
            myDocument.pdfDocument.defaultPageSize.setWidth(446f)
            myDocument.pdfDocument.defaultPageSize.setHeight(642f)

                myDocument.add(sellerTitle)
                myDocument.add(buyerTitle)
                myDocument.add(date)
                myDocument.add(paragraph)
                myDocument.add(contratoInfo)
                // The terms and the answer lists start on a new page, but only when at least one
                // of them will be printed. The recycling template keeps them on the current page.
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
                // Fields are locked only after every value is set, so the saved form cannot be
                // edited in a viewer. Any field set after this line would stay editable.
                form.allFormFields.forEach { item ->
                    item.value.setReadOnly(true)
                }

                // Closing the Document also closes the PdfDocument, which lays out the pending
                // content and writes the output file.
                myDocument.close()

                if(Level.DEBUG >= Logger.minLogLevel) logger.log(Level.DEBUG, logger.tag, null, "Trade-In Report Created")

            } catch (t: Throwable) {
                // Errors are only logged, never rethrown, so the caller cannot tell a missing or
                // partial file from a good one. When the failure happens before 650, no Document
                // exists yet and nothing is closed here.
                myDocument?.close()
                if(Level.WARN >= Logger.minLogLevel) logger.log(Level.WARN, logger.tag, t, "Error Creating Trade-In Report")
            }
        }
    }
}
