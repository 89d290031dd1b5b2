/*
 * Deferred action that hands the picture Uri to the fragment's viewModel for upload and sending.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.net.Uri

private class UploadPictureAction(
    private val fragment: BroadcastMessageFragment,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.uploadAndSendPicture(uri)
    }
}
