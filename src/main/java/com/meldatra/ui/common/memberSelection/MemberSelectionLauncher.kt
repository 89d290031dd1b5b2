/*
 * Opens the group member picker as a dialog fragment, passing the pre-selected user IDs through
 * and forwarding the confirm and optional cancel callbacks unchanged.
 */
package com.meldatra.ui.common.memberSelection

import androidx.fragment.app.FragmentManager
import com.meldatra.core.entity.kotlin.ShareTarget

object MemberSelectionLauncher {

    /**
     * 显示群成员选择弹窗。
     *
     * @param currentUserIds 预选用户 ID 列表
     * @param onMembersSelected 确认回调
     */
    fun show(
        fragmentManager: FragmentManager,
        groupId: Long,
        currentUserIds: List<Long>,
        onMembersSelected: (List<ShareTarget>) -> Unit,
        onCancel: (() -> Unit)? = null
    ) {
        val dialog = MemberSelectionDialogFragment.newGroupInstanceWithPreSelected(
            groupId = groupId,
            preSelectedUserIds = currentUserIds,
            onConfirm = onMembersSelected,
            onCancel = onCancel
        )
        // The dialog is added under this fixed tag, so it can be found again with
        // findFragmentByTag on the same FragmentManager.
        dialog.show(fragmentManager, "GroupMemberSelection")
    }
}
