/*
 * Wraps a voice upload as a no-argument callback that sends the stored uri with its index as Long.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.net.Uri

internal class AudioRecordUploadAction(
    private val fragment: BroadcastMessageFragment,
    private val uri: Uri,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.uploadAndSendVoice(uri, index.toLong())
    }
}
