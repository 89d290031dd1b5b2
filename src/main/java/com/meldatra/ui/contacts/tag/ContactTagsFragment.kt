/*
 * Shows a searchable list of contact tags, lets the user create a tag through an input dialog, and
 * has an edit mode for selecting and deleting tags. Taps from the adapter either open a tag's
 * detail screen or change the selected set, depending on isEditMode. The title bar's right button
 * toggles that mode, and the bottom action button adds a tag in browse mode or deletes the
 * selection in edit mode. The tag list and tag-creation results arrive as DataResult flows from
 * the view model and are collected while the view is started.
 */
package com.meldatra.ui.contacts.tag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.ResponseTagItem
import com.meldatra.core.entity.kotlin.ResponseTagMember
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentContactTagsBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.contact.tag.TagListAdapter

class ContactTagsFragment : BaseFragment<FragmentContactTagsBinding>() {

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentContactTagsBinding {
        return FragmentContactTagsBinding.inflate(inflater, container, attachToRoot)
    }

    private val viewModel: TagViewModel by viewModel()
    /**
     * The adapter is a fragment field, so it outlives each view; its lambdas read isEditMode and
     * selectedTags only when invoked, after both are initialised.
     */
    private val adapter = TagListAdapter(
        onTagClick = { tag ->
            if (!isEditMode) {
                val action =
                    ContactTagsFragmentDirections.actionContactTagsFragmentToContactTagsDetailFragment(
                        tagName = tag.tagName,
                        tagId = tag.id.toLong(),
                        tagCount = tag.tagCount,
                    )
                findNavController().navigateSafely(action)
            }
        },
        onTagChecked = { tag, isChecked ->
            // Matched by tag id, so an edited tag replaces its old entry and never counts twice.
            selectedTags.removeAll { it.id == tag.id }
            if (isChecked) selectedTags.add(tag)
            updateActionButton()
        }
    )
    /**
     * False means browse mode, where the action button adds a tag; true means selection mode,
     * where it deletes the checked tags.
     */
    private var isEditMode = false
    /**
     * Filled only by onTagChecked and emptied whenever edit mode is entered or left, so a
     * selection never carries over between edit sessions.
     */
    private val selectedTags = mutableSetOf<ResponseTagItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupClickListeners()
        observe()

        // This runs on every view creation, so returning to this screen requests the tags again.
        viewModel.loadTags()
    }

    private fun setupViews() {

        bindings?.rvTags?.let { rvTags ->
            rvTags.layoutManager = LinearLayoutManager(requireContext())
            rvTags.adapter = adapter
        }

        bindings?.searchBar?.apply {
            setSearchHint(getString(R.string.search))
            // The same text goes to both the view model and the adapter so their query state
            // matches.
            setOnSearchTextChangedListener { searchText ->
                viewModel.searchTags(searchText.toString())
                adapter.setQuery(searchText.toString())
            }

            // Clearing resets both query holders to the empty string before dropping focus and the
            // keyboard.
            setOnClearClickListener {
                viewModel.searchTags("")
                adapter.setQuery("")
                clearSearchFocus()
                hideKeyboard()
            }
        }
    }

    private fun setupClickListeners() {
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }

        bindings?.titleBar?.setOnRightClickListener {
            if (isEditMode) {
                exitEditMode()
            } else {
                enterEditMode()
            }
        }

        bindings?.btnAction?.setOnClickListener {
            if (isEditMode) {
                deleteSelectedTags()
            } else {
                addNewTag()
            }
        }
    }

    private fun addNewTag() {
        // Input is capped at the limit_tag_name integer resource. The confirmed name goes to
        // createTag, and the createTagState collector handles the outcome.
        DialogUtils.showInputDialog(
            requireContext(),
            title = getString(R.string.add_tag),
            hint = getString(R.string.tag_name),
            onConfirm = { tagName ->
                viewModel.createTag(tagName = tagName, )
            },
            maxLength = resources.getInteger(R.integer.limit_tag_name)
        )
    }

    /**
     * The button starts as delete_count with 0 and stays disabled until a tag is checked. Search
     * is turned off while selecting.
     */
    private fun enterEditMode() {
        isEditMode = true
        selectedTags.clear()

        bindings?.titleBar?.setRightText(getString(R.string.cancel))
        bindings?.btnAction?.text = getString(R.string.delete_count, 0)
        bindings?.btnAction?.isEnabled = false

        adapter.setSelectionMode(true)
        bindings?.searchBar?.setSearchEnabled(false)
    }

    /**
     * Restores the browse-mode label and enabled state, and re-enables and clears the search bar.
     */
    private fun exitEditMode() {
        isEditMode = false
        selectedTags.clear()

        bindings?.titleBar?.setRightText(getString(R.string.edit))
        bindings?.btnAction?.text = getString(R.string.newly_added)
        bindings?.btnAction?.isEnabled = true

        adapter.setSelectionMode(false)
        bindings?.searchBar?.setSearchEnabled(true)
        bindings?.searchBar?.clearSearch()
    }

    /**
     * Has no effect outside edit mode. For example, three checked tags give delete_count formatted
     * with 3 and an enabled button, while zero gives a disabled one. It is also called after each
     * list refresh.
     */
    private fun updateActionButton() {
        if (isEditMode) {
            val count = selectedTags.size
            bindings?.btnAction?.text = getString(R.string.delete_count, count)
            bindings?.btnAction?.isEnabled = count > 0
        }
    }

    private fun deleteSelectedTags() {
        // Guards against a click that arrives with nothing selected.
        if (selectedTags.isEmpty()) return
        // Ids are captured before the selection is cleared on leaving edit mode
        val selectedIds = selectedTags.map { it.id.toLong() }

        DialogUtils.showConfirmDialog(
            requireContext(),
            title = getString(R.string.delete_tag),
            message = getString(R.string.tag_removal_note),
            onConfirm = {
                viewModel.deleteTags(selectedIds)
            },
            cancelable = true,
        )

        // This call does not wait for onConfirm, so edit mode ends whether the user confirms or
        // cancels. Deletion happens only through onConfirm with the captured ids.
        exitEditMode()
    }

    private fun observe() {
        val tagsState = viewModel.tagsState
        // Collection is tied to the view's lifecycle: it is cancelled below STARTED and relaunched
        // on return, and it never runs after the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                tagsState.collect { result ->
                    when (result) {
                        is DataResult.Loading -> {
                        }

                        is DataResult.SuccessResult<*> -> {
                            // The new list replaces the adapter contents and the action button is
                            // re-evaluated. tvEmpty is shown only for an empty list.
                            val tags = result.data as List<ResponseTagItem>
                            adapter.submitList(tags)
                            updateActionButton()

                            bindings?.tvEmpty?.visibility =
                                if (tags.isEmpty()) View.VISIBLE else View.GONE
                        }

                        is DataResult.ErrorResult -> {
                            // The error code, message and source are turned into display text by
                            // errCodeMapper and shown as an error toast.
                            val errorMessage =
                                errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source)
                            SnackbarToaster.showToast(requireContext(),errorMessage, SnackType.ERROR)
                        }

                        DataResult.Idle -> {}
                    }
                }
            }
        }

        val createTagState = viewModel.createTagState
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                createTagState.collect { result ->
                    when (result) {
                        is DataResult.Loading -> {
                        }

                        is DataResult.SuccessResult<*> -> {
                            // A successful create goes straight to the new tag's detail screen
                            // using the returned name and id.
                            val tagMember = result.data as ResponseTagMember
                            findNavController().navigateSafely(
                                ContactTagsFragmentDirections.actionContactTagsFragmentToContactTagsDetailFragment(
                                    tagName = tagMember.name,
                                    tagId = tagMember.id
                                )
                            )
                        }

                        is DataResult.ErrorResult -> {
                            val errorMessage =
                                errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source)
                            SnackbarToaster.showToast(requireContext(),errorMessage, SnackType.ERROR)
                        }

                        DataResult.Idle -> {}
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The adapter is detached before the view is torn down, so the long-lived adapter stops
        // pointing at the destroyed RecyclerView.
        bindings?.rvTags?.adapter = null
        super.onDestroyView()
    }
}
