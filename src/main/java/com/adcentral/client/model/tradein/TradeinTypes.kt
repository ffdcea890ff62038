package com.adcentral.client.model.tradein

/**
 * With OTHER, the trade-in's otherPaymentType field carries the free text.
 */
enum class TradeinPaymentsTransactionTypes {
    BANK_WIRE,
    CASH,
    OTHER,
}

/** How a trade-in is graded: the standard grading, or the eco grading used by the eco partners. */
enum class TradeinGradingModes {
    STANDARD_MODE,
    ECO_MODE,
}

/**
 * The printed names depend on the grading mode; see getDescription.
 */
enum class TradeinGradingTypes {
    EXCELLENT,
    GOOD,
    FAIR,
    DAMAGED,
}

enum class TradeinStatus {
    PENDING,
    IN_PROGRESS,
    COMPLETED,
    CANCELLED,
}
