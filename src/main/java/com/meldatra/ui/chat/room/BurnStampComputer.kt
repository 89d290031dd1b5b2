/*
 * Combines a message's burn-read stamp with the current one; the key argument is ignored. An
 * explicit time wins, an existing stamp is kept next, and a fallback time is used last.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

class BurnStampComputer(private val explicitTime: Long, private val fallbackTime: Long, private val entity: ChatMessageEntity) : Function2<String, BaseChatViewModel.BurnReadTime?, BaseChatViewModel.BurnReadTime?> {

    override fun invoke(key: String, currentStamp: BaseChatViewModel.BurnReadTime?): BaseChatViewModel.BurnReadTime? =
        if (explicitTime > 0L) {
            // A confirmed stamp never moves later: current confirmed 500 with explicit 800 gives
            // 500, and unconfirmed 500 with explicit 800 gives 800.
            val stamped = if (currentStamp?.confirmed == true) minOf(currentStamp.time, explicitTime) else explicitTime
            BaseChatViewModel.BurnReadTime(stamped, true)
        } else if (currentStamp != null) {
            currentStamp
        } else if (fallbackTime > 0L && !entity.isSelfMessage) {
            BaseChatViewModel.BurnReadTime(fallbackTime, false)
        } else {
            null
        }
}
