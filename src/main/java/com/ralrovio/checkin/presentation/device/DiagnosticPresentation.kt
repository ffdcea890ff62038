/*
 * Data for diagnostic documents: a batch report with device counts and tallies by model and grade,
 * and per-device labels built from either automatically read or hand-entered device info.
 */
package com.ralrovio.checkin.presentation.device

data class DiagnosticReportDevice(
    val brand: String,
    val model: String,
    val amount: Int,
)

data class DiagnosticReportGrade(
    val groupValue: String,
    val amount: Int,
)

/**
 * All totals are supplied by the caller. Nothing here ties totalAutomaticTested plus
 * totalManualTested, or totalWithIssues plus totalWithoutIssues, to totalDevices.
 */
data class DiagnosticReportPresentation(
    val id: String,
    val poNumber: String,
    val vendorName: String,
    val company: String,
    val date: String,
    val tracking: String,
    val totalDevices: Int,
    val totalAutomaticTested: Int,
    val totalManualTested: Int,
    val totalWithIssues: Int,
    val totalWithoutIssues: Int,
    val qrCode: String,
    val devices: List<DiagnosticReportDevice> = emptyList(),
    val grades: List<DiagnosticReportGrade> = emptyList(),
)

/**
 * The automatic label gets read device and battery info plus an issues list.
 */
data class DiagnosticLabelPresentation(
    val id: String,
    val poNumber: String,
    val vendorName: String,
    val date: String,
    val basicInfo: BasicInfoPresentation,
    val batteryInfo: BatteryInfo,
    val totalTests: Int,
    val notes: String,
    val qrCode: String,
    val barCode: String,
    val issues: List<String> = emptyList(),
)

/**
 * The manual label takes hand-entered info, which carries its own password and battery range, and
 * has no issues list.
 */
data class ManualDiagnosticLabelPresentation(
    val id: String,
    val poNumber: String,
    val vendorName: String,
    val date: String,
    val manualCheckInInfo: ManualCheckInInfo,
    val notes: String,
    val qrCode: String,
    val barCode: String,
)
