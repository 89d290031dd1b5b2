/*
 * Shows a friend list from which the user picks one contact, looks up that friend's virtual ID,
 * and returns the choice to the previous screen. Whenever the friend list emits, its user IDs are
 * sent to CreateIDCardViewModel to load virtual IDs. A combined flow of friends, selection, sort
 * option, search query and the virtual-ID state rebuilds the adapter's rows. The title bar's right
 * button looks enabled only while a friend is selected and no load is running. Confirming writes
 * four keyed values into the previous back stack entry's SavedStateHandle and navigates up.
 */
package com.meldatra.ui.chat.idCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.FriendItem
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentCreateIdCardBinding
import com.meldatra.sdk.databinding.LayoutPopupSortMenuBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.contacts.FriendViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateIDCardFragment : BaseFragment<FragmentCreateIdCardBinding>() {
    /**
     * Only its sessionId is read, and it is copied into every row's sessionId.
     */
    private val cardArg: CreateIDCardFragmentArgs by navArgs()

    private val viewModel: FriendViewModel by viewModel()

    /**
     * Its state holds a loadingState, an optional error, and data mapping user ID strings to
     * virtual IDs.
     */
    private val cardViewModel: CreateIDCardViewModel by viewModel()

    /**
     * Tapping a friend enables the confirm button unless virtual IDs are loading, and stores the
     * selection as the string form of the item's numeric id.
     */
    private val createIDCardAdapter: CreateIDCardAdapter =
        CreateIDCardAdapter {
            if (cardViewModel.state.value.loadingState != LoadingState.Loading) {
                bindings?.titleBar?.setRightTextBackground(DrawableResourceIds.bg_button_primary_corner_4)
                bindings?.titleBar?.setRightTextColor(ColorIds.foreground_inverse)
            }
            // The id is the Long parsed from userID, so a userID such as "0042" is stored as "42".
            viewModel.selectFriend(it.id.toString())
        }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): FragmentCreateIdCardBinding {
        return FragmentCreateIdCardBinding.inflate(inflater, container, attachToRoot)
    }

    private fun setupUI() {
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().navigateUp()
        }
        bindings?.tvSort?.setOnClickListener {
            showCustomPopup(it)
        }
        // The button starts with the disabled look; the state observer restyles it on each
        // emission.
        binding.titleBar.setRightTextBackground(DrawableResourceIds.bg_button_disable_corner_4)
        binding.titleBar.setRightTextColor(ColorIds.foreground_disable)
        binding.tvSort.setOnClickListener {
            showCustomPopup(it)
        }
        binding.searchBar.setOnSearchTextChangedListener {
            // Each query change also re-triggers the combined flow below, which lists the query as
            // an input.
            viewModel.setSearchQuery(it.toString())
        }

        bindings?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = createIDCardAdapter
        }
        // Without a selected friend the tap skips every check and goes straight to navigateUp, so
        // no values are handed back.
        bindings?.titleBar?.setOnRightClickListener {
            val selectedId = viewModel.getSelectedFriendItem()
            if (selectedId != null) {
                val idCardResult = cardViewModel.state.value
                // A tap while virtual IDs are loading is ignored, and the screen stays open.
                if (idCardResult.loadingState == LoadingState.Loading) return@setOnRightClickListener
                val error = idCardResult.error
                if (error != null) {
                    // On an error the screen stays open: a warning toast is shown and a reload of
                    // all friends' IDs is started with the second argument set to true.
                    val errMsg = errCodeMapper.resolveError(requireContext(), error)
                    SnackbarToaster.showToast(
                        requireContext(),
                        errMsg,
                        SnackType.WARNING,
                    )
                    // Retry loading the virtual IDs of all friends after a failure
                    cardViewModel.loadVirtualIds(viewModel.friendList.value.map { it.userID }, true)
                    return@setOnRightClickListener
                }
                val virtualIDMap = idCardResult.data.orEmpty()
                // A friend with no entry in the map is still returned, with an empty virtual ID.
                val cardID = virtualIDMap[selectedId.id.toString()].orEmpty()
                // If there is no previous entry nothing is stored, but navigateUp still runs.
                findNavController().previousBackStackEntry?.savedStateHandle?.apply {
                    set(CARD_NICKNAME, selectedId.name)
                    set(CARD_FACE_URL, selectedId.avatarUrl)
                    set(CARD_VIRTUAL_ID, cardID)
                    set(CARD_USER_ID, selectedId.id.toString())
                }
            }
            findNavController().navigateUp()
        }
    }

    private fun showCustomPopup(anchorView: View) {
        val context = anchorView.context
        // No popup is shown once the view binding is gone.
        bindings?.let { fragmentBinding ->
            val popupBinding = LayoutPopupSortMenuBinding.inflate(LayoutInflater.from(context))
            // The popup sizes itself to its content, and the true flag makes it focusable so it
            // can be closed by touching outside it.
            val popupWindow = PopupWindow(popupBinding.root, WRAP_CONTENT, WRAP_CONTENT, true)
            popupWindow.elevation = 30f
            popupWindow.isOutsideTouchable = true
            popupWindow.isFocusable = true
            popupBinding.tvSortName.setOnClickListener {
                // Each menu choice updates the label, passes the matching sort option to
                // FriendViewModel, and closes the popup.
                fragmentBinding.tvSort.text = context.getString(StringResources.menu_sort_by_name)
                viewModel.setSortOption(FriendViewModel.FriendSortOption.NAME)
                popupWindow.dismiss()
            }
            popupBinding.tvSortRecentChat.setOnClickListener {
                fragmentBinding.tvSort.text =
                    context.getString(StringResources.menu_sort_by_recent_chat)
                viewModel.setSortOption(FriendViewModel.FriendSortOption.RECENTLY_CHAT)
                popupWindow.dismiss()
            }
            popupBinding.tvSortRecentAdd.setOnClickListener {
                fragmentBinding.tvSort.text =
                    context.getString(StringResources.menu_sort_by_recent_add)
                viewModel.setSortOption(FriendViewModel.FriendSortOption.RECENTLY_ADDED)
                popupWindow.dismiss()
            }
            popupWindow.showAsDropDown(anchorView)
        }
    }

    private fun setupObservers() {
        val friendList = viewModel.friendList
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                friendList.collect {
                    // Every emission asks for virtual IDs again, without the true flag used by the
                    // retry path.
                    cardViewModel.loadVirtualIds(it.map { friend -> friend.userID })
                }
            }
        }
        val idCardResult = cardViewModel.state
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                idCardResult.collect {
                    // Example: with a friend selected, the button is disabled while loadingState
                    // is Loading and enabled again on the next emission that is not Loading.
                    val isSelected = it.loadingState != LoadingState.Loading &&
                        viewModel.selectedFriendId.value != null
                    binding.titleBar.setRightTextBackground(
                        if (isSelected) {
                            DrawableResourceIds.bg_button_primary_corner_4
                        } else {
                            DrawableResourceIds.bg_button_disable_corner_4
                        },
                    )
                    binding.titleBar.setRightTextColor(
                        if (isSelected) ColorIds.foreground_inverse else ColorIds.foreground_disable,
                    )
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Called inside the coroutine, this repeatOnLifecycle uses the fragment's own
            // lifecycle, while the coroutine itself is cancelled with the view lifecycle scope.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Sort option and search query are ignored in the lambda; they are combined only
                // so that changing them rebuilds the list.
                combine(
                    viewModel.friendList,
                    viewModel.selectedFriendId,
                    viewModel.sortOption,
                    viewModel.searchQuery,
                    cardViewModel.state,
                ) { friends, selectedId, _, _, result ->
                    if (friends.isEmpty()) {
                        // An empty friend list clears the adapter even if virtual IDs are
                        // available.
                        emptyList()
                    } else {
                        val virtualIDs = result.data.orEmpty()
                        friends.map { friend ->
                            FriendItem(
                                id = friend.userID.toLongOrNull() ?: 0L,
                                name = friend.getDisplayName(),
                                avatarUrl = friend.faceURL ?: "",
                                chatId = virtualIDs[friend.userID].orEmpty(),
                                mySessionId = "0",
                                sessionId = cardArg.sessionId.toString(),
                                isSelected = friend.userID == selectedId,
                            )
                        }
                    }
                }.collect { friendsUiList ->
                    createIDCardAdapter.submitList(friendsUiList)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupObservers()
    }

    /**
     * Keys under which the confirm handler stores the chosen friend's data for the previous
     * screen.
     */
    companion object {
        const val CARD_NICKNAME = "CARD_NICKNAME"
        const val CARD_FACE_URL = "CARD_FACE_URL"
        const val CARD_USER_ID = "CARD_USER_ID"
        const val CARD_VIRTUAL_ID = "CARD_VIRTUAL_ID"
    }
}
