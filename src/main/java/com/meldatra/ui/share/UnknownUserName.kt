/*
 * Returns the localized unknown-user string from the app context on each call; the companion
 * instance can be shared.
 */
package com.meldatra.ui.share

import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.StringResources

/**
 * 回傳未知用戶的顯示字串
 */
internal class UnknownUserName() : () -> String {

    override fun invoke(): String { 
        return VChatCore.getAppContext().getString(StringResources.conversation_unknown_user)
    }

    companion object {
        val instance = UnknownUserName()
    }
}
