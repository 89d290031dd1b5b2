/*
 * Builds an image message from a full file path when invoked.
 */
package com.meldatra.ui.chat.room

import com.meldatra.openim.bridge.OpenIMImageMessageFactory
import io.openim.android.sdk.models.Message

internal class ImageMessageClock(private val filePath: String) : () -> Message {
    /**
     * If the factory returns null, checkNotNull throws IllegalStateException with this text, so
     * callers never receive a null message.
     */
    override fun invoke(): Message = checkNotNull(OpenIMImageMessageFactory.createFromFullPath(filePath)) { "image message not created" }
}
