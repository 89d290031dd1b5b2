package com.meldatra.openim.event

/**
 * A snapshot of the drop totals counted by the event hub.
 */
data class HubDropTotals(
    val message: Long,
    val conversation: Long,
    val deleteWithoutId: Long
)
