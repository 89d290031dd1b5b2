/*
 * Holds one broadcast history entry for display: send time, content type, summary, target count,
 * optional content and targets.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import com.google.gson.JsonObject
import com.meldatra.openim.api.model.BatchMessageTarget

data class BroadcastHistoryUiItem(
    val historyId: String,
    val sendTimeMillis: Long,
    val contentType: Int,
    val summary: String,
    val targetCount: Int,
    val content: JsonObject?,
    val targets: List<BatchMessageTarget>?,
    val ex: String
)
