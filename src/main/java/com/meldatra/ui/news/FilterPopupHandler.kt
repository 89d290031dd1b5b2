/*
 * Applies a filter chosen in the popup: the view model gets the filter, the label shows its
 * display name, and the list scrolls back to the top.
 */
package com.meldatra.ui.news

import com.meldatra.ui.common.popupWindow.MessageSessionFilter

class FilterPopupHandler(
    private val fragment: NewsFragment
) : (MessageSessionFilter) -> Unit {
    override fun invoke(selectedFilter: MessageSessionFilter) {
        fragment.mViewModel.setFilter(selectedFilter)
        fragment.mBinding.tvFilter.text = fragment.getString(selectedFilter.displayNameRes)
        fragment.mBinding.rvNewsFragmentList.scrollToPosition(0)
    }
}
