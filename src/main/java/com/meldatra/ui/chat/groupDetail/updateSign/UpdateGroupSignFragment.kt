/*
 * Shows a group's announcement and lets admins or owners edit it, while other users see it
 * read-only. `onViewCreated` sets up the views, listeners and four flow collectors, then starts
 * the load with the group id from the navigation args. Typing pushes the text to the view model,
 * and its `groupSignContent` flows back into the field; an equality check stops that round trip
 * from resetting the text. Editing is allowed only after a successful load and while no update is
 * running or finished, and a successful update shows a toast and leaves the screen. A view-model
 * flag opens the clear-confirmation dialog, and `clearDialog` is the shared reference that
 * dismissal and `onDestroyView` reset.
 */
package com.meldatra.ui.chat.groupDetail.updateSign

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.chat.util.clearFocusAndHideKeyboard
import app.chat.util.showKeyboardWithCursorAtEnd
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentUpdateGroupSignBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.utils.DialogUtils
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.core.content.ContextCompat

class UpdateGroupSignFragment : BaseFragment<FragmentUpdateGroupSignBinding>() {

    private val viewModel: UpdateGroupSignViewModel by viewModel()
    private val args: UpdateGroupSignFragmentArgs by navArgs()
    /**
     * Holds the one open clear-confirmation dialog, so the collector never stacks a second one. It
     * is set back to null by the dialog's dismiss listener and by `onDestroyView`.
     */
    private var clearDialog: AlertDialog? = null

    /**
     * Sets the group id before asking for the announcement. It runs last in `onViewCreated`, after
     * the collectors have been launched.
     */
    private fun initData() {
        viewModel.setGroupId(args.groupId)
        viewModel.loadGroupAnnouncement()
    }

    private fun initListener() {
        val binding = bindings ?: return

        binding.run {
            viewTitleBar.setOnBackClickListener { findNavController().navigateUp() }

            // Non-admin, non-owner users get only back navigation. Their edit area is hidden by
            // `initView`, so the clear button, submit button and text watcher are never wired.
            if (args.isAdmin.not() && args.isOwner.not()) return@run
            ivCloseCircle.setOnClickListener {
                // Setting empty text runs `afterTextChanged`, which pushes an empty string to the
                // view model and fades the clear icon out.
                etGroupSign.setText("")
                etGroupSign.requestFocus()
            }
            btSubmit.setOnClickListener { updateGroupSign() }

            etGroupSign.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    sequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) = Unit

                override fun onTextChanged(
                    sequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) = Unit

                override fun afterTextChanged(editable: Editable?) {
                    val currentCount = editable?.length ?: 0
                    // For example, 37 typed characters show "37/500". The `LengthFilter` set in
                    // `initView` keeps the count at or below `MAX_COUNT`.
                    tvCharCount.text = "${currentCount}/${MAX_COUNT}"
                    // Every edit updates the view model. The emission that comes back is then
                    // ignored by the observer's equality check, so the cursor stays where the user
                    // put it.
                    viewModel.setGroupSignContent(editable?.toString().orEmpty())
                    if (editable == null || editable.isEmpty()) {
                        // Empty text fades the icon to transparent and only sets it to GONE when
                        // the fade ends.
                        ivCloseCircle.animate()
                            .alpha(0f)
                            .setDuration(200)
                            .withEndAction { ivCloseCircle.visibility = View.GONE }
                            .start()
                    } else {
                        // The empty branch leaves the icon GONE, so it is made visible again
                        // before fading back in.
                        ivCloseCircle.visibility = View.VISIBLE
                        ivCloseCircle.animate()
                            .alpha(1f)
                            .setDuration(200)
                            .start()
                    }
                }
            })
        }
    }

    private fun initObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.groupSignContent.collect { content ->
                    bindings?.run {
                        tvGroupSignReadonly.text = content
                        // `setText` runs only when the flow's text differs from the field, for
                        // example after the load. The cursor is then placed at the end of the new
                        // text.
                        if (etGroupSign.text.toString() != content) {
                            etGroupSign.setText(content)
                            etGroupSign.setSelection(etGroupSign.length())
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.clearConfirmationPending.collect { shouldShow ->
                    if (shouldShow && clearDialog == null && (args.isAdmin || args.isOwner)) {
                        clearDialog = DialogUtils.showConfirmDialog(
                            requireContext(),
                            getString(StringResources.clear_group_announcement_title),
                            getString(StringResources.clear_group_announcement_message),
                            getString(StringResources.clear_group_announcement_action),
                            onPrimary = {
                                viewModel.confirmClearAnnouncement()
                                clearDialog?.dismiss()
                            },
                            onCancel = { viewModel.cancelClearAnnouncement() },
                            isDestructivePrimary = true,
                            dismissOnPrimary = false
                        ).apply {
                            // Any dismissal, including confirm, cancel or back, resets the
                            // reference and notifies the view model, so a later request can open a
                            // new dialog.
                            setOnDismissListener {
                                clearDialog = null
                                viewModel.cancelClearAnnouncement()
                            }
                        }
                    } else if (!shouldShow) {
                        // When the flag turns false, an open dialog is closed. Its dismiss
                        // listener then clears `clearDialog`.
                        clearDialog?.dismiss()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loadState.collect { result ->
                    renderInteractionState()
                    // The error toast is skipped once the view's binding is gone.
                    if (bindings != null) {
                        when (result) {
                            is DataResult.ErrorResult -> {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    errCodeMapper.resolve(
                                        requireContext(),
                                        result.errCode,
                                        result.message,
                                        result.source
                                    ),
                                    SnackType.ERROR
                                )
                            }

                            else -> Unit
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.updateState.collect { result ->
                    renderInteractionState()
                    when (result) {
                        is DataResult.SuccessResult<*> -> {
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.success),
                                SnackType.SUCCESS
                            )
                            // After a successful update the screen closes.
                            findNavController().navigateUp()
                        }

                        is DataResult.ErrorResult -> {
                            SnackbarToaster.showToast(
                                requireContext(),
                                errCodeMapper.resolve(
                                    requireContext(),
                                    result.errCode,
                                    result.message,
                                    result.source
                                ),
                                SnackType.ERROR
                            )
                        }

                        else -> Unit
                    }
                }
            }
        }
    }

    private fun initView() {
        val binding = bindings ?: return
        binding.run {
            tvCharCount.text = "0/${MAX_COUNT}"
            viewTitleBar.setTitle(StringResources.group_announcement)

            // Caps input at `MAX_COUNT` characters, so the counter never shows more than 500/500.
            etGroupSign.filters = arrayOf(InputFilter.LengthFilter(MAX_COUNT))

            if (args.isAdmin || args.isOwner) {
                clEdit.visibility = View.VISIBLE
                tvGroupSignReadonly.visibility = View.GONE

                // Start with inputs disabled - will be enabled by renderInteractionState()
                etGroupSign.isEnabled = false
                btSubmit.isEnabled = false
                ivCloseCircle.isEnabled = false
                btSubmit.isVisible = true

                // Ensure focusability for when they get enabled later
                etGroupSign.isFocusable = true
                etGroupSign.isFocusableInTouchMode = true

                // Uses the selector background so the field's look follows its enabled and focused
                // states.
                etGroupSign.background = ContextCompat.getDrawable(
                    requireContext(),
                    DrawableResourceIds.edit_text_background_selector
                )
            } else {
                // Read-only users see only the plain label; the editor and submit button are
                // removed from layout.
                clEdit.visibility = View.GONE
                tvGroupSignReadonly.visibility = View.VISIBLE
                btSubmit.visibility = View.GONE
            }
        }
    }

    private fun renderInteractionState() {
        // For example, an admin whose load succeeded and whose update is idle or failed gets
        // enabled inputs. While the update is Loading or after it succeeds, the inputs are
        // disabled. Non-editors are always disabled.
        val canInteract = (args.isAdmin || args.isOwner) &&
                viewModel.loadState.value is DataResult.SuccessResult &&
                viewModel.updateState.value !is DataResult.Loading &&
                viewModel.updateState.value !is DataResult.SuccessResult

        bindings?.run {
            etGroupSign.isEnabled = canInteract
            btSubmit.isEnabled = canInteract
            ivCloseCircle.isEnabled = canInteract
        }
    }

    private fun updateGroupSign() {
        viewModel.updateGroupSign()
    }

    override fun onDestroyView() {
        // The listener is removed first, so tearing down the view does not call
        // `cancelClearAnnouncement` and cancel a pending confirmation.
        clearDialog?.setOnDismissListener(null)
        clearDialog?.dismiss()
        clearDialog = null
        super.onDestroyView()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentUpdateGroupSignBinding {
        return FragmentUpdateGroupSignBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are configured before listeners and collectors attach, and data loads last.
        initView()
        initListener()
        initObserver()
        initData()
        if (args.isAdmin || args.isOwner) {
            // Keyboard state is preserved only for users who can edit.
            setupKeyboardStatePreservation(
                showKeyboard = {
                    bindings?.run {
                        // The keyboard is shown only while the edit container is visible.
                        if (clEdit.isVisible) {
                            etGroupSign.showKeyboardWithCursorAtEnd()
                        }
                    }
                },
                hideKeyboard = {
                    bindings?.etGroupSign?.clearFocusAndHideKeyboard()
                }
            )
        }
    }

    companion object {
        /**
         * Shared by the input filter and the character counter.
         */
        private const val MAX_COUNT = 500
    }
}
