package com.meldatra.ui.chat.room

import android.content.Context
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster

internal fun BaseChatFragment.showFileSizeExceeded(
    useSnackbar: Boolean,
    context: Context,
    verdict: FileSizeVerdict,
) {
    // Fall back to a snackbar when the dialog is not wanted or the view is gone
    if (!useSnackbar && view != null) {
        // Both branches cast to Exceeded, so callers must pass only an Exceeded verdict.
        presentFileSizeExceeded(verdict as FileSizeVerdict.Exceeded)
    } else {
        SnackbarToaster.showToast(context, (verdict as FileSizeVerdict.Exceeded).getMessage(context), SnackType.ERROR)
    }
}
