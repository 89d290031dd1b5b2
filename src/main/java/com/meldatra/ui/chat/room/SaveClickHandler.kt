/*
 * Saves a chat message's image, video or file to the device and reports the outcome.
 * executeOnAllGranted picks a branch by contentType and hands the URL to
 * DownloadUtils.downloadFileCompat, tied to the fragment's lifecycleScope. Results come back
 * through callbacks that show toasts only while the fragment still has a context, and a success
 * adds showSaveTip's hint next to the snackbar. Exceptions thrown out of the call are logged and
 * answered with a failure toast on the main thread.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.chat.util.isMigratedMessage
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.StringResources
import com.meldatra.ui.utils.DownloadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Handles save click for image/video/file after permission is confirmed.
 */
internal suspend fun executeOnAllGranted(fragment: BaseChatFragment, entity: ChatMessageEntity, context: Context) {
    try {
        when (entity.contentType) {
            // 102 maps to the "image" type and 104 to "video"; both share this branch and differ
            // only in that type string.
            102, 104 -> {
                // Image & Video
                val mediaUrl = entity.mediaUrl ?: ""
                // Migrated messages carry a URL that is used as it is; all others have their URL
                // resolved by the media transport.
                val useMediaStore = entity.isMigratedMessage
                // An absent mediaUrl becomes an empty string rather than aborting, unlike the file
                // branch, which stops with an error when its URL or name is null.
                DownloadUtils.downloadFileCompat(
                    context = context,
                    fileUrl = mediaUrl,
                    fileName = "",
                    fileType = if (entity.contentType == 102) "image" else "video",
                    scope = fragment.lifecycleScope,
                    callback = object : DownloadUtils.DownloadCallback {
                        override fun onSuccess(pathOrUri: String) {
                            // safeContext is checked in every callback so nothing is shown once
                            // the fragment has lost its context; the success path shows both the
                            // tip toast and a success snackbar.
                            fragment.safeContext?.let { ctx ->
                                showSaveTip(ctx, entity.contentType)
                                SnackbarToaster.showToast(
                                    ctx, ctx.getString(StringResources.save_success), SnackType.SUCCESS
                                )
                            }
                        }

                        // Media failures report save_failed, while the file branch reports
                        // download_failed for the same situation.
                        override fun onError(errorMsg: String) {
                            fragment.safeContext?.let { ctx ->
                                SnackbarToaster.showToast(
                                    ctx,
                                    ctx.getString(StringResources.save_failed),
                                    SnackType.ERROR
                                )
                            }
                        }
                    },
                    skipUrlResolve = useMediaStore
                )
            }

            105 -> {
                // File
                val fileElem = entity.fileElem
                val fileUrl = fileElem?.sourceUrl
                val fileName = entity.fileElem?.fileName
                // Both the source URL and the file name are required; either one missing ends the
                // save with a download_failed snackbar.
                if (fileUrl == null || fileName == null) {
                    fragment.safeContext?.let { ctx ->
                        SnackbarToaster.showToast(
                            ctx, ctx.getString(StringResources.download_failed), SnackType.ERROR
                        )
                    }
                    // Returns from the whole function, so no download or tip toast follows.
                    return
                }

                val useMediaStore = entity.isMigratedMessage
                DownloadUtils.downloadFileCompat(
                    context = context,
                    fileUrl = fileUrl,
                    fileName = fileName,
                    fileType = "file",
                    scope = fragment.lifecycleScope,
                    callback = object : DownloadUtils.DownloadCallback {
                        override fun onSuccess(pathOrUri: String) {
                            fragment.safeContext?.let { ctx ->
                                showSaveTip(ctx, entity.contentType)
                                SnackbarToaster.showToast(
                                    ctx, ctx.getString(StringResources.save_success), SnackType.SUCCESS
                                )
                            }
                        }

                        override fun onError(errorMsg: String) {
                            fragment.safeContext?.let { ctx ->
                                SnackbarToaster.showToast(
                                    ctx,
                                    ctx.getString(StringResources.download_failed),
                                    SnackType.ERROR
                                )
                            }
                        }
                    },
                    skipUrlResolve = useMediaStore
                )
            }

            else -> {}
        }
    } catch (e: Exception) {
        // Only exceptions thrown out of the call reach here; errors delivered through onError are
        // handled by the callbacks.
        Timber.e("Download failed: ${e.message}")
        // The toast is posted on the main dispatcher so it runs on the UI thread whichever
        // dispatcher called this suspend function.
        withContext(Dispatchers.Main) {
            fragment.safeContext?.let { ctx ->
                Utils.toast(ctx.getString(StringResources.save_failed))
            }
        }
    }
}

// Shown once a download has succeeded (here and on the message detail); 102 gets the
// pictures-folder message, everything else the open-file tip.
internal fun showSaveTip(ctx: Context, contentType: Int) {
    // Only 102, the type passed as "image" above, gets the pictures-folder message; 104 and 105
    // fall through to the open-file tip.
    if (contentType == 102) {
        val appFolderName = "SampleMessenger"
        // The folder name fills the format argument of the string resource.
        Utils.toast(ctx.getString(StringResources.save_success_to_pictures_folder, appFolderName))
    } else {
        Utils.toast(ctx.getString(StringResources.download_successful_open_file_tip))
    }
}
