/*
 * Checks a file's byte size against the shared size rules, using the fragment's admin flag. When
 * the size is over the limit, it tells the user with either an error snackbar or the fragment's
 * own dialog. The verdict is returned in every case, so callers can decide whether to keep the
 * file.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.FileUtilsKt
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster

internal suspend fun checkFileSize(
    fileSizeBytes: Long,
    type: FileUtils.FILE_TYPE,
    fragment: BaseChatFragment,
    limit: Int,
    suppressDialog: Boolean,
    context: Context
): FileSizeVerdict {
    val verdict = FileUtilsKt.checkFileSize(
        fileSizeBytes = fileSizeBytes,
        type = type,
        isHasAdmin = fragment.isHasAdmin,
        peerUserType = limit
    )
    if (verdict is FileSizeVerdict.Exceeded) {
        // A fragment whose view is gone cannot show a dialog, so the snackbar, which needs only
        // the context, is used instead.
        if (suppressDialog || fragment.view == null) {
            // 不顯示對話框或 fragment view 已銷毀：改用 snackbar 提示
            SnackbarToaster.showToast(context, verdict.getMessage(context), SnackType.ERROR)
        } else {
            fragment.presentFileSizeExceeded(verdict)
        }
    }
    return verdict
}
