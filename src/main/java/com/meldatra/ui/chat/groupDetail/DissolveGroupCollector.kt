/*
 * Turns each dissolve-group result into UI feedback. On success it may show a toast and then
 * returns to the news screen. On error it shows a toast whose text comes from the error mapper.
 * emit only forwards to handleState, and any result other than Success or Error is ignored.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for dissolve group response
 */
internal class DissolveGroupCollector(
    private val fragment: GroupDetailFragment,
) : FlowCollector<ItemResult> {

    override suspend fun emit(value: ItemResult) {
        handleState(value)
    }

    suspend fun handleState(response: ItemResult) {
        when (response) {
            is ItemResult.Success -> {
                // An empty server message skips the toast, but the navigation below still happens.
                if (response.message.isNotEmpty()) {
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        response.message,
                        SnackType.SUCCESS,
                    )
                }
                // With inclusive false, newsFragment stays and every destination above it,
                // including this screen, is popped. If newsFragment is not on the back stack,
                // nothing is popped.
                fragment.findNavController().popBackStack(ResourceIds.newsFragment, false)
            }

            is ItemResult.Error -> {
                // The mapper builds the displayed text from the error code, the server message and
                // the source.
                val message = fragment.errCodeMapper.resolve(
                    fragment.requireContext(),
                    response.errCode,
                    response.message,
                    response.source,
                )
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    message,
                    SnackType.ERROR,
                )
            }

            else -> {}
        }
    }
}
