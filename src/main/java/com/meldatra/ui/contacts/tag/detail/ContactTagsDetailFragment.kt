/*
 * Shows the members of one contact tag and lets the user search them, remove a member, add members
 * through the member-selection screen, and rename or delete the tag. onViewCreated sets the title
 * from the navigation arguments, asks TagViewModel to load the members, wires up the views, and
 * then collects three view-model flows while the view is at least STARTED. Each successful member
 * load stores the member count and member ids, which the add button reads later. A rename changes
 * titleName before the request is sent, and previousTitleName puts the old name back if the
 * request fails.
 */
package com.meldatra.ui.contacts.tag.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.TagMemberAdapter
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.TagMember
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.LimitResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentContactTagsDetailBinding
import com.meldatra.sdk.databinding.PopupTagMoreBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.contacts.tag.TagViewModel
import com.meldatra.ui.memberSelection.MemberSelectionAction
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ContactTagsDetailFragment : BaseFragment<FragmentContactTagsDetailBinding>() {

    internal val viewModel by viewModel<TagViewModel>()
    internal val args: ContactTagsDetailFragmentArgs by navArgs()

    /**
     * Tag name shown in the title bar; it is taken from the arguments only when still unset, and a
     * rename overwrites it before the server answers.
     */
    internal lateinit var titleName: String
    /**
     * Name held before the latest confirmed rename; it stays null until the first rename and is
     * restored only on a rename error.
     */
    private var previousTitleName: String? = null
    /**
     * Only a successful member load updates this and userIds, so before the first load the add
     * button sees 0 members and an empty id list.
     */
    internal var tagMemberSize: Int = 0

    internal var userIds: List<Long> = emptyList()

    /**
     * The adapter is lazy and belongs to the fragment, so one instance outlives any single view; a
     * member click opens the removal confirmation.
     */
    internal val tagMemberAdapter: TagMemberAdapter by lazy {
        TagMemberAdapter { tagMember ->
            onRemoveMember(tagMember)
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentContactTagsDetailBinding = FragmentContactTagsDetailBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the view is recreated while the fragment stays on the back stack, titleName is
        // already set, so a renamed title is kept instead of going back to the argument name.
        if (!::titleName.isInitialized) titleName = args.tagName
        // The members are reloaded every time a view is created, not only the first time.
        viewModel.loadTagMembers(args.tagId)

        setupViews()
        setupRecyclerView()
        observeViewModel()
    }

    private fun setupViews() {
        bindings?.titleBar?.setOnBackClickListener { findNavController().popBackStack() }
        bindings?.titleBar?.setOnRightClickListener { bindings?.titleBar?.let { showCustomPopup(it) } }

        bindings?.searchBar?.apply {
            setSearchHint(getString(StringResources.search))
            setOnSearchTextChangedListener { query ->
                viewModel.searchMembers(query.toString())
                tagMemberAdapter.filter(query.toString())
            }

            setOnClearClickListener {
                viewModel.searchMembers("")
                tagMemberAdapter.filter("")
                clearSearchFocus()
                hideKeyboard()
            }
        }

        bindings?.btnAdd?.setOnClickListener {
            // With a limit of 50 and 50 members loaded, 50 >= 50 blocks navigation; the upgrade
            // message is shown if it is non-empty, otherwise a toast states the limit.
            if (tagMemberSize >= CacheUtils.getTagMemberLimit()) {
                val tipsTitle = CacheUtils.getTagUpgradeMessage()!!
                if (tipsTitle.isNotEmpty()) {
                    VChatCore.showVipMessage(tipsTitle)
                } else {
                    SnackbarToaster.showToast(requireContext(), getString(StringResources.tag_member_limit_reached, CacheUtils.getTagMemberLimit()), SnackType.WARNING)
                }
            } else {
                // Current member ids and count are passed so the selection screen knows who is
                // already tagged and how many slots are used.
                findNavController().navigateSafely(
                    ContactTagsDetailFragmentDirections.actionGlobalMemberSelectionFragment(MemberSelectionAction.ADD_TAG, userIds.toLongArray(), "friends", tagId =  args.tagId, tagMemberSize = tagMemberSize)
                )
            }
        }
    }

    private fun setupRecyclerView() {
        bindings?.rvMembers?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = tagMemberAdapter
        }
    }

    private fun observeViewModel() {
        val tagMembers = viewModel.tagMembers
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches STARTED and is cancelled when it stops,
            // so results are not handled while the view is in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                tagMembers.collect { result ->
                    when (result) {
                        is DataResult.ErrorResult -> {
                            SnackbarToaster.showToast(requireContext(), errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source), SnackType.ERROR)
                        }
                        is DataResult.SuccessResult<List<TagMember>> -> {
                            val members = result.data
                            tagMemberSize = members.size
                            userIds = members.map { it.memberId }
                            tagMemberAdapter.submitList(members)
                            // Title is the name followed by the count in parentheses, e.g.
                            // "Friends" with 3 members gives "Friends(3)".
                            bindings?.titleBar?.setTitle("$titleName(${members.size})")
                            bindings?.tvEmpty?.visibility = if (members.isEmpty()) View.VISIBLE else View.GONE
                        }
                        else -> Unit
                    }
                }
            }
        }

        val renameTag = viewModel.renameTag
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                renameTag.collect { result ->
                    when (result) {
                        is DataResult.ErrorResult -> {
                            // The title bar is updated only on success, so on failure just
                            // titleName is rolled back; the bar still shows the old name.
                            previousTitleName?.let { titleName = it }
                            SnackbarToaster.showToast(requireContext(), errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source), SnackType.ERROR)
                        }
                        is DataResult.SuccessResult<*> -> {
                            // The count here comes from the adapter's current items, not from
                            // tagMemberSize.
                            bindings?.titleBar?.setTitle("$titleName(${tagMemberAdapter.itemCount})")
                        }
                        else -> Unit
                    }
                }
            }
        }

        val removeDeleteTags = viewModel.removeDeleteTags
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                removeDeleteTags.collect { result ->
                    when (result) {
                        is DataResult.ErrorResult -> {
                            SnackbarToaster.showToast(requireContext(), errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source), SnackType.ERROR)
                        }
                        is DataResult.SuccessResult<*> -> {
                            // After the tag is deleted, this screen has nothing left to show, so
                            // it goes back.
                            findNavController().popBackStack()
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    internal fun onRemoveMember(tagMember: TagMember) {
        DialogUtils.showConfirmDialog(
            context = requireActivity(),
            title = getString(StringResources.remove_contact),
            message = getString(StringResources.remove_placeholder_from_tag, tagMember.nickName),
            onConfirm = {
                viewModel.removeMember(tagMember)
                bindings?.searchBar?.clearSearch()
                bindings?.searchBar?.clearSearchFocus()
                bindings?.searchBar?.hideKeyboard()
            },
            isDestructive = true
        )
    }

    private fun showCustomPopup(anchor: View) {
        // A new popup view is inflated on every tap of the right title-bar button.
        val popupBinding = PopupTagMoreBinding.inflate(layoutInflater)
        val widthAndHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        val elevation = 36f

        // The final true makes the window focusable, which together with isOutsideTouchable lets a
        // touch outside dismiss it.
        val popupWindow = PopupWindow(
            popupBinding.root,
            widthAndHeight,
            widthAndHeight,
            true
        )

        popupWindow.isOutsideTouchable = true
        popupWindow.elevation = elevation
        popupBinding.tvChangeName.setOnClickListener {
            popupWindow.dismiss()
            DialogUtils.showInputDialog(requireContext(),
                title = getString(StringResources.change_name),
                hint = getString(StringResources.tag_name),
                maxLength = resources.getInteger(LimitResourceIds.limit_tag_name),
                onConfirm = {
                    previousTitleName = titleName
                    titleName = it
                    viewModel.updateTag(args.tagId, it)
                }
            )
        }

        popupBinding.tvDeleteTag.setOnClickListener {
            popupWindow.dismiss()
            DialogUtils.showConfirmDialog(
                context = requireContext(),
                title = getString(StringResources.delete_tag),
                message = getString(StringResources.tag_removal_note),
                onConfirm = {
                    viewModel.deleteTags(mutableListOf(args.tagId))
                },
                isDestructive = true
            )
        }

        // The popup root has not been laid out yet, so its width is 0 here and offsetX equals the
        // anchor width, e.g. 1080 − 0 = 1080.
        val offsetX = anchor.width - popupBinding.root.width
        val offsetY = 0

        popupWindow.showAsDropDown(anchor, offsetX, offsetY)
        // The search is reset only when the popup actually appeared.
        if (popupWindow.isShowing) {
            bindings?.searchBar?.clearSearch()
            bindings?.searchBar?.clearSearchFocus()
            bindings?.searchBar?.hideKeyboard()
        }
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached here so it stops referring to this
        // view's RecyclerView.
        bindings?.rvMembers?.adapter = null
        super.onDestroyView()
    }
}
