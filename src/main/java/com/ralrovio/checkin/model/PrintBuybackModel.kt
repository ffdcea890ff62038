/*
 * Carries what a trade-in bill of sale and its label print: store, customer, device, status
 * checks, grading, price, payment, signatures and terms.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.tradein.TradeinGradingModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import kotlinx.datetime.Instant

/**
 * The date field is already text, while tradeinDate and guaranteedPriceUntil are instants.
 * gradingMode is required even when grading is null. termsHtml may hold placeholders such as
 * {STORE_NAME}, {PRICE} and {DATE}, as in the example.
 */
data class PrintBuybackModel(
    val id: String,
    val date: String,
    /** File name of the bill-of-sale template under the assets folder. */
    val template: String,
    val store: Store,
    val customer: Customer,
    val basicInfo: DeviceBasicInfo,
    val imeiLabel: String,
    val imeiStatus: String,
    val carrierStatus: String,
    val isFinanced: Boolean? = null,
    val grading: TradeinGradingTypes? = null,
    val gradingMode: TradeinGradingModes,
    val purchasePrice: Double,
    val paymentType: TradeinPaymentsTransactionTypes? = null,
    val otherPaymentType: String? = null,
    val useAdcentralServices: Boolean,
    val vendorAddress: String? = null,
    val fiscalCode: String? = null,
    val signature: String,
    val signatureHtml: String? = null,
    val signatureFilePath: String? = null,
    val termsHtml: String? = null,
    val termsSignatureFilePath: String? = null,
    val checkedInputs: List<String> = emptyList(),
    val uncheckedInputs: List<String> = emptyList(),
    val tradeinDate: Instant? = null,
    val guaranteedPriceUntil: Instant? = null,
)
