/*
 * Reacts to a kick-member result: both success and error close the kick dialog first, then show a
 * toast, and error text comes from the fragment's errCodeMapper.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import com.meldatra.core.utils.Utils
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.error.ErrorResolver
import kotlinx.coroutines.flow.FlowCollector

class KickOutStatusCollector(private val chatFragment: BaseChatFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any other value, null included, is ignored.
        when (value) {
            is DataResult.SuccessResult<*> -> {
                chatFragment.closeKickMemberDialog()
                Utils.toastSuccess("")
            }

            is DataResult.ErrorResult -> {
                chatFragment.closeKickMemberDialog()
                val errorResolver: ErrorResolver = chatFragment.errCodeMapper
                // requireContext throws if the fragment is not attached.
                val context: Context = chatFragment.requireContext()
                Utils.toast(
                    errorResolver.resolve(
                        context,
                        value.errCode, value.message, value.source
                    )
                )
            }

            else -> {}
        }
    }
}
