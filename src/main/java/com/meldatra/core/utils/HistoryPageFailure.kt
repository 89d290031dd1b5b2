/*
 * Value holder pairing conversation and cursor state with an error code, message and returned
 * count.
 */
package com.meldatra.core.utils

data class HistoryPageFailure(
    val conversationID: String,
    val hasCursor: Boolean,
    val cursorSeq: Long,
    val fromCallback: Boolean,
    val errCode: Int,
    val errMsg: String?,
    val returnedCount: Int,
)
