/*
 * An inventory report for one store and date, labelled by category, device type, brand and model,
 * with its items grouped into named sections.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.client.model.checkin.InventoryItem
import com.ralrovio.checkin.model.Store

data class InventorySection(
    val name: String,
    val items: List<InventoryItem> = emptyList(),
)

data class InventoryReportPresentation(
    val store: Store,
    val date: String,
    val category: String,
    val deviceType: String,
    val brand: String,
    val deviceModel: String,
    val sections: List<InventorySection> = emptyList(),
)
