/*
 * Turns a long press on a history row into the view model's edit mode.
 */
package com.meldatra.ui.my.chatsetting.broadcast

/**
 * 非编辑模式且列表非空时，长按进入编辑模式并消费事件；否则不消费。
 */
class AdapterItemLongClickListener(
    private val fragment: BroadcastAssistantFragment,
) {

    /**
     * The pressed item is never read; only view model state decides the result.
     */
    fun onItemLongClick(item: BroadcastHistoryUiItem): Boolean {
        if (!fragment.viewModel.isEditMode.value &&
            fragment.viewModel.broadcastList.value.isNotEmpty()
        ) {
            fragment.viewModel.toggleEditMode()
            return true
        }
        return false
    }
}
