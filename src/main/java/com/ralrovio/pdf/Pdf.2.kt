package com.ralrovio.pdf

import com.adcentral.localization.MR
import com.ralrovio.checkin.presentation.device.InventoryReportPresentation
import com.ralrovio.checkin.presentation.device.InventorySection
import com.ralrovio.checkin.server.model.inventory.InventoryCategory
import com.ralrovio.checkin.server.model.inventory.InventoryCategoryPart
import com.ralrovio.logger.Logger
import com.itextpdf.forms.PdfAcroForm
import com.itextpdf.kernel.events.Event
import com.itextpdf.kernel.events.IEventHandler
import com.itextpdf.kernel.events.PdfDocumentEvent
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph
import java.io.File
import java.util.Locale

object Pdf {

    /**
     * Pages inserted after the first get narrower margins (top 20 instead of 115, right 23 instead
     * of 13), because only the first page carries the template header area.
     */
    private class NewPageEventHandler : IEventHandler {
        override fun handleEvent(currentEvent: Event) {
            documentForEvent?.apply {
                topMargin = 20f
                bottomMargin = 50f
                leftMargin = 13f
                rightMargin = 23f
            }
        }
    }

    private val logger = Logger(Pdf::class.simpleName!!)
    /**
     * This is shared mutable state on a singleton object, so two reports built at the same time
     * would overwrite each other's Document.
     */
    private var documentForEvent: Document? = null
    private var paragraph: Paragraph? = null

    fun createInventoryReportPDF(resourcesPath: String, path: String, inventoryReport: InventoryReportPresentation): Int {
        val pdfFile = File(path)
        val resources = resourcesPath.trim()
        val baseTemplateUnix =
            File("$resources/assets/Inventory-Base-Template.pdf")
        if (baseTemplateUnix.exists()) {
            try {
                val readerBase = PdfReader(baseTemplateUnix)
                val writerBase =
                    PdfWriter(pdfFile)
                val pdfBase = PdfDocument(readerBase, writerBase)
                // Passing true creates the AcroForm when the template lacks one, but each getField
                // lookup below still returns null for a field name missing from the template.
                val form = PdfAcroForm.getAcroForm(pdfBase, true)
                val document: Document =
                    Document(pdfBase, pdfBase.getDefaultPageSize(), false)

                pdfBase.addEventHandler(
                    PdfDocumentEvent.INSERT_PAGE,
                    NewPageEventHandler()
                )
                // These margins set the first page; the top margin of 115 keeps body content below
                // the form fields filled in from the template.
                document.topMargin = 115f
                document.bottomMargin = 50f
                document.leftMargin = 13f
                document.rightMargin = 13f


                // The event handler has no reference of its own and reaches the layout Document
                // only through this shared field, so it must be set before any content triggers a
                // page insert.
                documentForEvent = document // Necessary for event handler
                // Only the first character is title-cased, using the default locale; the rest of
                // the localized text is kept as it is.
                form.getField("LBL_INVENTORY_REPORT").setValue("${MR.strings.inventory_pdf_inventory_report.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })


                form.getField("LBL_POWERED_BY").setValue(MR.strings.checkin_label_powered_by_adcentral.localized())

                form.getField("LBL_DEVICE_INFO").setValue("${MR.strings.checkins_device_info.localized()}".uppercase())

                form.getField("LBL_CATEGORY").setValue("${MR.strings.inventory_pdf_category.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })

                form.getField("LBL_DEVICE_TYPE").setValue("${MR.strings.checkins_device_manual_device_type.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })

                form.getField("LBL_BRAND").setValue("${MR.strings.checkins_device_manual_brand.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })

                form.getField("LBL_DEVICE_MODEL").setValue("${MR.strings.checkins_device_manual_device_model.localized()}".replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                })

                form.getField("STORE").setValue(inventoryReport.store.name)
                form.getField("PHONE").setValue(inventoryReport.store.phoneNumber)
                // The address is built even when address2 is empty, so "Suite" is always printed,
                // followed by whatever address2 holds.
                form.getField("ADDRESS")
                    .setValue("${inventoryReport.store.address}, Suite ${inventoryReport.store.address2}, ${inventoryReport.store.cityName}, ${inventoryReport.store.stateName}, ${inventoryReport.store.postalCode}")

                //PDF also requires translation
                form.getField("CATEGORY").setValue(
                    when (inventoryReport.category.uppercase()) {
                        InventoryCategory.Parts.toString().uppercase() -> "${
                            MR.strings.inventory_category_parts.localized()
                        }".uppercase()
                        InventoryCategory.Accessories.toString().uppercase() -> "${
                            MR.strings.inventory_category_accessories.localized()
                        }".uppercase()
                        InventoryCategory.Services.toString().uppercase() -> "${
                            MR.strings.inventory_category_services.localized()
                        }".uppercase()
                        else -> "${inventoryReport.category}".uppercase()
                    }
                )
                form.getField("DEVICE").setValue(
                    when(inventoryReport.deviceType.uppercase()){
                        "MULTIPLE DEVICES" -> "${MR.strings.inventory_pdf_multiple_devices.localized()}".uppercase()
                        "NONE" -> "${MR.strings.checkins_device_manual_none.localized()}".uppercase()
                        else -> "${inventoryReport.deviceType}".uppercase()
                    }
                )
                form.getField("BRAND").setValue(
                    when(inventoryReport.brand.uppercase()){
                        "MULTIPLE BRANDS" -> "${MR.strings.inventory_pdf_multiple_brands.localized()}".uppercase()
                        "NONE" -> "${MR.strings.checkins_device_manual_none.localized()}".uppercase()
                        else -> "${inventoryReport.brand}".uppercase()
                    }
                )
                form.getField("MODEL").setValue(
                    when(inventoryReport.deviceModel.uppercase()){
                        "MULTIPLE MODELS" -> "${MR.strings.inventory_pdf_multiple_models.localized()}".uppercase()
                        "NONE" -> "${MR.strings.checkins_device_manual_none.localized()}".uppercase()
                        else -> "${inventoryReport.deviceModel}".uppercase()
                    }
                )

                val headerSections: List<InventorySection> = inventoryReport.sections
                for (section in headerSections) {
                    // Section names are compared exactly as stored, with case kept; a name that is
                    // not recognized falls through and is shown as it is.
                    val title = (when (section.name) {
                        InventoryCategoryPart.ALL_PARTS.dbValue -> "${
                            MR.strings.inventory_category_parts_all.localized()
                        }"
                        InventoryCategoryPart.BACK_GLASSES.dbValue -> "${
                            MR.strings.inventory_category_parts_back_glasses.localized()
                        }"
                        InventoryCategoryPart.BATTERIES.dbValue -> "${
                            MR.strings.inventory_category_parts_batteries.localized()
                        }"
                        InventoryCategoryPart.CAMERAS.dbValue -> "${
                            MR.strings.inventory_category_parts_cameras.localized()
                        }"
                        InventoryCategoryPart.CHARGING_PORTS.dbValue -> "${
                            MR.strings.inventory_category_parts_charging_ports.localized()
                        }"
                        InventoryCategoryPart.SCREENS.dbValue -> "${
                            MR.strings.inventory_category_parts_screens.localized()
                        }"
                        InventoryCategoryPart.SMALL_PARTS.dbValue -> "${
                            MR.strings.inventory_category_parts_small_parts.localized()
                        }"
                        else -> section.name
                    }).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(
                            Locale.getDefault()
                        ) else it.toString()
                    }

                    createSectionForInventory(
                        document = document,
                        title = title,
                        items = section.items,
                    )

                }

                // The page count is read once before the footer loop, so footer pages added inside
                // the loop are not themselves footed, while each footer still receives the live
                // page count as the total.
                val n: Int = document.pdfDocument.numberOfPages
                for (i in 1..n) {
                    // Footers go through documentForEvent, which is the same Document assigned
                    // above; if it were null, no footers would be added and no error would be
                    // raised.
                    documentForEvent?.add(
                        createPageFooter(i, document.pdfDocument.numberOfPages, inventoryReport.date.uppercase())
                    )
                }

                document.flush()
                document.close()

                logger.d { "Inventory Report Created" }
            } catch (ex: Throwable) {
                logger.w(ex) { "Error Creating Inventory Report" }
            }
        }
        // This returns 1 whenever the output file exists, even if an error happened after the
        // writer created it, and 0 when the template is missing.
        return if (pdfFile.exists()) 1 else 0
    }

}
