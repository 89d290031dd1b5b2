/*
 * Applies each group-user result to the fragment: it toggles the loading indicator, stores the
 * user's role and the adapter's management flag, or shows an error toast.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

internal class StateCollector(private val fragment: EditGroupMemberFragment) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
            when (value) {
                is DataResult.Loading -> {}
                is DataResult.Idle -> fragment.showLoading(true)
                is DataResult.SuccessResult<*> -> {
                    fragment.showLoading(false)
                    // A null user or role becomes 0, and canManage holds only for a positive role:
                    // role 2 gives true, 0 gives false.
                    fragment.myRole = (value.data as GroupUser?)?.role ?: 0
                    fragment.adapter.canManage = ((value.data as GroupUser?)?.role ?: 0) > 0
                }

                is DataResult.ErrorResult -> {
                    fragment.showLoading(false)
                    // errCodeMapper builds the text from code, message and source; requireContext
                    // throws if the fragment is detached.
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        fragment.errCodeMapper.resolve(
                            fragment.requireContext(),
                            value.errCode,
                            value.message,
                            value.source
                        ),
                        SnackType.ERROR
                    )
                }
                else -> {}
            }
        }
}
