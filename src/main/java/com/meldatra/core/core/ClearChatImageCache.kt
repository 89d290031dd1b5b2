/*
 * Clears chat image caches: first the bridge cache, then Glide's in-memory cache.
 */
package com.meldatra.core.core

import com.bumptech.glide.Glide
import com.meldatra.openim.bridge.ChatImageCache
import timber.log.Timber

/**
 * 清除聊天图片缓存。
 *
 * [ChatImageCache.clearContent] 失败只记录日志，不中断后续清理。
 */
internal object ClearChatImageCache : () -> Unit {
    override fun invoke() {
        runCatching { ChatImageCache.clearContent() }
            .onFailure { Timber.w(it, "chat image cache clear failed (non-fatal)") }
        // This still runs when the bridge clear throws, because runCatching has already caught and
        // logged the error.
        Glide.get(VChatCore.getAppContext()).clearMemory()
    }
}
