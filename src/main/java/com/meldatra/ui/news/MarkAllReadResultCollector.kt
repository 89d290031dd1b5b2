/*
 * Turns each mark-all-read result into one toast: a success text when isSuccess is set, otherwise
 * a partial text with completed and attempted counts and a reason.
 */
package com.meldatra.ui.news

import com.meldatra.core.repository.contract.MarkAllReadResult
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.flow.FlowCollector

class MarkAllReadResultCollector(
    private val fragment: NewsFragment
) : FlowCollector<MarkAllReadResult> {
    override suspend fun emit(value: MarkAllReadResult) {
        val firstFailure = value.failures.firstOrNull()
        // Only the first failure is reported; its unread error takes precedence over its marker
        // error, and an empty failure list leaves this null.
        val firstError = firstFailure?.unreadError ?: firstFailure?.markerError
        val message = when {
            value.isSuccess -> fragment.getString(StringResources.all_chats_marked_read)
            firstError != null -> {
                // When the mapper yields no text for the error, the generic mark-read-failed
                // string becomes the reason.
                val reason = fragment.errCodeMapper.resolveError(
                    context = fragment.requireContext(),
                    error = firstError
                ) ?: fragment.getString(StringResources.mark_read_failed)
                fragment.getString(
                    StringResources.mark_all_read_partial,
                    value.completedCount,
                    value.attemptedCount,
                    reason
                )
            }
            else -> {
                // With no error object, e.g. 3 completed of 5 attempted, the counts still show
                // with the generic reason.
                fragment.getString(
                    StringResources.mark_all_read_partial,
                    value.completedCount,
                    value.attemptedCount,
                    fragment.getString(StringResources.mark_read_failed)
                )
            }
        }
        // Toast style depends on isSuccess alone, not on the counts.
        val type = if (value.isSuccess) SnackType.SUCCESS else SnackType.ERROR
        SnackbarToaster.showToast(
            fragment.requireContext(),
            message,
            type
        )
    }
}
