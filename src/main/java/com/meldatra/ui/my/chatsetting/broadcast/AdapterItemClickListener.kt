/*
 * Sends a tapped history row to the fragment's detail screen unless its content type is one of the
 * excluded ones.
 */
package com.meldatra.ui.my.chatsetting.broadcast

class AdapterItemClickListener(
    private val fragment: BroadcastAssistantFragment,
) {

    // 类型 101、103、115 的消息不打开详情，其余打开详情
    fun onItemClick(item: BroadcastHistoryUiItem) = when (item.contentType) {
        101, 103, 115 ->
            Unit
        else -> fragment.navigateToMessageDetail(item)
    }
}
