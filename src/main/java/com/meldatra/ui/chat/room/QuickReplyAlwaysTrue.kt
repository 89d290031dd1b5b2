/*
 * Supplies a no-argument predicate that answers true on every call.
 */
package com.meldatra.ui.chat.room

internal object QuickReplyAlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean = true
}
