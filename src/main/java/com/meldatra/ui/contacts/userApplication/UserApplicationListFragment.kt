/*
 * Shows incoming friend applications and lets the user accept or reject each one. The view model
 * comes from the activity scope, so it is shared with other fragments of the same activity. After
 * the views are set up, two coroutines collect the view model's application state and error stream
 * while the view is at least STARTED. Agree and reject taps in the adapter call the view model
 * from the view lifecycle scope.
 */
package com.meldatra.ui.contacts.userApplication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.ActionType
import com.meldatra.core.entity.kotlin.RequestFriendApplication
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.databinding.FragmentUserApplicationListBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.UiError
import com.meldatra.ui.contacts.FriendViewModel
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class UserApplicationListFragment :
    BaseFragment<FragmentUserApplicationListBinding>() {
    private val viewModel: FriendViewModel by activityViewModel()
    /**
     * The adapter lives as long as the fragment, not its view, which is why onDestroyView detaches
     * it. Action types other than AGREE and REJECT are ignored.
     */
    private val friendApplicationSectionAdapter =
        FriendApplicationSectionAdapter { friend, type ->
            when (type) {
                ActionType.AGREE -> {
                    // Launching in the view lifecycle scope cancels the request if the view is
                    // destroyed before it finishes.
                    viewLifecycleOwner.lifecycleScope.launch {
                        viewModel.accept(RequestFriendApplication(friend.serverId))
                    }
                }

                ActionType.REJECT -> {
                    viewLifecycleOwner.lifecycleScope.launch {
                        viewModel.reject(RequestFriendApplication(friend.serverId))
                    }
                }

                else -> {}
            }
        }

    private fun observer() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so each restart collects the
            // flow again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.friendApplicationUiState.collect { state ->
                    when (state) {
                        // Loading leaves the current list and visibility as they are.
                        FriendViewModel.UiState.LoadingState2 -> {}

                        is FriendViewModel.UiState.SuccessState -> {
                            val isEmpty = state.sections.isEmpty()
                            bindings?.tvEmptyApplications?.visibility =
                                if (isEmpty) View.VISIBLE else View.GONE
                            bindings?.recyclerView?.visibility =
                                if (isEmpty) View.GONE else View.VISIBLE

                            // For an empty result the placeholder text shows, the list is hidden
                            // and the adapter is cleared without scrolling.
                            if (isEmpty) {
                                friendApplicationSectionAdapter.submitList(emptyList())
                            } else {
                                // The scroll runs in the commit callback, after the diff is
                                // applied, so position 0 refers to the new list.
                                friendApplicationSectionAdapter.submitList(state.sections) {
                                    // scroll back to the first item once the new list is shown
                                    bindings?.recyclerView?.scrollToPosition(0)
                                }
                            }
                        }

                        is FriendViewModel.UiState.ErrorState -> {
                            // An error clears the rows but leaves the empty-text and list
                            // visibility as the last success set them.
                            friendApplicationSectionAdapter.submitList(emptyList())
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // When handleError returns false, the code maps the error code to a message,
                // falling back to the raw message, and shows it as an error snackbar.
                viewModel.errorMsg.collect { error ->
                    if (!handleError(
                            UiError(
                                errCode = error.errCode,
                                errMsg = error.message,
                                source = error.source,
                            )
                        )
                    ) {
                        val mapped = errCodeMapper.resolve(
                            context = requireContext(),
                            errCode = error.errCode,
                            fallbackMsg = error.message,
                            source = error.source,
                        )
                        SnackbarToaster.showToast(
                            requireActivity(),
                            mapped,
                            SnackType.ERROR
                        )
                    }
                }
            }
        }
    }

    private fun uiInit() {
        bindings?.run {
            // Back pops the navigation back stack instead of finishing the activity.
            this.titleBar.setOnBackClickListener { findNavController().popBackStack() }
            this.recyclerView.apply {
                adapter = friendApplicationSectionAdapter
                layoutManager = LinearLayoutManager(requireContext())
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before collection starts, so the adapter and layout manager exist when
        // the first state arrives.
        uiInit()
        observer()
    }

    override fun onDestroyView() {
        // Detaching before super lets the old RecyclerView be released while the fragment keeps
        // the adapter.
        bindings?.recyclerView?.adapter = null
        super.onDestroyView()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentUserApplicationListBinding {
        return FragmentUserApplicationListBinding.inflate(inflater, container, attachToRoot)
    }

}
