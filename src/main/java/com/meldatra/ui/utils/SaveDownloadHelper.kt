/*
 * Asks for a feature's permissions and, once they are granted, starts a download through
 * DownloadUtils in the caller's scope, passing results to the caller's callbacks. Every result and
 * denial callback first checks isRequestCurrent, so a request that has been replaced reports
 * nothing. onComplete is instead tied to completion of the scope's Job.
 */
package com.meldatra.ui.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Richiede i permessi tramite PermissionHelper e delega il download a DownloadUtils.
 */
internal object SaveDownloadHelper {
    /**
     * Holds the inputs for one save; prefix is passed to DownloadUtils as fileType.
     */
    data class Request(
        val fileUrl: String,
        val fileName: String,
        val prefix: String,
        val skipUrlResolve: Boolean
    )

    fun requestPermissionAndDownload(
        permissionHelper: PermissionHelper,
        feature: ChatFeature,
        lifecycleScope: CoroutineScope,
        contextProvider: () -> Context,
        request: Request,
        onPermissionDenied: () -> Unit,
        onSuccess: (String) -> Unit,
        onFail: (String) -> Unit,
        isRequestCurrent: () -> Boolean = { true },
        onComplete: () -> Unit = {}
    ) {
        // onComplete runs once, on the main thread, when lifecycleScope's job ends: the caller
        // completed it on a result, or it was cancelled first (a newer save, the view destroyed),
        // so results dropped as stale still get their clean-up.
        lifecycleScope.coroutineContext[Job]?.invokeOnCompletion {
            // Completion handlers can run on any thread, hence the post to the main looper; if the
            // scope has no Job, no handler is registered and onComplete never runs.
            Handler(Looper.getMainLooper()).post(onComplete)
        }
        permissionHelper.requestPermissions(
            feature,
            object : PermissionHelper.PermissionCallback2 {
                override fun onPermissionGranted() {
                    // Checked again at grant time because the permission prompt can outlast the
                    // request that opened it.
                    if (!isRequestCurrent()) return
                    // isRequestCurrent is also passed to DownloadUtils as its own argument.
                    DownloadUtils.downloadFileCompat(
                        context = contextProvider(),
                        fileUrl = request.fileUrl,
                        fileName = request.fileName,
                        fileType = request.prefix,
                        scope = lifecycleScope,
                        skipUrlResolve = request.skipUrlResolve,
                        isRequestCurrent = isRequestCurrent,
                        callback =
                            object : DownloadUtils.DownloadCallback {
                                override fun onSuccess(pathOrUri: String) {
                                    // A newer request may have started during the download, so its
                                    // result is dropped here.
                                    if (!isRequestCurrent()) return
                                    onSuccess(pathOrUri)
                                }

                                override fun onError(errorMsg: String) {
                                    // Errors from a replaced request are dropped in the same way
                                    // as successes.
                                    if (!isRequestCurrent()) return
                                    onFail(errorMsg)
                                }
                            }
                    )
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                    // A denial for a replaced request is dropped as well, so the caller hears
                    // nothing from that request.
                    if (!isRequestCurrent()) return
                    onPermissionDenied()
                }
            }
        )
    }
}
