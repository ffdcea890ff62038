package com.ralrovio.qrCodes

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.client.j2se.MatrixToImageWriter
import java.nio.file.Paths

/**
 * Writes the PNG images that the labels and reports draw: a QR code (drawn at 35 pt) and a
 * Code 128 barcode (drawn at about 150 x 25 pt).
 */
object QrCodes {

    /**
     * 140 px drawn at 35 pt gives four pixels per point.
     */
    fun createLabelQR(path: String, text: String) = write(path, text, BarcodeFormat.QR_CODE, 140, 140)

    fun createBarcode(path: String, text: String) = write(path, text, BarcodeFormat.CODE_128, 150, 25)

    private fun write(path: String, text: String, format: BarcodeFormat, width: Int, height: Int) {
        // Uses a one-module margin; encode throws WriterException for text the format can't hold.
        val matrix = MultiFormatWriter().encode(text, format, width, height, mapOf(EncodeHintType.MARGIN to 1))
        MatrixToImageWriter.writeToPath(matrix, "PNG", Paths.get(path))
    }
}
