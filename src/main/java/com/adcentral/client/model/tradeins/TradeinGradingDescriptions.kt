/*
 * Gives each trade-in grade its printed label, choosing between two label sets by grading mode.
 */
package com.adcentral.client.model.tradeins

import com.adcentral.client.model.tradein.TradeinGradingModes
import com.adcentral.client.model.tradein.TradeinGradingTypes

/** The grade's printed description in [mode]: eco mode has its own names for the grades. */
fun TradeinGradingTypes.getDescription(mode: TradeinGradingModes): String = when (mode) {
    TradeinGradingModes.STANDARD_MODE -> when (this) {
        TradeinGradingTypes.EXCELLENT -> "Excellent"
        TradeinGradingTypes.GOOD -> "Good"
        TradeinGradingTypes.FAIR -> "Fair"
        TradeinGradingTypes.DAMAGED -> "Damaged"
    }
    // Eco mode renames every grade, so GOOD prints "Very Good" here but "Good" in standard mode.
    // Both inner whens are used as values and must stay exhaustive, so a new grade or mode does
    // not compile until it gets a branch here.
    TradeinGradingModes.ECO_MODE -> when (this) {
        TradeinGradingTypes.EXCELLENT -> "Like New"
        TradeinGradingTypes.GOOD -> "Very Good"
        TradeinGradingTypes.FAIR -> "Used"
        TradeinGradingTypes.DAMAGED -> "Damages"
    }
}
