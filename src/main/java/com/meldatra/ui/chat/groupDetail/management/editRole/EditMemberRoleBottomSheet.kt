/*
 * Bottom sheet for changing a group member's role: make them admin, make them a plain member, or
 * transfer ownership after a confirmation dialog. On view creation it passes the member and the
 * current user's role from the navigation arguments to the view model, wires each option's click
 * to a view model call, and collects four view model streams. The allowed actions decide which
 * options are shown, loading toggles the progress bar, and success or error shows a toast and
 * closes the sheet. Both dismiss and cancel write a "bottom_sheet_dismissed" flag into the
 * previous back stack entry's saved state, so the screen below can react.
 */
package com.meldatra.ui.chat.groupDetail.management.editRole

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.Id
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.BottomSheetEditMemberRoleBinding
import com.meldatra.ui.utils.DialogUtils
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class EditMemberRoleBottomSheet : BottomSheetDialogFragment() {

    private var _binding: BottomSheetEditMemberRoleBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView; reading it
     * outside that window throws.
     */
    private val binding get() = _binding!!

    private val viewModel: EditMemberRoleViewModel by viewModel()
    private val args: EditMemberRoleBottomSheetArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, Id.BottomSheetDialogCircle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = BottomSheetEditMemberRoleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs on every view creation, so a recreated view hands the same navigation arguments to
        // the view model again.
        viewModel.setMemberInfo(args.member, args.currentUserRole)

        setupListeners()
        observeData()
    }

    private fun setupListeners() {
        binding.tvSetAdmin.setOnClickListener {
            viewModel.setAsAdmin(args.member.userId)
        }

        binding.tvSetMember.setOnClickListener {
            viewModel.setAsMember(args.member.userId)
        }

        binding.tvSetOwner.setOnClickListener {
            // Ownership transfer is the only option behind a confirmation step; transferOwnership
            // runs only from onConfirm.
            DialogUtils.showConfirmDialog(
                context = requireContext(),
                title = getString(StringResources.dialog_transfer_owner_title),
                message = getString(StringResources.dialog_transfer_owner_message, viewModel.getMemberName()),
                onConfirm = { viewModel.transferOwnership(args.member.userId) },
                showCancelButton = true,
            )
        }

        binding.cvCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle stops collecting when the view drops below STARTED and restarts on
            // return. Each stream gets its own coroutine because collect suspends until it is
            // cancelled.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.availableActions.collect { actions ->
                    updateActionVisibility(actions)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.errorEvent.collect { event ->
                    if (event is EditMemberRoleViewModel.ErrorEvent.ShowError) {
                        SnackbarToaster.showToast(requireContext(), getString(StringResources.operation_failed), SnackType.ERROR)
                        dismiss()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.operationSuccess.collect { action ->
                    if (action != 0) {
                        Timber.d("Success: $action")
                        SnackbarToaster.showToast(requireContext(), getString(action, viewModel.getMemberName()), SnackType.SUCCESS)
                        // Set before dismiss, so the previous entry receives both "role_changed"
                        // and "bottom_sheet_dismissed".
                        findNavController().previousBackStackEntry?.savedStateHandle?.set("role_changed", true)
                        dismiss() // Tự động dismiss BottomSheet
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.isLoading.collect { isLoading ->
                    binding.progressBar.isVisible = isLoading
                }
            }
        }
    }

    private fun updateActionVisibility(actions: Set<MemberAction>) {
        // Each option is visible only when its action is in the set. An empty set hides all three,
        // leaving only Cancel.
        binding.tvSetAdmin.isVisible = MemberAction.SET_ADMIN in actions
        binding.tvSetMember.isVisible = MemberAction.SET_MEMBER in actions
        binding.tvSetOwner.isVisible = MemberAction.TRANSFER_OWNER in actions
    }

    override fun dismiss() {
        // If there is no previous back stack entry, the flag is skipped but the sheet still
        // closes.
        findNavController().previousBackStackEntry?.savedStateHandle?.set("bottom_sheet_dismissed", true)
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Covers a back press or an outside tap, which cancel the dialog without calling the
        // dismiss override above.
        findNavController().previousBackStackEntry?.savedStateHandle?.set("bottom_sheet_dismissed", true)
        super.onCancel(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view references once the view is gone.
        _binding = null
    }
}
