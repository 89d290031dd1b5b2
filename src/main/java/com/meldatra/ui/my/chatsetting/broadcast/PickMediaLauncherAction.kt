/*
 * Sends a picked media file. Only the exact type string "video" uploads as a video, and every
 * other type, unknown ones included, uploads as a picture.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.net.Uri

internal class PickMediaLauncherAction(
    private val type: String,
    private val fragment: BroadcastMessageFragment,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() {
        if (type == "video") {
            fragment.viewModel.uploadAndSendVideo(uri)
        } else {
            fragment.viewModel.uploadAndSendPicture(uri)
        }
    }
}
