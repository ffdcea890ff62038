/*
 * Totals one store's trade-ins for a date: devices, money invested and earned, and profit, with
 * tallies by model, grade and status.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.tradein.TradeinStatus

data class BuybackSummaryDeviceModel(
    val brand: String,
    val model: String,
    val amount: Int,
)

data class BuybackSummaryGrading(
    val groupValue: String,
    val amount: Int,
)

/**
 * The percentage is stored next to amount rather than derived from it, so the caller keeps the two
 * consistent.
 */
data class BuybackSummaryStatus(
    val status: TradeinStatus,
    val amount: Int,
    val percentage: Double,
)

/**
 * totalProfit is passed in, not computed here from revenue and investment.
 */
data class PrintBuybackSummaryModel(
    val store: Store,
    val date: String,
    val totalDevices: Int,
    val totalInvested: Double,
    val totalRevenue: Double,
    val totalProfit: Double,
    val deviceModels: List<BuybackSummaryDeviceModel> = emptyList(),
    val deviceGradings: List<BuybackSummaryGrading> = emptyList(),
    val tradeInsStatus: List<BuybackSummaryStatus> = emptyList(),
)
