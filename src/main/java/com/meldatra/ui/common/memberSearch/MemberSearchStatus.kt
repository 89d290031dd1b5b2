package com.meldatra.ui.common.memberSearch

import android.view.View
import androidx.core.view.isVisible
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ViewGroupMemberSearchStatusBinding

/**
 * Binds the member-search status row: shown while loading or incomplete,
 * with a retry button once loading has finished incomplete.
 */
fun ViewGroupMemberSearchStatusBinding.bindStatus(
    state: GroupMemberNames.State,
    unresolved: Boolean,
    onRetry: () -> Unit,
) {
    root.isVisible = state.loading || state.incomplete
    tvStatus.setText(
        when {
            // Loading wins over a membership failure, and a membership failure wins over
            // unresolved names.
            state.loading -> StringResources.group_member_names_loading
            state.isMembershipFailed -> StringResources.group_member_list_incomplete
            unresolved -> StringResources.group_member_names_unresolved
            else -> StringResources.group_member_names_incomplete
        },
    )
    // Hidden while loading, so a tap cannot start a second load during one.
    btnRetry.isVisible = state.incomplete && !state.loading
    // Replaced on every bind, so only the latest onRetry fires.
    btnRetry.setOnClickListener { onRetry() }
}
