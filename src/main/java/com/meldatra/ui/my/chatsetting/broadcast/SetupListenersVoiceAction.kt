/*
 * Defers a voice send. The Int duration is widened to Long for uploadAndSendVoice, so every Int
 * value passes unchanged.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.net.Uri

internal class SetupListenersVoiceAction(
    private val fragment: BroadcastMessageFragment,
    private val uri: Uri,
    private val duration: Int
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.uploadAndSendVoice(uri, duration.toLong())
    }
}
