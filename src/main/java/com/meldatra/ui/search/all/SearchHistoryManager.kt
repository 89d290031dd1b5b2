/*
 * Keeps each user's recent search keywords, newest first, as one JSON string in preferences. Each
 * change reads the whole list, edits it in memory and writes it back through saveSearchHistory.
 */
package com.meldatra.ui.search.all

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldatra.core.entity.kotlin.SearchHistory
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.utils.CacheUtils

/**
 * 搜索历史管理器
 * 负责搜索历史的添加、获取、删除、清空和持久化
 */
class SearchHistoryManager(private val preferencesManager: PreferencesManager) {

    private val gson = Gson()

    /**
     * 添加搜索历史记录
     */
    fun addSearchHistory(keyword: String) {
        // Blank keywords are ignored.
        if (!keyword.isNotBlank()) return
        val currentHistory = getSearchHistory().toMutableList()
        // Deduplicates by keyword so a repeat moves to the front: [b, a] plus a gives [a, b].
        currentHistory.removeAll { it.keyword == keyword }
        currentHistory.add(0, SearchHistory(keyword))

        // 限制历史记录数量（最多保留 10 条）
        if (currentHistory.size > 10) {
            // A 10-entry list grows to 11 here, so dropping the last, oldest entry restores 10.
            currentHistory.removeAt(currentHistory.size - 1)
        }
        saveSearchHistory(currentHistory)
    }

    /**
     * 清空搜索历史
     */
    fun clearSearchHistory() {
        preferencesManager.remove(getHistoryKey())
    }

    /**
     * 从本地存储中删除一条搜索历史
     */
    fun deleteSearchHistory(searchHistory: SearchHistory) {
        val currentHistory = getSearchHistory().toMutableList()
        currentHistory.removeAll { it.keyword == searchHistory.keyword && it.timestamp == searchHistory.timestamp }
        saveSearchHistory(currentHistory)
    }

    /**
     * 获取搜索历史存储键
     */
    private fun getHistoryKey(): String = "search_history_list_${CacheUtils.getUID()}"

    /**
     * 获取搜索历史记录
     */
    fun getSearchHistory(): List<SearchHistory> {
        val historyJson = preferencesManager.getStringOrDefault(getHistoryKey())
        return if (historyJson.isNotEmpty()) {
            try {
                // The anonymous TypeToken preserves the generic list type for Gson.
                val type = object : TypeToken<List<SearchHistory>>() {}.type
                // Gson may return null, and malformed JSON lands in the catch; both yield an empty
                // list.
                return gson.fromJson(historyJson, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }
    }

    /**
     * 保存搜索历史记录
     */
    private fun saveSearchHistory(history: List<SearchHistory>) {
        val historyJson = gson.toJson(history)
        preferencesManager.setString(getHistoryKey(), historyJson)
    }

    companion object
}
