/*
 * A singleton message callback that passes each entity to handleMessage, whose body is empty.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

internal object MergedMessageReadListener : (ChatMessageEntity) -> Unit {
    override fun invoke(message: ChatMessageEntity): Unit {
        handleMessage(message)
    }

    fun handleMessage(entity: ChatMessageEntity) {}
}
