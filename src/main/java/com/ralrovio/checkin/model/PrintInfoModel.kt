/*
 * Describes a check-in document: the store, device, customer, contact, repairs with their pricing,
 * and printer options.
 */
package com.ralrovio.checkin.model

data class Printer(
    val includePassword: Boolean? = null,
)

/**
 * The tests show that a row's total is unitPrice × quantity and that tax applies only where
 * includeTax is true. For example, 10.0 × 2 taxed plus 5.0 × 1 untaxed at 8% gives 25.00 with 1.60
 * tax.
 */
data class CheckInRepair(
    val description: String,
    val unitPrice: Double,
    val quantity: Int,
    val includeTax: Boolean,
)

/**
 * isAndroid is false when basicInfo or os is null, because equals on a null receiver matches only
 * null.
 */
data class PrintInfoModel(
    val id: String,
    val date: String,
    val store: Store,
    val basicInfo: DeviceBasicInfo? = null,
    val customer: Customer? = null,
    val contact: Contact? = null,
    val password: String,
    val batteryHealth: String,
    val assetLocation: String,
    val untested: String,
    val accessories: String,
    val comments: String,
    val taxPercent: Double,
    val repairs: List<CheckInRepair> = emptyList(),
    val issues: List<String> = emptyList(),
) {
    /** Whether the checked-in device runs Android, as its device info's operating system says. */
    fun isAndroid(): Boolean = basicInfo?.os.equals("android", ignoreCase = true)
}
