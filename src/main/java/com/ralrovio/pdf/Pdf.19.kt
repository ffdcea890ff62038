package com.ralrovio.pdf

import com.adcentral.client.model.tradein.TradeinGradingModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradeins.getDescription
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.formatLong
import com.ralrovio.checkin.base.formatShortV2
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.PrintBuybackModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.logger.Logger
import com.ralrovio.qrCodes.QrCodes
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Text
import com.itextpdf.layout.properties.TextAlignment
import dev.icerock.moko.resources.StringResource
import java.io.File

object Pdf {
  private val logger = Logger("Pdf")

  fun createBuybackLabel59mm(buybackInfo: PrintBuybackModel, printer: Printer) {
    val output = "${Resources.temp}/Trade-In-Label-${buybackInfo.id}.pdf"
    val pdfFile = File(output)
    // True only when the IMEI is non-blank and not "N/A". It picks the "IMEI" or "SN" caption, so
    // it must stay in step with the fallback in testInfo.
    val hasImei = buybackInfo.basicInfo.imei?.takeIf { it.isNotBlank() && buybackInfo.basicInfo.imei != "N/A" } != null
    // This is the IMEI in upper case, or else the upper-cased serial number. It can still be null
    // when neither is set, which is why the barcode falls back to "-".
    val testInfo =
      buybackInfo.basicInfo.imei?.takeIf { it.isNotBlank() && buybackInfo.basicInfo.imei != "N/A" }?.let {
        buybackInfo.basicInfo.imei?.uppercase()
      } ?: buybackInfo.basicInfo.serialNumber?.uppercase()
    val inputPdf = "${Resources.path.trim()}/assets/Trade-In-Label-59mm.pdf"
    val file = File(inputPdf)
    val qrCodePath = "${Resources.temp}/trade-in-label-qr.png"
    val barcodePath = "${Resources.temp}/trade-in-barcode.png"
    // Both images are written before the template is checked, so they are produced even when no
    // label is made.
    QrCodes.createLabelQR(qrCodePath, buybackInfo.id)
    QrCodes.createBarcode(barcodePath, testInfo ?: "-")
    // Without the template asset no label is written and nothing is logged.
    if (file.exists()) {
      var docWriter: Document? = null
      try {
        val reader = PdfReader(file)

        val writer = PdfWriter(pdfFile)
        val pdfDoc = PdfDocument(reader, writer)
        // Passing true creates the AcroForm if the template has none, but getField still needs the
        // named fields to exist.
        val form = PdfAcroForm.getAcroForm(pdfDoc, true)
        form.getField("LBL_IMEI").setValue(
          "${if (hasImei) "IMEI" else "SN"}:")
        form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
        form.getField("LBL_BUYBACK_ID").setValue("Trade-In: #BB-" + buybackInfo.id.uppercase())
        form.getField("LBL_DEVICE").setValue(
          MR.strings.checkins_table_column_device.localized().replaceFirstChar { it.uppercase() })
        form.getField("LBL_BRAND").setValue(
          MR.strings.checkins_device_manual_brand.localized().replaceFirstChar { it.uppercase() })
        form.getField("LBL_COLOR").setValue(
          MR.strings.checkins_device_color.localized().replaceFirstChar { it.uppercase() })
        // This reformats the localized memory caption word by word. A two-letter word is split and
        // re-cased, so "di" becomes "d I". A word containing MEMORIA or RAM is replaced with
        // spaced capitals, and any other word is kept as is.
        form.getField("LBL_TOTAL_MEMORY").setValue(
          MR.strings.diagnostic_testing_info_memory.localized().trim().split("\\s+".toRegex())
            .joinToString(" ") { string ->
              if (string.length == 2)
                string[0].lowercase() + " " + string[1].uppercase()
              else when {
                string.uppercase().contains("MEMORIA") -> "M E M O R Y"
                string.uppercase().contains("RAM") -> "R A M"
                else -> string
              }
            })
        form.getField("LBL_TEST_INFO").setValue(
          "${MR.strings.buyback_label_test_info.localized()}:")

        form.getField("imei").setValue(testInfo)
        form.getField("device").setValue(buybackInfo.basicInfo.modelName?.uppercase())
        form.getField("brand").setValue(buybackInfo.basicInfo.brand?.uppercase())
        form.getField("color").setValue(when (buybackInfo.basicInfo.color) {
          "Silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
          "Blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
          "Gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
          "Black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
          "White" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
          else -> (buybackInfo.basicInfo.color?.uppercase() ?: "-")
        })
        form.getField("totalMemory").setValue("${buybackInfo.basicInfo.memory} GB")

        // The fonts are taken from template fields so the free-text block matches the form's
        // typefaces.
        val boldFont = form.getField("LBL_POWERED_BY").font
        val regularFont = form.getField("LBL_BUYBACK_ID").font

        val paragraph = Paragraph()
          .setFontSize(7f)
          .setTextAlignment(TextAlignment.LEFT)
          .setFontColor(DeviceRgb(0, 0, 0))
          .setFixedPosition(100f, 15f, 161f)

        // Add test info content
        paragraph.add(Text("•  ${MR.strings.diagnostic_testing_info_imei_status.localized()}: ").setFont(boldFont))
        paragraph.add(Text(buybackInfo.imeiStatus).setFont(regularFont))
        paragraph.add(Text("\n"))

        paragraph.add(Text("•  ${AR.strings.financed_status.localized()}: ").setFont(boldFont))
        paragraph.add(Text(
          if (buybackInfo.isFinanced == true) AR.strings.financed.localized().uppercase()
          else AR.strings.not_financed.localized().uppercase()
        ).setFont(regularFont))
        paragraph.add(Text("\n"))

        paragraph.add(Text("•  ${MR.strings.carrier_lock_status.localized()}: ").setFont(boldFont))
        paragraph.add(Text(buybackInfo.carrierStatus).setFont(regularFont))
        paragraph.add(Text("\n"))

        paragraph.add(Text("•  ${MR.strings.diagnostic_testing_imei_grading.localized()}: ").setFont(boldFont))
        val grade =
          if (buybackInfo.gradingMode == TradeinGradingModes.ECO_MODE) {
            when (buybackInfo.grading) {
              // In ECO mode a damaged grade prints this fixed word instead of the grading
              // description.
              TradeinGradingTypes.DAMAGED -> "DANNI"
              else -> buybackInfo.grading?.getDescription(buybackInfo.gradingMode) ?: ""
            }
          } else {
            buybackInfo.grading?.getDescription(buybackInfo.gradingMode) ?: ""
          }
        paragraph.add(Text(MR.strings.grade_arg.localized(args = arrayOf(grade))).setFont(regularFont))
        paragraph.add(Text("\n"))

        paragraph.add(Text("•  ${MR.strings.buyback_label_tested_on.localized()}: ").setFont(boldFont))
        paragraph.add(
          Text(
            buybackInfo.tradeinDate?.formatLong()
          ).setFont(regularFont)
        )
        // The line break is added inside the check, so a missing guaranteed-price date leaves no
        // empty trailing line.
        if (buybackInfo.guaranteedPriceUntil != null) {
          paragraph.add(Text("\n"))
          paragraph.add(Text("•  ${MR.strings.ship_before.localized()}: ").setFont(boldFont))
          paragraph.add(
            Text(
              buybackInfo.guaranteedPriceUntil?.formatShortV2()
            ).setFont(regularFont)
          )
        }

        // The Document is created only after every form field is set. It wraps the same
        // PdfDocument, so closing it writes and closes the output file.
        docWriter = Document(pdfDoc)

        docWriter.add(paragraph)
        // Each image has its own try, so a missing or unreadable QR code or barcode is only logged
        // and the label is still written without it.
        try {
          ImageDataFactory.create(qrCodePath)?.let {
            val qrImage = Image(it)
            qrImage.setWidth(35f)
            qrImage.setHeight(35f)
            // A 35 by 35 point square placed at x 224, y 128.
            qrImage.setFixedPosition(224f, 128f)
            docWriter.add(qrImage)
          }
        } catch (e: Throwable) {
          logger.w(e) { null }
        }
        try {
          ImageDataFactory.create(barcodePath)?.let {
            val image = Image(it)
            // No size is set, so the barcode keeps the image's natural size at this position.
            image.setFixedPosition(13f, 140F)
            docWriter.add(image)
          }
        } catch (e: Throwable) {
          logger.w(e) { null }
        }
        docWriter.close()

        logger.d { "Trade-In Label Created" }
      } catch (ex: Throwable) {
        // Closing here releases the reader and writer after a failure. The output file may then be
        // partial.
        docWriter?.close()
        logger.w(ex) { "Error Creating Trade-In Label" }
      }
    }
  }

}
