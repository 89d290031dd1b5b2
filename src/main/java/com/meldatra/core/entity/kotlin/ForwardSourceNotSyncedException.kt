/*
 * Signals a forward source without a synced seq; its message embeds both diagnostic fields.
 */
package com.meldatra.core.entity.kotlin

class ForwardSourceNotSyncedException(
    val waitedMs: Long = 0L,
    val socketHealth: String = "not_checked"
) : IllegalStateException(
    "Forward source has no synced seq (waitedMs=$waitedMs, socket=$socketHealth)"
)
