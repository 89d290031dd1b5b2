package com.meldatra.ui.chat.room

/** Returns the current wall-clock time in milliseconds. */
internal object NowProvider : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
