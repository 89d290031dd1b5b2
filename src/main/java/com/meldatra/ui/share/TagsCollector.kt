/*
 * Collects tag list responses from a flow and turns each tag into a ShareTarget, posting the
 * result as the view model's original tag list. A null response, a missing tag list or an
 * unsuccessful response posts an empty list. The posted list replaces the previous one whole, so
 * earlier tag selections are not merged back in.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ResponseTagList
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.TargetId
import kotlinx.coroutines.flow.FlowCollector

// タグ一覧を受け取り、タグ用のターゲット一覧を作って反映する。失敗時は空にする。
class TagsCollector(
    private val viewModel: UnifiedShareViewModel
) : FlowCollector<ResponseTagList?> {
    override suspend fun emit(value: ResponseTagList?) {
        updateTags(value)
    }

    suspend fun updateTags(tagsData: ResponseTagList?) {
        val items = tagsData?.data?.tags
        // A successful response without tag data still empties the list.
        if (items == null || tagsData?.isSuccess != true) {
            viewModel._oringinalTags.postValue(emptyList())
            return
        }

        val currentMapOpt = viewModel._targetsMap.value
        val currentMap = currentMapOpt?.toMutableMap() ?: mutableMapOf()
        val tagTargets = mutableListOf<ShareTarget>()
        items.forEach { tag ->
            val tagGroupId = TargetId(tag.id.toLong(), true)
            val count = tag.tagCount
            tagTargets.add(
                ShareTarget(
                    tag.id.toLong(),
                    "${tag.tagName}(${count})",
                    "",
                    false,
                    "",
                    isTag = true,
                    tagCount = count,
                )
            )
        }
        viewModel._oringinalTags.postValue(tagTargets)
    }
}
