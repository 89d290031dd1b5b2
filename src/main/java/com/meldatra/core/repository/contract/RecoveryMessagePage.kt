/*
 * Pairs a MessagePage with its oldest and newest sequence numbers and a cursor ID.
 */
package com.meldatra.core.repository.contract

data class RecoveryMessagePage(
    val page: MessagePage,
    val oldestSeq: Long = 0L,
    val newestSeq: Long = 0L,
    val cursorId: String = ""
)
