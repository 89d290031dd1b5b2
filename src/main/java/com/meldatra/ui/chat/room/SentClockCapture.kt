package com.meldatra.ui.chat.room

import java.util.concurrent.atomic.AtomicLong

/**
 * Stores the model's send clock in sentAt and overwrites any earlier value.
 */
internal class SentClockCapture(
    private val sentAt: AtomicLong,
    private val model: BaseChatViewModel,
) : (Long) -> Unit {
    // The passed value is ignored; the model's send clock supplies the timestamp.
    override fun invoke(value: Long) {
        sentAt.set(model.sendClockMs())
    }
}
