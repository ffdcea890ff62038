package com.ralrovio.checkin.base.util

/**
 * Folders that the program using the library sets: [path] holds `assets/` (the templates), [temp]
 * is a writable folder for reports, labels and the QR code and barcode images.
 */
object Resources {
    /**
     * Empty until set; templates are looked up under it, so set it before writing any document.
     */
    var path: String = ""
    /**
     * Defaults to the JVM's temporary folder.
     */
    var temp: String = System.getProperty("java.io.tmpdir")
}

// Puts "+<code> " in front of the number when insert is true and the code is not blank.
fun formatPhoneNumber(phoneCode: String, phoneNumber: String, insert: Boolean): String =
    if (insert && phoneCode.isNotBlank()) "+$phoneCode $phoneNumber" else phoneNumber
