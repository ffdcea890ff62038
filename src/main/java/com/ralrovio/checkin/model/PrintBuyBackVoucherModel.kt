package com.ralrovio.checkin.model

/** The partner company that issues the trade-in voucher. */
enum class VoucherPartner {
    SMARTPHONE_CASH,
    CLEVER_MOBILE_RECYCLING,
}

data class TradeInCampaign(
    val brand: String,
    val deviceModel: String,
    val capacity: String,
    val initialOffer: Double,
    val superValue: Double,
)

/**
 * tradeInCampaign defaults to null; with no code image, transactionFilePath is blank rather than
 * null, so check it with isBlank.
 */
data class PrintBuyBackVoucherModel(
    /** File name of the voucher template under the assets folder. */
    val fileName: String,
    val partner: VoucherPartner,
    val transactionId: String,
    /** Path of the voucher code image; blank when there is none. */
    val transactionFilePath: String,
    val customerName: String,
    val date: String,
    val price: Double,
    val currencyPrefix: String,
    val storeName: String,
    val storeAddress: String,
    val tradeInCampaign: TradeInCampaign? = null,
)
