/*
 * Lets the user choose which tags a contact belongs to, and holds all changes locally until they
 * are confirmed. Tags arrive through the view model's tagsState. A tag is marked selected when its
 * member list holds the contact's id, and a trailing add-new entry is appended. allTags is the one
 * source that both adapters are rebuilt from. Taps on either list edit allTags and the two pending
 * lists, and Confirm sends the staged removals and additions to the view model, then clears both
 * lists.
 */
package com.meldatra.ui.contacts.tag

import adapter.TagListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.meldatra.core.entity.kotlin.ResponseTagItem
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.LimitResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentTagBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class TagFragment : BaseFragment<FragmentTagBinding>() {

    private val viewModel: TagViewModel by viewModel()
    private val tagFragmentArgs : TagFragmentArgs by navArgs()
    /**
     * Id of the contact whose tags are edited. It is 0 until onViewCreated reads it from the
     * navigation arguments.
     */
    private var currentUserId = 0L

    private lateinit var existingTagsAdapter: TagListAdapter
    private lateinit var allTagsAdapter: TagListAdapter

    /**
     * Working copy of every loaded tag plus the add-new item, carrying the selection flags changed
     * on this screen. Both adapters show lists derived from it.
     */
    private var allTags: MutableList<ResponseTagItem> = mutableListOf()
    /**
     * Tags the contact already belongs to and is marked to leave. Entries are unique by id and are
     * sent on confirm.
     */
    private val pendingRemoveTags = mutableListOf<ResponseTagItem>()
    /**
     * Tags newly chosen for the contact. Entries are unique by id and are sent on confirm.
     */
    private val pendingAddTags = mutableListOf<ResponseTagItem>()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean,
    ) = FragmentTagBinding.inflate(inflater, container, attachToParent)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        setupAdapters()
        setupClickListeners()
        // currentUserId is assigned after the collectors are set up. Collection only begins once
        // the view reaches STARTED, after this method returns, so processTagStatus always sees the
        // real id.
        observeViewModel()

        // Lấy userId
        currentUserId = tagFragmentArgs.userId

        // Load dữ liệu
        viewModel.loadTags()
    }

    private fun initViews() {
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }
    }

    private fun setupAdapters() {
        // In the selected list, a tag the contact already belonged to (isRemovable) toggles a
        // pending removal on each tap and stays visible with isPending set. A tag that was only
        // staged for adding is dropped from the selection at once.
        existingTagsAdapter = TagListAdapter(
            onTagClick = { tag ->
                if (tag.isRemovable) {
                    if (tag.isPending) {
                        cancelPendingRemove(tag)
                    } else {
                        setTagAsPendingRemove(tag)
                    }
                } else {
                    removeFromSelected(tag)
                }
            },
            isExistingTag = true
        )

        // In the full list, the add-new item opens the name dialog. Existing memberships ignore
        // taps here, since they are removed from the other list. Staged additions are unselected,
        // and any other tag is staged for adding unless it is full.
        allTagsAdapter = TagListAdapter(
            onTagClick = { tag ->
                when {
                    tag.isNewTag -> {
                        showAddNewTagDialog()
                    }

                    tag.isSelected && tag.isRemovable -> {
                        // Tag đã được chọn và có thể xóa → không làm gì
                    }

                    tag.isSelected -> {
                        // Tag đã được chọn và không thể xóa → xóa khỏi danh sách đã chọn
                        removeFromSelected(tag)
                    }

                    // Uses the member count from the last load, which does not include staged
                    // additions. With a limit of 50, a tag with 50 members is refused and one with
                    // 49 is added.
                    tag.tagCount >= CacheUtils.getTagMemberLimit() -> {
                        // Giới hạn thành viên → hiển thị cảnh báo
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(
                                StringResources.tag_out_of_limit,
                                CacheUtils.getTagMemberLimit()
                            ),
                            SnackType.WARNING
                        )
                    }

                    else -> {
                        // Thực hiện logic mặc định → thêm tag vào danh sách đã chọn
                        addToSelected(tag)
                    }
                }
            },
            isExistingTag = false
        )

        // Both lists lay their chips out in rows, starting from the start edge.
        bindings?.rvExistingTags?.apply {
            layoutManager = FlexboxLayoutManager(requireContext()).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
                alignItems = AlignItems.FLEX_START
            }
            adapter = existingTagsAdapter
        }

        bindings?.rvAllTags?.apply {
            layoutManager = FlexboxLayoutManager(requireContext()).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
                alignItems = AlignItems.FLEX_START
            }
            adapter = allTagsAdapter
        }
    }

    private fun setupClickListeners() {
        bindings?.textViewEdit?.setOnClickListener {
            findNavController().navigateSafely(TagFragmentDirections.actionTagFragmentToContactTagsFragment())
        }

        bindings?.tvConfirm?.setOnClickListener {
            confirmAllPendingActions()
        }
    }

    private fun observeViewModel() {
        // Each of the four collectors runs only while the view is at least STARTED and is
        // cancelled below that state. Null, Idle and Loading results are ignored.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.tagsState.collect { result ->
                    when(result) {
                        null, DataResult.Idle -> Unit
                        is DataResult.Loading -> Unit
                        is DataResult.SuccessResult -> updateTagsList(result.data)
                        is DataResult.ErrorResult -> {
                            SnackbarToaster.showToast(requireContext(), errCodeMapper.resolve(requireContext(),result.errCode, result.message, result.source), SnackType.ERROR)
                        }
                    }
                }
            }
        }

        // Xử lý kết quả tạo tag mới
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A successful create only shows a toast; nothing here adds the new tag to
                // allTags.
                viewModel.createTagState.collect { result ->
                    when(result) {
                        null, DataResult.Idle -> Unit
                        is DataResult.Loading -> Unit
                        is DataResult.SuccessResult -> {
                            SnackbarToaster.showToast(requireContext(), getString(StringResources.success), SnackType.SUCCESS)
                        }
                        is DataResult.ErrorResult -> {
                            SnackbarToaster.showToast(requireContext(), errCodeMapper.resolve(requireContext(),result.errCode, result.message, result.source), SnackType.ERROR)
                        }
                    }
                }
            }
        }

        // Xử lý kết quả thêm bạn vào tag
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Result of the add request made by confirmAllPendingActions. The pending lists
                // were already cleared when the request was made, so an error here does not
                // restore them.
                viewModel.addFriendToTagState.collect { result ->
                    when(result) {
                        null, DataResult.Idle -> Unit
                        is DataResult.Loading -> Unit
                        is DataResult.SuccessResult -> {
                            SnackbarToaster.showToast(requireContext(), getString(StringResources.success), SnackType.SUCCESS)
                        }
                        is DataResult.ErrorResult -> {
                            SnackbarToaster.showToast(requireContext(), errCodeMapper.resolve(requireContext(),result.errCode, result.message, result.source), SnackType.ERROR)
                        }
                    }
                }
            }
        }

        // Xử lý kết quả xóa bạn khỏi tag
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Result of the remove request made by confirmAllPendingActions. The same clearing
                // applies, so a failure leaves nothing staged.
                viewModel.removeFriendFromTagState.collect { result ->
                    when(result) {
                        null, DataResult.Idle -> Unit
                        is DataResult.Loading -> Unit
                        is DataResult.SuccessResult -> {
                            SnackbarToaster.showToast(requireContext(), getString(StringResources.success), SnackType.SUCCESS)
                        }
                        is DataResult.ErrorResult -> {
                            SnackbarToaster.showToast(requireContext(), errCodeMapper.resolve(requireContext(),result.errCode, result.message, result.source), SnackType.ERROR)
                        }
                    }
                }
            }
        }
    }

    private fun showAddNewTagDialog() {
        // Creates the tag under the contact's id passed as a string. The typed name is capped at
        // the length given by the limit_tag_name resource.
        DialogUtils.showInputDialog(
            context = requireContext(),
            title = getString(StringResources.add_tag),
            hint = getString(StringResources.tag_name),
            onConfirm = { tagName ->
                viewModel.createTag(currentUserId.toString(), tagName)
            },
            maxLength = resources.getInteger(LimitResourceIds.limit_tag_name)
        )
    }

    /**
     * Rebuilds allTags from a fresh list, which discards any unconfirmed flag changes in it.
     * pendingAddTags and pendingRemoveTags keep their entries.
     */
    fun updateTagsList(tags: List<ResponseTagItem>) {
        allTags = tags.map { tag ->
            processTagStatus(tag)
        }.toMutableList()

        // Thêm tag "Thêm"
        allTags.add(
            ResponseTagItem(
                id = 0,
                tagName = getString(StringResources.add_new_tag),
                tagCount = 0,
                isNewTag = true
            )
        )

        // The add-new item appended above has id 0 and isNewTag set, so updateTagLists keeps it
        // out of the selected list.
        updateTagLists()
    }

    /**
     * A tag is selected, and also marked removable, when its member list contains currentUserId; a
     * null member list counts as not selected. Removable here means an existing membership, as
     * opposed to a staged addition.
     */
    private fun processTagStatus(tag: ResponseTagItem): ResponseTagItem {
        val isSelected = tag.tagMember?.any { it.id == currentUserId } == true
        return tag.copy(
            isSelected = isSelected,
            isRemovable = isSelected
        )
    }

    /**
     * Staged additions are selected but not removable, which is how both click handlers tell them
     * apart from existing memberships.
     */
    private fun addToSelected(tag: ResponseTagItem) {
        if (!pendingAddTags.any { it.id == tag.id }) {
            pendingAddTags.add(tag)
        }
        updateAllTagsSelection(tag.id, true, false)
        updateTagLists()
    }

    /**
     * Unstages an addition. The tag leaves the selected list because isSelected becomes false.
     */
    private fun removeFromSelected(tag: ResponseTagItem) {
        pendingAddTags.removeAll { it.id == tag.id }
        updateAllTagsSelection(tag.id, false, false)
        updateTagLists()
    }

    /**
     * Keeps the tag selected and removable so it stays in the selected list, with isPending
     * marking it for the adapter.
     */
    private fun setTagAsPendingRemove(tag: ResponseTagItem) {
        if (!pendingRemoveTags.any { it.id == tag.id }) {
            pendingRemoveTags.add(tag)
        }
        updateAllTagsSelection(tag.id, true, true, true)
        updateTagLists()
    }

    /**
     * Restores the tag to a plain existing membership: still selected and removable, with
     * isPending cleared.
     */
    private fun cancelPendingRemove(tag: ResponseTagItem) {
        pendingRemoveTags.removeAll { it.id == tag.id }
        updateAllTagsSelection(tag.id, true, true, false)
        updateTagLists()
    }

    /**
     * Replaces the first tag with this id by a flagged copy, and ignores ids that are not found.
     * isPending defaults to false, so every caller except setTagAsPendingRemove clears it.
     */
    private fun updateAllTagsSelection(
        tagId: Int,
        isSelected: Boolean,
        isRemovable: Boolean,
        isPending: Boolean = false
    ) {
        val index = allTags.indexOfFirst { it.id == tagId }
        if (index != -1) {
            allTags[index] = allTags[index].copy(
                isSelected = isSelected,
                isRemovable = isRemovable,
                isPending = isPending
            )
        }
    }

    private fun updateTagLists() {
        // The selected list leaves out the add-new item. The full list gets a snapshot copy, so
        // later in-place edits of allTags do not change what was submitted.
        val existingTags = allTags.filter { it.isSelected && !it.isNewTag }
        existingTagsAdapter.submitList(existingTags)
        allTagsAdapter.submitList(allTags.toList())
    }

    /**
     * Removals are requested before additions, each as a single call with Long ids, and either
     * call is skipped when its list is empty. Both lists are cleared right after the calls are
     * made, without waiting for results, while allTags keeps its flags.
     */
    private fun confirmAllPendingActions() {
        if (pendingRemoveTags.isNotEmpty()) {
            val removeIds = pendingRemoveTags.map { it.id.toLong() }
            viewModel.removeFriendFromTag(currentUserId, removeIds)
        }
        if (pendingAddTags.isNotEmpty()) {
            val addIds = pendingAddTags.map { it.id.toLong() }
            viewModel.addFriendToTag(currentUserId, addIds)
        }
        pendingRemoveTags.clear()
        pendingAddTags.clear()
    }
}
