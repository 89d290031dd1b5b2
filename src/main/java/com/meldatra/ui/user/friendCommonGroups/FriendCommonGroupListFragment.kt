/*
 * Lists the CommonGroup entries loaded for the navigation argument userId and lets a tap on one
 * open its chat screen. On view creation the fragment starts the view model's load, pushes each
 * emitted groups list into a list adapter while the view is started, and shows every load error
 * event as an error toast. Reaching the bottom of the list asks the view model for more.
 */
package com.meldatra.ui.user.friendCommonGroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.databinding.FragmentFriendCommonGroupListBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class FriendCommonGroupListFragment :
    BaseFragment<FragmentFriendCommonGroupListBinding>() {

    private val args: FriendCommonGroupListFragmentArgs by navArgs()
    private val viewModel: FriendCommonGroupListViewModel by viewModel()

    /**
     * The adapter is created lazily once per fragment instance, so it outlives each view;
     * onDestroyView detaches it.
     */
    private val friendCommonGroupsAdapter by lazy {
        CommonGroupAdapter { group: CommonGroup ->
            Timber.d("Clicked on group: ${group.groupName}")
            // Only group.id is passed to the chat destination; the first and third arguments are
            // always zero.
            findNavController().navigateSafely(
                FriendCommonGroupListFragmentDirections.actionFriendCommonGroupListFragmentToBaseChatFragment(
                    0L,
                    group.id,
                    0L
                )
            )
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentFriendCommonGroupListBinding = FragmentFriendCommonGroupListBinding.inflate(
        inflater, container, attachToRoot
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }
        bindings?.apply {
            recyclerView.apply {
                adapter = friendCommonGroupsAdapter
                layoutManager = LinearLayoutManager(requireContext())

                // Add scroll listener for lazy loading

                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                        // The check runs when scrolling settles, not on every scroll frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // A false result means the list cannot move further down. Each settle
                            // at the bottom calls loadMore again.
                            val canScrollDown = rv.canScrollVertically(1) // 1 = down
                            if (!canScrollDown) {
                                // reached bottom
                                viewModel.loadMore()
                            }
                        }
                    }
                })
            }
        }
        val groups = viewModel.groups
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view stops and restarts when it starts again, so
            // submitList runs only while the view is started.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                groups.collect {
                    friendCommonGroupsAdapter.submitList(it)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // This collector is not gated by STARTED, so errors are shown until the view is
            // destroyed.
            viewModel.loadErrorEvent.collect { error ->
                val errorMessage = errCodeMapper.resolve(
                    requireContext(),
                    error.errCode,
                    "",
                    error.source
                )
                SnackbarToaster
                    .showToast(requireContext(), errorMessage, SnackType.ERROR)
            }
        }
        // Runs on every view creation, including when the user navigates back from the chat
        // screen.
        viewModel.load(args.userId)
    }

    override fun onDestroyView() {
        // Clearing the adapter stops the fragment-scoped adapter from holding the old RecyclerView
        // after the view is gone.
        bindings?.recyclerView?.adapter = null
        super.onDestroyView()
    }
}
