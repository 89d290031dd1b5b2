package com.meldatra.core.upload

/** 上傳結果 */
internal data class UploadResult(
    val fileUrl: String,
    val fileName: String,
    val fileSize: Long,
    val fileType: String,
    val audioDuration: Long = 0
)
