package com.meldatra.openim.bridge

/**
 * Unified exception for OpenIM SDK callback errors, carrying the
 * error code, message and detail reported by the SDK.
 */
class OpenIMException(
    val errCode: Int,
    val errMsg: String,
    val errDlt: String = "",
) : Exception("OpenIM error $errCode: $errMsg")
