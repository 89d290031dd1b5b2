package com.meldatra.ui.utils.extension

import androidx.annotation.StringRes
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorMessageResolver

/**
 * The text for an SDK error code, from the same table as [ErrorMessageResolver], with its
 * fallback text when the code has no entry.
 */
@StringRes
fun Int.errorMessageRes(): Int = with(ErrorMessageResolver()) {
    mapCodeToResId(this@errorMessageRes, ErrSource.OPENIM_SDK) ?: fallbackResId(this@errorMessageRes, ErrSource.OPENIM_SDK)
}

@StringRes
@JvmName("errorMessageResOf")
fun errorMessageRes(errCode: Int): Int = errCode.errorMessageRes()

@StringRes
fun Int.toStringRes(): Int = errorMessageRes()
