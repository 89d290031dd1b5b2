/*
 * Receives each emitted list of friend tags and shows them in the fragment's tag views. It does
 * nothing while the user is blacklisted or the bindings are null.
 */
package com.meldatra.ui.user

import android.view.View.VISIBLE
import com.meldatra.openim.api.model.ChatServerFriendDetailTag
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.flow.FlowCollector

internal class TagsFlowCollector(
    private val fragment: BaseOtherUserInfoFragment,
) : FlowCollector<List<ChatServerFriendDetailTag>> {
    override suspend fun emit(value: List<ChatServerFriendDetailTag>) {
        val tagList = value
        if (fragment.viewModel.isBlacklisted.value) {
            return
        }
        fragment.bindings?.run {
            tvTagTitle.visibility = VISIBLE
            tvTagName.visibility = VISIBLE
            // An empty list shows the un_set string; for example, tags A and B become "A、B".
            tvTagName.text = if (tagList.isNotEmpty()) {
                tagList.joinToString("、", transform = TagNameFormatter::formatTagName)
            } else {
                fragment.getString(StringResources.un_set)
            }
        }
    }
}
