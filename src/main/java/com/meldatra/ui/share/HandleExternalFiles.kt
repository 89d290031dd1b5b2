/*
 * Builds a SharedUriItem for each URI with its MIME type, which may be null, and file size, then
 * stores the list on the view model's sharedUriData.
 */
package com.meldatra.ui.share

import android.content.Context
import android.net.Uri
import com.meldatra.core.utils.FileUtilsKt
import timber.log.Timber

/**
 * 處理外部檔案：取得各 URI 的 MIME 類型後存入 ViewModel
 */
suspend fun handleExternalFiles(
    uris: List<Uri>,
    model: UnifiedShareViewModel,
    context: Context,
) {
    try {
        // Empty input returns early, leaving sharedUriData unchanged.
        if (uris.isEmpty()) {
            Timber.w("沒有可處理的外部文件")
            return
        }
        // 每個 URI 連同 MIME 類型一起打包
        val sharedList = uris.map { uri ->
            UnifiedShareViewModel.SharedUriItem(
                uri,
                context.contentResolver.getType(uri),
                FileUtilsKt.getFileSize(context, uri),
            )
        }
        model.sharedUriData = sharedList
        Timber.d("已獲取 ${uris.size} 個外部文件 URI 及 MIME 類型")
    } catch (e: Exception) {
        // Any failure while resolving a URI discards all items and clears sharedUriData.
        Timber.e(e, "處理外部文件時出錯")
        model.sharedUriData = emptyList()
    }
}
