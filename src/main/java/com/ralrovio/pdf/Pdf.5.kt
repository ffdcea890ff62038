package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.presentation.device.DiagnosticLabelPresentation
import com.ralrovio.logger.Logger
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import dev.icerock.moko.resources.StringResource
import java.io.File

object Pdf {

	private val logger = Logger(Pdf::class.simpleName.toString())

	fun createDiagnosticLabelPDF29mm(resourcesPath: String, path: String, testReport: DiagnosticLabelPresentation): Int {

		val file = File(path)
		val templatePath = "${resourcesPath.trim()}/assets/Diagnostic-Label-29mm.pdf"

		val template = File(templatePath)

		// A missing template is not an error here: nothing is written and the method falls through
		// to the existence check, so a stale file left at path would still report 1.
		if (template.exists()) {
			try {
				val templateReader = PdfReader(template)
				val pdf = PdfWriter(file)
				val pdfDoc = PdfDocument(templateReader, pdf)
				// Passing true creates an AcroForm if the template has none, but getField then
				// returns null for every name, and the first setValue throws into the outer catch.
				val form = PdfAcroForm.getAcroForm(pdfDoc, true)

				form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
				form.getField("LBL_NUMBER").setValue("P.O.")
				form.getField("LBL_DEVICE_BRAND").setValue(MR.strings.checkin_label_device_brand.localized())
				form.getField("LBL_VENDOR").setValue(AR.strings.vendor.localized())
				form.getField("LBL_CAPACITY").setValue(AR.strings.capacity.localized())
				form.getField("LBL_COLOR").setValue(MR.strings.checkins_device_color.localized())
				form.getField("LBL_PASSED_TESTS").setValue(AR.strings.passed_tests.localized())
				form.getField("LBL_IMEI").setValue("IMEI")
				form.getField("LBL_BATCH_ID").setValue("${MR.strings.diagnostic_testing_batch_id.localized()}:")

				form.getField("number").setValue(testReport.poNumber)

				// The vendor field is left at its template value when no vendor name is given.
				if (testReport.vendorName.length > 0) {
					form.getField("vendor").setValue(testReport.vendorName.uppercase())
				}

				// Falls back to the serial number when no usable IMEI is present
				val imeiOrSerial: String = if (testReport.basicInfo.imei.isNotBlank() && testReport.basicInfo.imei != "N/A") {
					testReport.basicInfo.imei.uppercase()
				} else {
					testReport.basicInfo.serialNumber.uppercase()
				}

				form.getField("device").setValue("${testReport.basicInfo.modelName.uppercase()} / ${testReport.basicInfo.brand.uppercase()}")
				// Known colour names are localized case-insensitively; any other value is printed
				// as given, in upper case.
				form.getField("color").setValue(
					when (testReport.basicInfo.color.lowercase()) {
						"silver" -> MR.strings.checkins_device_manual_color_silver.localized().uppercase()
						"blue" -> MR.strings.checkins_device_manual_color_blue.localized().uppercase()
						"gold" -> MR.strings.checkins_device_manual_color_gold.localized().uppercase()
						"black" -> MR.strings.checkins_device_manual_color_black.localized().uppercase()
						"white" -> MR.strings.checkins_device_manual_color_white.localized().uppercase()
						else -> testReport.basicInfo.color.uppercase()
					}
				)
				form.getField("batchId").setValue(testReport.id.uppercase())
				form.getField("imei").setValue(imeiOrSerial)
				form.getField("capacity").setValue(testReport.basicInfo.totalMemory.uppercase())
				// A null batteryHealth becomes the literal text "null" on the label, because
				// toString is called on the nullable result.
				form.getField("batteryHealth").setValue(testReport.batteryInfo.batteryHealth?.uppercase().toString())
				// Shows passed over total, e.g. 20 tests with 3 issues prints "17 / 20"; it goes
				// negative if issues outnumber tests.
				form.getField("passedTests").setValue("${testReport.totalTests - testReport.issues.size} / ${testReport.totalTests}")
				form.getField("cycles").setValue(testReport.batteryInfo.chargeTimes?.uppercase().toString())

				val document = Document(pdfDoc)

				// Each image is added in its own try so a bad QR or barcode payload only drops
				// that image and still produces the filled label.
				try {
					val qrCodeImageData = ImageDataFactory.create(testReport.qrCode)
					if (qrCodeImageData != null) {
						val qrCodeImage = Image(qrCodeImageData)
						qrCodeImage.setWidth(35f)
						qrCodeImage.setHeight(35f)
						// Coordinates are PDF points from the page's lower-left corner, tuned to
						// this 29mm template's layout.
						qrCodeImage.setFixedPosition(210f, 40f)
						document.add(qrCodeImage)
					}
				} catch (tr: Throwable) {
					logger.w(tr)
				}

				try {
					val barCodeImageData = ImageDataFactory.create(testReport.barCode)
					if (barCodeImageData != null) {
						val barCodeImage = Image(barCodeImageData)
						// No size is set, so the barcode is drawn at the image's intrinsic size.
						barCodeImage.setFixedPosition(12f, 59f)
						document.add(barCodeImage)
					}
				} catch (tr: Throwable) {
					logger.w(tr)
				}
				// Closing the Document also closes the PdfDocument and writer, which is what
				// flushes the filled form to disk.
				document.close()

				logger.d("Diagnostics Automatic Label Created")
			} catch (tr: Throwable) {
				logger.w(tr, "Error Creating Diagnostics Automatic Label")
			}
		}

		// The result reflects only whether the output file exists, not whether filling succeeded;
		// a failure after PdfWriter opened the file can still leave a file behind and return 1.
		return if (file.exists()) 1 else 0
	}

	/**
	 * Same flow as the 29mm label, with device, brand and capacity merged into one field and no
	 * barcode, colour or IMEI.
	 */
	fun createDiagnosticLabelPDF19mm(resourcesPath: String, path: String, testReport: DiagnosticLabelPresentation): Int {

		val file = File(path)
		val templatePath = "${resourcesPath.trim()}/assets/Diagnostic-Label-19mm.pdf"

		val template = File(templatePath)

		if (template.exists()) {
			try {
				val templateReader = PdfReader(template)
				val pdf = PdfWriter(file)
				val pdfDoc = PdfDocument(templateReader, pdf)
				val form = PdfAcroForm.getAcroForm(pdfDoc, true)

				form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())
				form.getField("LBL_NUMBER").setValue("P.O.")
				form.getField("LBL_DEVICE_BRAND").setValue(AR.strings.device.localized())
				form.getField("LBL_VENDOR").setValue(AR.strings.vendor.localized())
				form.getField("LBL_PASSED_TESTS").setValue(AR.strings.passed_tests.localized())
				form.getField("LBL_BATCH_ID").setValue("${MR.strings.diagnostic_testing_batch_id.localized()}:")

				form.getField("number").setValue(testReport.poNumber)

				if (testReport.vendorName.isNotEmpty()) {
					form.getField("vendor").setValue(testReport.vendorName.uppercase())
				}

				form.getField("device").setValue(
					"${testReport.basicInfo.modelName.uppercase()} / ${
						testReport.basicInfo.brand.uppercase()
					} / ${testReport.basicInfo.totalMemory.uppercase()}"
				)

				form.getField("batchId").setValue(testReport.id.uppercase())
				form.getField("batteryHealth").setValue(testReport.batteryInfo.batteryHealth?.uppercase().toString())

				// Unlike the 29mm label, no spaces surround the slash, e.g. "17/20", to fit the
				// narrower template.
				form.getField("passedTests").setValue(
					"${testReport.totalTests - testReport.issues.size}" + "/" + "${testReport.totalTests}"
				)

				form.getField("cycles").setValue(testReport.batteryInfo.chargeTimes?.uppercase().toString())

				val document = Document(pdfDoc)

				try {
					val qrCodeImageData = ImageDataFactory.create(testReport.qrCode)
					if (qrCodeImageData != null) {
						val qrCodeImage = Image(qrCodeImageData)
						qrCodeImage.setWidth(35f)
						qrCodeImage.setHeight(35f)
						// Coordinates are PDF points from the lower-left corner of the 19mm
						// template.
						qrCodeImage.setFixedPosition(132f, 1.6f)
						document.add(qrCodeImage)
					}
				} catch (tr: Throwable) {
					logger.w(tr)
				}
				document.close()

				logger.d("Diagnostics Automatic Label Created")
			} catch (tr: Throwable) {
				logger.w(tr, "Error Creating Diagnostics Automatic Label")
			}
		}

		// As with the 29mm label, 1 means only that a file exists at path.
		return if (file.exists()) 1 else 0
	}
}
