package com.meldatra.ui.chat.groupDetail.qrcode

import com.meldatra.core.upload.UploadResult

/**
 * GroupCodeViewModel.uploadBitmap 上傳成功後的輸出結果。
 */
internal data class GroupQrUploadResult(
    val qrContent: String,
    val upload: UploadResult
)
