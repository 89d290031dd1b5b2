/*
 * One conversation that can receive batch messages, and whether it is selected.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

data class BatchMessageTarget(
    val conversationID: String,
    val userID: String,
    val groupID: String,
    val name: String,
    val isGroup: Boolean,
    val selected: Boolean = false
)
