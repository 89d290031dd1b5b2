/*
 * Shows departed-cleanup listener callbacks as toasts. Each callback picks a snack type and a text
 * lambda, and postToast queues both on the main looper. There the text is resolved against
 * textContext(appContext) and passed to SnackbarToaster, so string lookup happens on the main
 * thread rather than the caller's thread.
 */
package com.meldatra.ui.chat.departedcleanup

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.meldatra.core.departedcleanup.DepartedCleanupFeedback
import com.meldatra.core.departedcleanup.DepartedCleanupListener
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.chat.kickpurge.appLanguageContext
import com.meldatra.ui.error.ErrorResolver
import timber.log.Timber

/**
 * [DepartedCleanupListener] 的 Toast 实现.
 *
 * 回调可能不在主线程, 每个回调先经 `handler.post{}` 切到主线程 Looper,
 * 再 [SnackbarToaster.showToast]. 文本经 `textContext` 转换后的 Context 取得
 * (默认 [appLanguageContext], 使提示按 App 语言显示).
 */
class DepartedCleanupToastSink(
    context: Context,
    private val errCodeMapper: ErrorResolver,
    private val textContext: (Context)->Context = ::appLanguageContext,
): DepartedCleanupListener {

    /**
     * Only the application context is kept, so queued toasts hold no reference to the Context
     * passed in.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Bound to the main looper, so every post runs on the UI thread regardless of which thread
     * called back.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** 未能启动: 弹泛化错误提示. */
    override fun onStart() {
        postToast(SnackType.ERROR) { c -> c.getString(StringResources.error_generic_fallback) }
    }

    /** 错误码按 [ErrSource.OPENIM_SDK] 来源经 errCodeMapper 映射为提示文本. */
    override fun onProgress(errCode: Int) {
        // The message is left empty; resolveError gets only the code and the OPENIM_SDK source to
        // choose the text.
        postToast(SnackType.ERROR) { c ->
            errCodeMapper.resolveError(
                c,
                UiError(errCode, "", ErrSource.OPENIM_SDK),
            )
        }
    }

    /** 反馈经 [DepartedCleanupNoticeMapper] 映射为文本和提示类型. */
    override fun onResult(feedback: DepartedCleanupFeedback) {
        // The mapping runs on the calling thread; only the getString lookup is deferred to the
        // main thread.
        val notice = DepartedCleanupNoticeMapper.toNotice(feedback)
        postToast(notice.type) { c -> c.getString(notice.textRes) }
    }

    /** 切到主线程显示 Toast. */
    private fun postToast(type: SnackType, text: (Context) -> String) {
        handler.post {
            // 显示失败只记日志, 不抛出.
            runCatching {
                // textContext is called for every toast rather than cached, so each toast's text
                // is resolved against a freshly built context.
                SnackbarToaster.showToast(appContext, text(textContext(appContext)), type)
            }.onFailure { Timber.w(it, "DepartedCleanupToastSink: toast not shown") }
        }
    }
}
