/*
 * Read receipt events for one conversation, as C2CReceipt or GroupReceipt, each listing message
 * IDs.
 */
package com.meldatra.core.repository.contract

sealed class ReadReceiptEvent {
    /**
     * readTime defaults to 0; GroupReceipt has no time field.
     */
    data class C2CReceipt(
        val conversationID: String,
        val msgIDs: List<String>,
        val readTime: Long = 0
    ) : ReadReceiptEvent()

    data class GroupReceipt(
        val conversationID: String,
        val msgIDs: List<String>
    ) : ReadReceiptEvent()
}
