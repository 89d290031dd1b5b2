/*
 * Builds OpenIM card messages that carry a user's ID, nickname, avatar URL and virtual ID. create
 * passes the CardElem built by element to the SDK's message manager, so both paths fill the card
 * in the same way.
 */
package com.meldatra.openim.bridge

import com.meldatra.core.entity.kotlin.CardVirtualId
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.CardElem
import io.openim.android.sdk.models.Message

object CardMessageFactory {
    fun create(
        userID: String,
        nickname: String,
        faceURL: String,
        virtualId: String,
    ): Message =
        OpenIMClient.getInstance().messageManager.createCardMessage(
            element(userID, nickname, faceURL, virtualId),
        )

    /**
     * element can be called on its own to get the filled CardElem without creating a message.
     */
    fun element(
        userID: String,
        nickname: String,
        faceURL: String,
        virtualId: String,
    ): CardElem =
        CardElem().apply {
            setUserID(userID)
            setNickname(nickname)
            setFaceURL(faceURL)
            // Only the virtual ID is transformed, through CardVirtualId.encode, and it goes into
            // the ex field; the other values are set as given.
            setEx(CardVirtualId.encode(virtualId))
        }
}
