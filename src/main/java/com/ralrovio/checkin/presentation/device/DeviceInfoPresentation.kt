package com.ralrovio.checkin.presentation.device

/** Device info read by the automatic test and diagnostic presentations. */
data class BasicInfoPresentation(
    val imei: String,
    val serialNumber: String,
    val modelName: String,
    val brand: String,
    val color: String,
    val totalMemory: String,
)

/**
 * Both values are text and may be null, so an empty BatteryInfo() is valid.
 */
data class BatteryInfo(
    val batteryHealth: String? = null,
    val chargeTimes: String? = null,
)

/** Device info entered by hand on a manual check-in or diagnostic. */
data class ManualCheckInInfo(
    val deviceImei: String? = null,
    val deviceSerialNumber: String? = null,
    val deviceModel: String? = null,
    val deviceManufacturer: String? = null,
    val deviceColor: String? = null,
    val devicePassword: String,
    val deviceBatteryRange: String? = null,
)
