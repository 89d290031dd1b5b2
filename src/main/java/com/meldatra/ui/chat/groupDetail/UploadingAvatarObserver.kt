package com.meldatra.ui.chat.groupDetail

/**
 * Observe uploading avatar
 */
internal suspend fun GroupDetailFragment.observeUploadingAvatar(){
    // Collects the uploading flags without lifecycle gating, unlike observeUploadAvatar.
    viewModel.isUploadingAvatar.collect(UploadingAvatarCollector(this))
}
