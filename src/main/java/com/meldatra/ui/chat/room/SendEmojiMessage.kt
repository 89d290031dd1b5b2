/*
 * Creates a face message from an index and a data string, then sends it through the view model's
 * pending send.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.OpenIMClient

internal suspend fun sendEmojiMessage(model: BaseChatViewModel, index: Int, data: String) {
    val message = OpenIMClient.getInstance().messageManager.createFaceMessage(index, data)
    model.sendWithPending(message)
}
