package com.meldatra.ui.chat.kickpurge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.meldatra.core.kickpurge.KickPurgeListener
import com.meldatra.core.kickpurge.KickPurgeState
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.error.ErrorResolver
import timber.log.Timber

/**
 * Shows kick-purge outcomes and failures as toasts.
 */
class KickPurgeToastSink(
    context: Context,
    // Resolves an error code into the user-facing text for the given Context.
    private val errCodeMapper: ErrorResolver,
    // Wraps a Context in the app's chosen language; the toast text is resolved from it.
    private val textContext: (Context) -> Context = ::appLanguageContext,
) : KickPurgeListener {

    // All toast work runs on the main looper via [handler].
    private val appContext = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the toast shown last so the next one can cancel it. It is read and written only inside
     * handler posts, so it stays on the main thread.
     */
    private var toast: Toast? = null

    override fun onPurgeStarted() {
        // Shown when the purge could not start.
        postToast(SnackType.ERROR) { it.getString(StringResources.error_generic_fallback) }
    }

    override fun onPurgeStateChanged(state: KickPurgeState, deletedCount: Long) {
        val notice = KickPurgeNoticeMapper.toNotice(state)
        // The count goes to getString only when the notice's string expects it as a format
        // argument. Other strings get no arguments.
        postToast(notice.type) { ctx ->
            if (notice.showsCount) ctx.getString(notice.textRes, deletedCount)
            else ctx.getString(notice.textRes)
        }
    }

    override fun onPurgeRetry(errCode: Int) {
        postToast(SnackType.WARNING) { ctx ->
            errCodeMapper.resolveError(ctx, buildErrorDetail(errCode))
        }
    }

    /**
     * @param code result code; -1 and 1001 get the generic fallback text.
     */
    private fun buildErrorDetail(code: Int): UiError {
        // Any other code gets no fallback, so the resolver words it from the code alone.
        val fallback = if (code == -1 || code == 1001) {
            StringResources.error_generic_fallback
        } else null
        return UiError(
            errCode = code,
            errMsg = "",
            source = ErrSource.OPENIM_SDK,
            fallbackKey = fallback,
        )
    }

    private fun postToast(type: SnackType, text: (Context) -> String) {
        // Listener callbacks may arrive on any thread. The toast is built and shown later on the
        // main looper, so this call never blocks the caller.
        handler.post { showToastSafely(text, type) }
    }

    private fun showToastSafely(text: (Context) -> String, type: SnackType) {
        try {
            // Cancelling first leaves only the latest outcome on screen when several callbacks
            // arrive close together.
            toast?.cancel()
            val base = appContext
            toast = SnackbarToaster.showTimedToast(
                base,
                text(textContext(base)),
                type,
                3000L
            )
        } catch (t: Throwable) {
            // A failure here is logged and dropped instead of propagating to the caller.
            Timber.w(t, "KickPurgeToastSink: toast not shown")
        }
    }

    companion object
}
