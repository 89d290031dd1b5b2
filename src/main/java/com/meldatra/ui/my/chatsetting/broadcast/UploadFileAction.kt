package com.meldatra.ui.my.chatsetting.broadcast

import android.net.Uri

/* Action to upload and send file */
class UploadFileAction(
    private val fragment: BroadcastMessageFragment,
    private val uri: Uri
) : () -> Unit {
    /**
     * The view model is read when the action runs, not when it is built.
     */
    override fun invoke() {
        fragment.viewModel.uploadAndSendFile(uri)
    }
}
