package com.meldatra.ui.base

/**
 * An error carried as an exception, with its code, message and source.
 */
data class AppException(
    val code: Int,
    val errMsg: String,
    val source: ErrSource = ErrSource.UNKNOWN,
) : Exception(errMsg) {
    val errCode: Int get() = code
}
