/*
 * Deferred action that, when invoked, sends the emoji's file URL through the fragment's current
 * viewModel.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import com.meldatra.openim.api.model.CustomEmojiInfo

private class StickerSendAction(
    private val fragment: BroadcastMessageFragment,
    private val info: CustomEmojiInfo
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.sendFace(info.fileUrl)
    }
}
