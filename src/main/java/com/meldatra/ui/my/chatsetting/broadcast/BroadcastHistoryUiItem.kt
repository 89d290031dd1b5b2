package com.meldatra.ui.my.chatsetting.broadcast

import com.google.gson.JsonObject

/**
 * Content and targets may be null; other fields are always present.
 */
data class BroadcastHistoryUiItem(
    val historyID: String,
    val sendTimeMillis: Long,
    val contentType: Int,
    val summary: String,
    val targetCount: Int,
    val content: JsonObject?,
    val targets: List<Recipient>?,
    val ex: String
)
