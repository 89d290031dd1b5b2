/*
 * Builds a card message for a user from an ID, nickname, face URL and extra string, then sends it
 * through the view model's pending send.
 */
package com.meldatra.ui.chat.room

import com.meldatra.openim.bridge.CardMessageFactory
import io.openim.android.sdk.OpenIMClient

internal suspend fun sendCardMessage(
    model: BaseChatViewModel,
    userId: String,
    nickname: String,
    faceUrl: String,
    extra: String,
) {
    // The SDK creates card messages from an element, so the fields are packed into one first.
    val elem = CardMessageFactory.element(
        userId,
        nickname,
        faceUrl,
        extra,
    )
    val message = OpenIMClient.getInstance().messageManager.createCardMessage(elem)
    model.sendWithPending(message)
}
