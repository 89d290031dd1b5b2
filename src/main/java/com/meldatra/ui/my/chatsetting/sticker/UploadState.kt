/*
 * Sticker upload states. Only TooLarge carries data, its size limit in megabytes; the rest are
 * singletons.
 */
package com.meldatra.ui.my.chatsetting.sticker

/**
 * 上传状态。
 */
sealed class UploadState {
    object Idle : UploadState()
    object Uploading : UploadState()
    object Completed : UploadState()
    object Failed : UploadState()
    /** 文件过大，limitMb 为大小上限（MB） */
    data class TooLarge(val limitMb: Int) : UploadState()
    object Cancelled : UploadState()
}
