/*
 * Turns amounts and kotlinx instants into text with fixed US patterns. Dates use the system's
 * default time zone, so an instant near midnight can print as a different day on another machine.
 */
package com.ralrovio.checkin.base

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.datetime.Instant
import kotlinx.datetime.toJavaInstant

/**
 * Locale.US keeps a dot as the decimal separator: 1.6 gives "1.60".
 */
fun Double.format2Decimals(): String = String.format(Locale.US, "%.2f", this)

// For example, March 5 2024 gives "March 5, 2024".
fun Instant.formatLong(): String =
    toJavaInstant().atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))

// For example, March 5 2024 gives "03/05/2024".
fun Instant.formatShortV2(): String =
    toJavaInstant().atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US))
