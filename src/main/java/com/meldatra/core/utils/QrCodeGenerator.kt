package com.meldatra.core.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Draws QR codes (black on white) for profile and group cards.
 */
object QrCodeGenerator {

    private const val DEFAULT_SIZE_PX = 512

    /** The QR code of [content], [sizePx] square; throws [WriterException] when it cannot be encoded. */
    @JvmStatic
    @Throws(WriterException::class)
    fun generate(content: String, sizePx: Int = DEFAULT_SIZE_PX): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1,
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    /** Same as [generate], for the group QR card. */
    @JvmStatic
    @Throws(WriterException::class)
    fun generateQrBitmap(content: String): Bitmap = generate(content)
}
