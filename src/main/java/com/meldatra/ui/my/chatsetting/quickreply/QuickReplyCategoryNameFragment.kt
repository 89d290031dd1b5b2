/*
 * Screen for adding or renaming a quick-reply category: a null categoryId means add, otherwise the
 * current name from the view model's snapshot is prefilled. Each text edit and each state emission
 * collected while started calls render, which recomputes the counter, the error text, the field
 * background and the save button from the current text plus the view model's state. Save and retry
 * both send the text to saveCategory with the same id, and the CategorySaved flow event closes the
 * screen. Back goes through categoryNameChanged to decide whether a discard dialog is needed
 * first.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import chat.support.InputCheckResult
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentQuickReplyCategoryNameBinding
import kotlinx.coroutines.launch
import java.text.NumberFormat

class QuickReplyCategoryNameFragment : QuickReplyFlowFragment<FragmentQuickReplyCategoryNameBinding>() {
    private val args by navArgs<QuickReplyCategoryNameFragmentArgs>()

    private companion object {
        // Fallback limit for the counter, used only when there is no snapshot or it has no
        // categoryNameMaxLength.
        const val NAME_MAX_LENGTH = 20
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ) = FragmentQuickReplyCategoryNameBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categoryId = args.categoryId
        binding.titleBar.setTitle(
            if (categoryId == null) StringResources.quick_reply_add_category
            else StringResources.quick_reply_rename_category
        )
        binding.titleBar.setOnBackClickListener { requestBack() }
        // Prefill only on first creation, so a recreated screen does not reset the field to the
        // stored name; an id missing from the snapshot leaves the field empty.
        if (savedInstanceState == null && categoryId != null) {
            val source = viewModel.state.value.snapshot?.categories
                ?.firstOrNull { it.id == categoryId }?.name
            binding.etCategoryName.setText(source.orEmpty())
        }
        binding.etCategoryName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // The prefill above runs before this watcher is added, so it does not trigger render;
            // the state collection below performs the first render.
            override fun afterTextChanged(s: Editable?) = render()
        })
        binding.btnSave.setOnButtonClickListener { save() }
        val state = viewModel.state
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                state.collect { render() }
            }
        }
    }

    private fun render() {
        val source = binding.etCategoryName.text.toString()
        // This limit only feeds the counter text; validity comes from categoryNameCheck, and the
        // count uses textRules.countUnits, which need not equal source.length.
        val limit = viewModel.state.value.snapshot?.categoryNameMaxLength ?: NAME_MAX_LENGTH
        val result = viewModel.categoryNameCheck(source)
        binding.tvCategoryCounter.text = binding.root.formatCounter(
            current = viewModel.textRules.countUnits(source),
            total = limit
        )
        // Only the first error case applies to an empty field: it checks as Blank but shows
        // nothing until the user types.
        val error = when (result) {
            InputCheckResult.Ok -> null
            // An untouched empty field shows no error; only non-empty text that still checks as
            // Blank (e.g. "   ") is flagged.
            InputCheckResult.Blank -> if (source.isNotEmpty()) getString(StringResources.quick_reply_error_blank) else null
            is InputCheckResult.TooLong -> getString(
                StringResources.quick_reply_error_category_too_long,
                NumberFormat.getIntegerInstance().format(result.length)
            )
        }
        binding.tvCategoryError.isGone = error == null
        binding.tvCategoryError.text = error
        binding.etCategoryName.setBackgroundResource(
            if (error == null) DrawableResourceIds.bg_quick_reply_field else DrawableResourceIds.bg_quick_reply_field_error
        )
        val busy = viewModel.state.value.busy
        // Loading follows busy, and the button is enabled only for valid text while idle; e.g.
        // valid text while busy shows loading and stays disabled.
        binding.btnSave.setLoadingState(busy, result == InputCheckResult.Ok && !busy)
    }

    private fun save() {
        viewModel.saveCategory(args.categoryId, binding.etCategoryName.text.toString())
    }


    override fun onBack() {
        // Unchanged text pops straight away; changed text shows the discard dialog, whose confirm
        // action pops.
        if (viewModel.categoryNameChanged(args.categoryId, binding.etCategoryName.text.toString())) {
            QuickReplyDialogs.createDiscardDialog(requireContext()) { findNavController().popBackStack() }.closeWithPage()
        } else {
            findNavController().popBackStack()
        }
    }

    /**
     * Returns true only for CategorySaved, which it handles; every other event returns false.
     */
    override fun onFlowEvent(event: QuickReplyResult2) = when (event) {
        QuickReplyResult2.CategorySaved -> {
            // Pops back to the categories screen and keeps it (inclusive false); if that screen is
            // not on the back stack this returns false, so a single pop is done instead.
            if (!findNavController().popBackStack(ResourceIds.quickReplyCategoriesFragment, false)) {
                findNavController().popBackStack()
            }
            true
        }
        else -> false
    }

    /**
     * Retrying repeats the same save with the text currently in the field.
     */
    override fun onRetry() = save()
}
