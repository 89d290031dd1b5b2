/*
 * Collects upload-avatar results only while the view is at least STARTED, pausing collection in
 * the background.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle

internal suspend fun GroupDetailFragment.observeUploadAvatar(){
    viewModel.uploadAvatarResponse
        .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
        .collect(UploadAvatarCollector(this))
}
