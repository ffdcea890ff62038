package com.ralrovio.checkin.model

/**
 * A "€" prefix prints as a trailing " EUR" on check-in reports, as in "40.00 EUR"; others lead, as
 * in "$25.00".
 */
data class Country(
    val name: String,
    val code: String,
    val phoneCode: String,
    val currencyPrefix: String,
)

data class Store(
    val name: String,
    val email: String,
    val phoneNumber: String,
    val address: String,
    val address2: String,
    val cityName: String,
    val stateName: String,
    val postalCode: String,
    val language: String,
    val country: Country? = null,
)

/** The store whose data fills the placeholders of the trade-in terms. */
data class StorePrint(val store: Store)
