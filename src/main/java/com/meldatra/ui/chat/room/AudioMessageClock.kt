/*
 * Holds a full file path and a duration in milliseconds, and builds a new SDK sound message from
 * them each time it is invoked.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message

internal class AudioMessageClock(
    private val filePath: String,
    private val durationMs: Long,
) : () -> Message {
    override fun invoke(): Message =
        OpenIMClient.getInstance().messageManager.createSoundMessageFromFullPath(filePath, durationMs)
}
