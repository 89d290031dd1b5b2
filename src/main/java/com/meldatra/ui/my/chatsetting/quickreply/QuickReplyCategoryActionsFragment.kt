/*
 * Shows rename and delete actions for the quick-reply category whose id arrives as the categoryId
 * navigation argument. Rename navigates to the name screen with the same id. Delete opens a
 * destructive confirm dialog whose callback records the confirmation and asks the shared view
 * model to delete. While the view is at least STARTED, the view model state is watched, and the
 * page is left once the loaded snapshot lacks the category. The CategoryDeleted flow event also
 * leaves the page.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentQuickReplyCategoryActionsBinding
import com.meldatra.ui.utils.SafeNavUtils
import kotlinx.coroutines.launch

class QuickReplyCategoryActionsFragment : QuickReplyFlowFragment<FragmentQuickReplyCategoryActionsBinding>() {
    private val args: QuickReplyCategoryActionsFragmentArgs by navArgs()
    /**
     * Set only in the confirm dialog callback. A category that disappears for any other reason
     * therefore takes a single pop instead of returning to the manage page.
     */
    private var deleteConfirmed: Boolean = false
    /**
     * Never reset, so after the first exit, later state emissions or a CategoryDeleted event
     * cannot pop a second screen. Both the collector and onFlowEvent may react to the same
     * deletion.
     */
    private var leaving: Boolean = false

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentQuickReplyCategoryActionsBinding {
        return FragmentQuickReplyCategoryActionsBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBar.setOnBackClickListener { requestBack() }

        binding.cfbRename.setOnClickListener {
            SafeNavUtils.navigateSafely(
                findNavController(),
                QuickReplyCategoryActionsFragmentDirections.actionQuickReplyCategoryActionsToName(args.categoryId)
            )
        }
        binding.cfbDelete.setOnClickListener {
            val dialog = QuickReplyDialogs.createConfirmDialogWithDefaults(
                context = requireContext(),
                title = getString(StringResources.quick_reply_delete_category_title),
                message = getString(StringResources.quick_reply_delete_category_message),
                actionText = getString(StringResources.quick_reply_delete_action),
                destructive = true
            ) {
                deleteConfirmed = true
                viewModel.deleteCategory(args.categoryId)
            }
            dialog.closeWithPage()
        }

        val stateFlow = viewModel.state
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                stateFlow.collect { state ->
                    // Leave the page once the category no longer exists in the loaded snapshot
                    val exists = state.snapshot?.categories?.any { it.id == args.categoryId } == true
                    // A null snapshot means nothing is loaded yet, so a missing category is acted
                    // on only once a snapshot exists. For example, snapshot categories a and b
                    // with categoryId c leaves the page.
                    if (state.snapshot != null && !exists) {
                        if (deleteConfirmed) {
                            leaveAfterDelete()
                        } else {
                            leaveOnce()
                        }
                    }
                }
            }
        }
    }

    private fun leaveAfterDelete() {
        if (leaving) return
        leaving = true
        // Pops back to the manage fragment and keeps it on the stack. popBackStack returns false
        // when that destination is not in the back stack, and then a single plain pop is used.
        if (!findNavController().popBackStack(ResourceIds.quickReplyManageFragment, false)) {
            findNavController().popBackStack()
        }
    }

    private fun leaveOnce() {
        if (leaving) return
        leaving = true
        findNavController().popBackStack()
    }

    /**
     * Retry re-sends the delete for the same categoryId.
     */
    override fun onRetry() {
        viewModel.deleteCategory(args.categoryId)
    }

    /**
     * Returns true only for CategoryDeleted, after leaving toward the manage page; every other
     * event returns false.
     */
    override fun onFlowEvent(event: QuickReplyResult2): Boolean {
        return when (event) {
            QuickReplyResult2.CategoryDeleted -> {
                leaveAfterDelete()
                true
            }
            else -> false
        }
    }
}
