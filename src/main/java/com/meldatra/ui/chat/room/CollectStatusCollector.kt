/*
 * Shows a toast for each result of saving to favorites. Success shows the save-favorite success
 * string, an error shows the text built by the fragment's error-code mapper, and any other result
 * shows nothing.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

internal class CollectStatusCollector(
    private val fragment: BaseChatFragment
) : FlowCollector<DataResult<*>> {
    override suspend fun emit(value: DataResult<*>) {
        when (value) {
            is DataResult.SuccessResult<*> -> {
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    fragment.getString(StringResources.save_favorite_success),
                    SnackType.SUCCESS
                )
            }
            is DataResult.ErrorResult -> {
                // This is the same error path as in BanStatusCollector, so a given error code,
                // message and source give the same wording here.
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
            else -> Unit
        }
    }
}
