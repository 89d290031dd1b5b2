/*
 * Loads the emoji table from assets once and keeps it in memory. A volatile read skips locking
 * once the cache is filled; otherwise the mutex lets one coroutine parse the JSON while others
 * wait and reuse its list.
 */
package com.meldatra.core.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldatra.core.entity.kotlin.EmojiInfo
import com.meldatra.core.entity.kotlin.EmojiItem
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 从 assets 中的 data-by-emoji.json 加载表情数据，并缓存在内存中
 */
object EmojiDataCache {
    @Volatile
    private var cachedEmojiItems: List<EmojiItem>? = null

    private val mutex = Mutex()

    suspend fun getEmojiItems(context: Context): List<EmojiItem> {
        cachedEmojiItems?.let { return it }
        return mutex.withLock {
            // Checked again inside the lock because another coroutine may have filled the cache
            // while this one waited.
            cachedEmojiItems?.let { return it }
            val type = object : TypeToken<Map<String, EmojiInfo>>() {}.type
            context.applicationContext.assets.open("data-by-emoji.json")
                .bufferedReader()
                .use { reader ->
                    val map: Map<String, EmojiInfo> = Gson().fromJson(reader, type)
                    val list = map.entries
                        .map { (code, info) -> EmojiItem(emojiCode = code, info = info) }
                        .sortedBy { it.info.sortOrder }
                    cachedEmojiItems = list
                    list
                }
        }
    }
}
