/*
 * Uploads a quick-reply attachment given as a content URI string. On the IO dispatcher it copies
 * the content into the app cache, passes that copy's path to OpenIMFileUploader and returns the
 * uploader's string result. The copy is deleted afterwards whether the upload succeeded or threw.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.net.Uri

import com.meldatra.core.core.VChatCore
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.bridge.OpenIMFileUploader

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * content-URI 附件先拷贝到本地缓存文件，再通过 OpenIM 上传。
 */
internal class ContentQuickReplyAttachmentUploader(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : QuickReplyAttachmentUploader {
    /**
     * If the copy fails, an IOException is thrown, so the caller gets a failure rather than an
     * empty result.
     */
    override suspend fun upload(uri: String): String = withContext(ioDispatcher) {
        val context = VChatCore.getAppContext()
        // OpenIMFileUploader.upload(filePath) 吃路径，故把 content URI 拷到 cacheDir 并在上传后删除拷贝。
        val localCopy = FileUtils.copyUriToCache(context, Uri.parse(uri)) ?: throw IOException("Cannot copy attachment")
        // The finally block removes the copy even when the upload throws, and the upload's
        // exception still propagates.
        try {
            OpenIMFileUploader.upload(localCopy)
        } finally {
            cleanupCopy(context.cacheDir, File(localCopy))
        }
    }

    /**
     * Deletes only a file whose canonical path lies inside the canonical cache directory. Any
     * error is logged and swallowed, so cleanup cannot replace the upload's result or exception.
     */
    private fun cleanupCopy(cacheDir: File?, file: File) {
        try {
            val cacheRoot = cacheDir?.canonicalFile ?: return
            // Cleanup is skipped if the cache root resolves to a filesystem root, which has no
            // parent.
            if (!cacheRoot.isAbsolute || cacheRoot.parentFile == null) return

            val specificCopy = file.canonicalFile
            // The trailing separator stops a sibling from matching. With cacheRoot /x/cache, the
            // file /x/cache/a.jpg matches, but /x/cache2/a.jpg does not.
            val isMemberOfCache = specificCopy.path.startsWith(cacheRoot.path + File.separator)
            if (!isMemberOfCache) return

            if (!specificCopy.delete()) Timber.w("quick reply attachment copy not deleted")
        } catch (e: Exception) {
            Timber.w(e, "quick reply attachment copy cleanup failed")
        }
    }
}
