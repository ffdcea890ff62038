/*
 * The customer and contact records keep the phone code apart from the number; email is optional.
 */
package com.ralrovio.checkin.model

data class Customer(
    val name: String,
    val phoneCode: String,
    val phoneNumber: String,
    val email: String? = null,
)

data class Contact(
    val name: String,
    val phoneCode: String,
    val phoneNumber: String,
)
