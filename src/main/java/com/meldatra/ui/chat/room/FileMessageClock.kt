/*
 * Holds a full file path and a display name, and builds a new SDK file message from them each time
 * it is invoked.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message

internal class FileMessageClock(
    private val filePath: String,
    private val fileName: String,
) : () -> Message {
    override fun invoke(): Message =
        OpenIMClient.getInstance().messageManager.createFileMessageFromFullPath(filePath, fileName)
}
