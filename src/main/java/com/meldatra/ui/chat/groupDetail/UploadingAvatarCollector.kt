/*
 * Disables the group avatar field while an upload is running and re-enables it when the flag
 * becomes false.
 */
package com.meldatra.ui.chat.groupDetail

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for uploading avatar state
 */
internal class UploadingAvatarCollector(
    private val fragment: GroupDetailFragment,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        updateAvatarState(value)
    }

    suspend fun updateAvatarState(isUploading: Boolean) {
        // When bindings is null, the update is skipped.
        fragment.bindings?.cfbGroupAvatar?.apply {
            isEnabled = !isUploading
        }
    }
}
