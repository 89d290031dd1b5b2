/*
 * Models QR resolution states: pending, cancelled, or an error with code, message and source.
 */
package com.meldatra.ui.qrcode

import com.meldatra.ui.base.ErrSource

sealed class QrResolveResult {
    object ResolvePending : QrResolveResult()

    object ResolveCancelled : QrResolveResult()

    data class ResolveError(val errCode: Int, val errMsg: String, val source: ErrSource) : QrResolveResult()
}
