package com.ralrovio.checkin.model.tradeins

import com.adcentral.client.model.tradein.TradeinStatus
import com.adcentral.localization.MR

/** The status's display text from the string bundle, in the default locale. */
fun TradeinStatus.translate(): String = when (this) {
    // An exhaustive when, so a new status fails to compile until it has a string here.
    TradeinStatus.PENDING -> MR.strings.tradeins_status_pending
    TradeinStatus.IN_PROGRESS -> MR.strings.tradeins_status_in_progress
    TradeinStatus.COMPLETED -> MR.strings.tradeins_status_completed
    TradeinStatus.CANCELLED -> MR.strings.tradeins_status_cancelled
}.localized()
