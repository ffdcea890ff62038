/*
 * Data for the report and the label of a device test, each in an automatic and a manual variant.
 * Reports carry the store, pricing and repair rows; labels carry a short repair list, the contact
 * and the password or battery details.
 */
package com.ralrovio.checkin.presentation.device

import com.ralrovio.checkin.model.Contact
import com.ralrovio.checkin.model.Customer
import com.ralrovio.checkin.model.Store

/**
 * Repair rows arrive as parallel string lists: index i of repairs, repairsUnitPrice,
 * repairsQuantity, repairsTax and repairsSubTotal forms one row, so the lists must match in length
 * and order. Their values are already formatted ("10.00", "Yes" or "-", "$20.00"). subTotal, tax
 * and total are Doubles and print unrounded, so 25.0 shows as "$25.0".
 */
data class AutomaticTestReportPresentation(
    val id: String,
    val date: String,
    val store: Store,
    val customer: Customer,
    val contact: Contact,
    val basicInfo: BasicInfoPresentation,
    val deviceUntested: Boolean,
    val untested: String,
    val batteryHealth: String,
    val assetLocation: String,
    val accessories: String,
    val comments: String,
    val subTotal: Double,
    val taxPercent: Double,
    val tax: Double,
    val total: Double,
    val repairs: List<String> = emptyList(),
    val repairsUnitPrice: List<String> = emptyList(),
    val repairsQuantity: List<String> = emptyList(),
    val repairsTax: List<String> = emptyList(),
    val repairsSubTotal: List<String> = emptyList(),
    val qrCode: String,
    val barCode: String,
)

/**
 * The repairs are shortened on the label. Hyphens are removed, long entries are cut and only a
 * limited number of rows is shown, as the label tests check.
 */
data class AutomaticTestLabelPresentation(
    val id: String,
    val date: String,
    val customer: Customer,
    val contact: Contact,
    val basicInfo: BasicInfoPresentation,
    val password: String,
    val batteryHealth: String,
    val assetLocation: String,
    val repairs: List<String> = emptyList(),
    val issues: List<String> = emptyList(),
    val qrCode: String,
    val barCode: String,
)

/**
 * Nearly every field is nullable or has a default, so the object can be built from the required
 * text fields alone. repairs is a nullable list, while the other row lists default to empty.
 */
data class ManualTestReportPresentation(
    val id: String? = null,
    val date: String? = null,
    val store: Store? = null,
    val customer: Customer? = null,
    val manualCheckInInfo: ManualCheckInInfo? = null,
    val deviceUntested: Boolean? = null,
    val untested: String,
    val assetLocation: String,
    val accessories: String,
    val comments: String,
    val subTotal: Double? = null,
    val taxPercent: Double,
    val tax: Double? = null,
    val total: Double? = null,
    val repairs: List<String>? = null,
    val repairsUnitPrice: List<String> = emptyList(),
    val repairsQuantity: List<String> = emptyList(),
    val repairsTax: List<String> = emptyList(),
    val repairsSubTotal: List<String> = emptyList(),
    val qrCode: String,
    val barCode: String,
)

/**
 * This class has no password field; the tests expect the manual label's PASSWORD to come from
 * manualCheckInInfo.devicePassword ("4321").
 */
data class ManualTestLabelPresentation(
    val id: String,
    val date: String,
    val customer: Customer,
    val contact: Contact,
    val manualCheckInInfo: ManualCheckInInfo,
    val batteryHealth: String,
    val assetLocation: String,
    val repairs: List<String> = emptyList(),
    val qrCode: String,
    val barCode: String,
)
