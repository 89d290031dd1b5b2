/*
 * Holds a video path, a duration and a snapshot path, and builds a new SDK video message from them
 * each time it is invoked.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message

internal class VideoMessageClock(
    private val filePath: String,
    private val durationMs: Long,
    private val snapshotPath: String,
) : () -> Message {
    /**
     * The MIME type is always video/mp4, whatever the file at the path contains.
     */
    override fun invoke(): Message =
        OpenIMClient.getInstance().messageManager.createVideoMessageFromFullPath(
            filePath, "video/mp4", durationMs, snapshotPath,
        )
}
