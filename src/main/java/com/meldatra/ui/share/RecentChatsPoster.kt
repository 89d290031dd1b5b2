/*
 * Lambda that writes each received list unchanged into the wrapped LiveData.
 */
package com.meldatra.ui.share

import androidx.lifecycle.MutableLiveData
import com.meldatra.core.entity.kotlin.ShareTarget

// 受け取った一覧をそのまま LiveData に設定する。
internal class RecentChatsPoster(
    private val liveData: MutableLiveData<List<ShareTarget>>
) : (List<ShareTarget>) -> Unit {
    override fun invoke(list: List<ShareTarget>) {
        postValue(list)
    }

    fun postValue(list: List<ShareTarget>) {
        // This is a direct assignment, not postValue, so callers must be on the main thread.
        liveData.value = list
    }
}
