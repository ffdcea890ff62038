package com.ralrovio.checkin.model

/**
 * Only memory and modelNumber are required; the rest may be null.
 */
data class DeviceBasicInfo(
    val imei: String? = null,
    val serialNumber: String? = null,
    val modelName: String? = null,
    val brand: String? = null,
    val color: String? = null,
    val memory: String,
    val modelNumber: String,
    /** Operating system of the device, such as "Android" or "iOS". */
    val os: String? = null,
)
