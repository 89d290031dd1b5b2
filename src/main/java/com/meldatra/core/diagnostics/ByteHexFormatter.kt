/*
 * Formats a byte as two lowercase hex digits; byte 10 gives 0a.
 */
package com.meldatra.core.diagnostics

internal object ByteHexFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence = "%02x".format(value)
}
