package com.meldatra.ui.common.memberSelection

import androidx.fragment.app.FragmentManager

object MemberSelectionLauncher {

    /**
     * 显示群成员选择弹窗。
     *
     * @param preSelectedUserIds 预选用户 ID 列表
     * @param onConfirm 确认回调
     */
    fun show2(
        fragmentManager: FragmentManager,
        groupId: Long,
        preSelectedUserIds: List<Long>,
        onConfirm: (List<Long>) -> Unit,
        onDismiss: (() -> Unit)?
    ) {
        // Each call builds a new dialog, so calling twice before the first is dismissed shows two
        // stacked dialogs.
        val dialog = MemberSelectionDialogFragment.newInstance(
            groupId = groupId,
            preSelectedUserIds = preSelectedUserIds,
            onConfirm = onConfirm,
            onDismiss = onDismiss
        )
        // The tag lets the fragment manager find this dialog later.
        dialog.show(fragmentManager, "GroupMemberSelection")
    }
}
