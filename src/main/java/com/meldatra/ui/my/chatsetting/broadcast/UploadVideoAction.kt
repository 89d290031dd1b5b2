/*
 * Deferred action passing the video Uri it holds to the fragment viewModel's upload-and-send video
 * call.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.net.Uri

private class UploadVideoAction(
    private val fragment: BroadcastMessageFragment,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.uploadAndSendVideo(uri)
    }
}
