/*
 * Provides the shared base for the fragments of one quick reply flow, which share a single view
 * model scoped to the quick_reply_nav graph. System back presses go through canLeave and onBack. A
 * state collector watches the unavailable flag: it shows one warning toast and pops the whole
 * graph. One-off events go first to the subclass hook onFlowEvent, and any event it does not
 * consume falls through to common dialogs or toasts. Dialogs created here are recorded through
 * closeWithPage and dismissed when the view is destroyed.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.viewbinding.ViewBinding
import chat.support.ByteSizeFormatter
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.BaseFragment
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

abstract class QuickReplyFlowFragment<VB : ViewBinding> : BaseFragment<VB>() {
    /**
     * The instance is created by the factory on first access from any fragment in the graph, and
     * it lives until that graph leaves the back stack, so every screen of the flow sees the same
     * state and events.
     */
    val viewModel: QuickReplyManageViewModel by navGraphViewModels(
        ResourceIds.quick_reply_nav
    ) {
        QuickReplyManageViewModelFactory()
    }
    /**
     * Holds the dialogs tied to the current view: closeWithPage adds to it and onDestroyView
     * empties it.
     */
    private val viewDialogs = mutableListOf<Dialog>()
    /**
     * Set once the unavailable state has been acted on and never reset in this class, so the toast
     * and exitFlow run at most once per fragment instance, and every later event is dropped.
     */
    private var unavailableHandled = false

    /**
     * Records the receiver and returns it unchanged, so it can be chained directly after a dialog
     * factory call.
     */
    fun <T : Dialog> T.closeWithPage(): T = also(viewDialogs::add)

    /**
     * Back navigation is blocked while the state reports busy; subclasses may tighten or relax
     * this.
     */
    open fun canLeave(): Boolean =
        !viewModel.state.value.busy

    /**
     * When canLeave is false, the call does nothing, and because the back callback is enabled, a
     * system back press is consumed without navigating.
     */
    fun requestBack() {
        if (canLeave()) onBack()
    }

    /**
     * The inclusive pop removes every destination of the flow at once, which also releases the
     * graph-scoped view model.
     */
    fun exitFlow() {
        findNavController().popBackStack(ResourceIds.quick_reply_nav, true)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is tied to viewLifecycleOwner, so it is removed with the view; while it is
        // registered, it intercepts every back press before the default navigation.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requestBack()
                }
            }
        )
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // repeatOnLifecycle restarts collection on each return to STARTED and receives the
                // current state again, so distinctUntilChanged alone does not stop a repeat; the
                // unavailableHandled flag does.
                viewModel.state
                    .map { state -> state.unavailable }
                    .distinctUntilChanged()
                    .collect { unavailable ->
                        if (!unavailable) return@collect
                        if (unavailableHandled) return@collect
                        unavailableHandled = true
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(StringResources.quick_reply_unavailable),
                            SnackType.WARNING
                        )
                        exitFlow()
                    }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Once the flow is exiting because it is unavailable, events are ignored;
                // otherwise a subclass returning true from onFlowEvent stops the common handling.
                viewModel.events.collect { event ->
                    if (unavailableHandled) return@collect
                    if (onFlowEvent(event)) return@collect
                    handleCommonEvent(event)
                }
            }
        }
    }

    /**
     * Returns true to mark the event handled and skip handleCommonEvent; the default consumes
     * nothing.
     */
    open fun onFlowEvent(event: QuickReplyResult2): Boolean = false

    /**
     * Invoked by the retry button of the SaveFailed and UploadFailed dialogs; it does nothing
     * unless a subclass overrides it.
     */
    open fun onRetry() = Unit

    /**
     * By default this pops only the current destination and stays inside the flow if earlier
     * screens remain.
     */
    open fun onBack() {
        findNavController().popBackStack()
    }

    override fun onDestroyView() {
        // Closes every dialog recorded by closeWithPage before the view goes away, so none
        // outlives the page that opened it.
        viewDialogs.forEach(Dialog::dismiss)
        viewDialogs.clear()
        super.onDestroyView()
    }

    private fun handleCommonEvent(event: QuickReplyResult2) {
        when (event) {
            // Conflict, NeedsRefetch and RefetchFailed all wire their neutral button to
            // viewModel::refetchAfterConflict, so retrying after a failed reload uses the same
            // refetch path.
            QuickReplyResult2.Conflict ->
                QuickReplyDialogs.createConfirmDialogWithDefaults(
                    context = requireContext(),
                    title = getString(StringResources.quick_reply_conflict_title),
                    message = getString(StringResources.quick_reply_conflict_message),
                    neutralText = getString(StringResources.quick_reply_refetch),
                    onNeutral = viewModel::refetchAfterConflict
                ).closeWithPage()

            QuickReplyResult2.LimitReached ->
                QuickReplyDialogs.createInfoDialog(
                    context = requireContext(),
                    title = getString(StringResources.quick_reply_limit_dialog_title),
                    message = getString(StringResources.quick_reply_limit_dialog_message),
                    positiveText = getString(StringResources.quick_reply_confirm)
                ).closeWithPage()

            is QuickReplyResult2.NeedsRefetch ->
                QuickReplyDialogs.createConfirmDialogWithDefaults(
                    context = requireContext(),
                    title = getString(StringResources.quick_reply_refetch_title),
                    message = errCodeMapper.resolveError(requireContext(), event.error),
                    neutralText = getString(StringResources.quick_reply_refetch),
                    onNeutral = viewModel::refetchAfterConflict
                ).closeWithPage()

            QuickReplyResult2.RefetchFailed ->
                QuickReplyDialogs.createConfirmDialogWithDefaults(
                    context = requireContext(),
                    title = getString(StringResources.quick_reply_load_failed_title),
                    message = getString(StringResources.quick_reply_load_failed_retry),
                    neutralText = getString(StringResources.quick_reply_retry),
                    onNeutral = viewModel::refetchAfterConflict
                ).closeWithPage()

            is QuickReplyResult2.ShowError -> toast(
                errCodeMapper.resolveError(
                    requireContext(),
                    event.error
                )
            )

            is QuickReplyResult2.SaveFailed ->
                QuickReplyDialogs.createConfirmDialogWithDefaults(
                    context = requireContext(),
                    title = getString(StringResources.quick_reply_save_failed_title),
                    message =
                        errCodeMapper.resolveError(requireContext(), event.error) +
                            "\n" +
                            getString(StringResources.quick_reply_save_failed_message),
                    neutralText = getString(StringResources.quick_reply_retry),
                    onNeutral = ::onRetry
                ).closeWithPage()

            // Unlike the refetch dialogs, save and upload failures delegate retry to the subclass
            // through onRetry, because only the screen knows what to resend.
            QuickReplyResult2.UploadFailed ->
                QuickReplyDialogs.createConfirmDialogWithDefaults(
                    context = requireContext(),
                    title = getString(StringResources.quick_reply_upload_failed),
                    message = getString(StringResources.quick_reply_upload_failed_message),
                    neutralText = getString(StringResources.quick_reply_retry),
                    onNeutral = ::onRetry
                ).closeWithPage()

            is QuickReplyResult2.AttachmentTooLarge -> SnackbarToaster.showToast(
                requireContext(),
                getString(
                    if (event.isImage) {
                        // The limit given by event.maxBytes is converted with
                        // ByteSizeFormatter.toMegabytes and passed as the format argument of the
                        // chosen image or file message.
                        StringResources.quick_reply_image_too_large_add
                    } else {
                        StringResources.quick_reply_file_too_large_add
                    },
                    ByteSizeFormatter.toMegabytes(event.maxBytes)
                ),
                SnackType.ERROR
            )

            is QuickReplyResult2.Invalid -> toast(
                errCodeMapper.resolveError(
                    requireContext(),
                    event.error
                )
            )

            // These events need no shared UI; a screen that reacts to them must do so in
            // onFlowEvent. Listing them keeps the when exhaustive.
            QuickReplyResult2.OrderSaved,
            QuickReplyResult2.ItemDeleted,
            QuickReplyResult2.CategorySaved,
            QuickReplyResult2.CategoryDeleted,
            QuickReplyResult2.DraftSaved,
            QuickReplyResult2.Leave,
            is QuickReplyResult2.LatestContent -> Unit
        }
    }

    /**
     * Resolves the resource id to text and shows it through the same warning toast used for error
     * messages.
     */
    fun toast(message: Int) = toast(getString(message))

    private fun toast(message: String) =
        SnackbarToaster.showToast(
            requireContext(),
            message,
            SnackType.WARNING
        )
}
