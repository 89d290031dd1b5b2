/*
 * Clears the message history of the fragment's group when clicked, then tells the user whether it
 * worked with a toast. The repository call runs in a coroutine on the fragment's view-lifecycle
 * scope, so the work is cancelled when the view is destroyed.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.lifecycle.lifecycleScope
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import timber.log.Timber

class ClearSessionClick(private val fragment: GroupDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            // The success toast shows only if clearMessageSession returns without throwing. Any
            // other exception than cancellation is logged and shown as a failure toast.
            try {
                fragment.conversationRepository.clearMessageSession(
                    chatSessionId = 0,
                    groupId = fragment.args.groupId
                )
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    fragment.getString(StringResources.clear_success),
                    SnackType.SUCCESS
                )
            } catch (e: CancellationException) {
                // Rethrowing lets cancellation propagate. Without it, the general Exception catch
                // below would swallow a cancelled job and show a failure toast for a view that is
                // already gone.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "clearMessageSession failed")
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    fragment.getString(StringResources.clear_failed),
                    SnackType.ERROR
                )
            }
        }
    }
}
