/*
 * Holds a named stock item with its SKUs, if any, and its shelf and order counts.
 */
package com.adcentral.client.model.checkin

data class InventoryItem(
    val name: String,
    val skus: List<String> = emptyList(),
    val onShelf: Int,
    val inOrders: Int,
)
