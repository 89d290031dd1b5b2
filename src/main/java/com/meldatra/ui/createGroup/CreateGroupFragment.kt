/*
 * Builds the screen for creating a group from the members passed in navigation arguments, a typed
 * name and an optional cropped avatar. onViewCreated sets up the member grid and listeners, starts
 * collecting the view model's flows, and then hands the argument members to the view model, which
 * emits them back for display. Tapping create checks the name and asks the view model's policy
 * whether to go ahead. With an avatar, the image is uploaded first and the group is created when
 * uploadAvatarEvent reports back. Without one, the group is created directly, and a success event
 * shows a toast and leaves the screen.
 */
package com.meldatra.ui.createGroup

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentCreateGroupBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.memberSelection.adapter.SelectedTargetAdapter
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.extension.navigateSafely
import com.meldatra.ui.utils.setThrottledClickListener
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Create Group Fragment
 */
class CreateGroupFragment : BaseFragment<FragmentCreateGroupBinding>() {

    private val viewModel: CreateGroupViewModel by viewModel()
    /**
     * selectedMembers may be null, which onViewCreated treats as an empty member list.
     */
    private val args: CreateGroupFragmentArgs by navArgs()

    /**
     * This must be assigned before the selectedMembers collector runs, because that collector
     * calls submitList on it without a null check.
     */
    private lateinit var selectedMembersAdapter: SelectedTargetAdapter

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) =
        FragmentCreateGroupBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI runs before observeViewModel so the adapter exists when the member collector
        // first receives a list.
        setupUI()
        setupListeners()
        observeViewModel()
        observeUploadAvatarEvent()
        uploadHeadImg()

        // Set selected members from args
        val selectedMembers = args.selectedMembers?.toList() ?: emptyList()
        // The members are pushed only after the collectors have been launched; the grid and count
        // are filled from viewModel.selectedMembers rather than directly from args.
        viewModel.setSelectedMembers(selectedMembers)
    }

    private fun setupUI() {
        bindings?.apply {
            // Setup RecyclerView for selected members
            selectedMembersAdapter = SelectedTargetAdapter { target ->
                viewModel.removeMember(target)
            }
            rvMember.apply {
                // Four members per row.
                layoutManager = GridLayoutManager(context, 4)
                adapter = selectedMembersAdapter
            }
        }
    }

    private fun setupListeners() {
        bindings?.apply {
            // Back button
            titleBar.setOnBackClickListener {
                findNavController().navigateUp()
            }

            // Create button with throttle protection
            btnCreate.setThrottledClickListener {
                createGroup()
            }

            // Avatar picker
            ivAvatar.setOnClickListener {
                findNavController().navigateSafely(CreateGroupFragmentDirections.actionChooseCameraPhotosBottomSheet())
            }

            // Group name input
            editText.setOnTextChangedListener { text ->
                if (text.isNotEmpty()) {
                    // Clear error when user types
                    editText.hideError()
                } else {
                    // Clearing the field shows the same minimum-length error that createGroup
                    // shows on submit.
                    editText.setError(getString(StringResources.min_length, 1))
                }
            }
        }
    }

    private fun observeViewModel() {
        // Observe selected members for the count
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.selectedMembers.collect { members ->
                selectedMembersAdapter.submitList(members)
                // The count label is formatted with the list size, so removing a member through
                // the adapter callback updates both the grid and the count.
                bindings?.tvGroupCount?.text = getString(StringResources.group_member_symbol, members.size)
            }
        }

        // Observe default group name
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.defaultGroupName.collect { defaultName ->
                bindings?.editText?.apply {
                    // The default name only fills an empty field, so it never overwrites text
                    // already present.
                    if (defaultName.isNotEmpty() && getText().isEmpty()) {
                        setText(defaultName)
                    }
                }
            }
        }

        // Observe UI state for title bar and loading
        viewLifecycleOwner.lifecycleScope.launch {
            // Only this collector and the upload-event collector pause below STARTED; the other
            // collectors run for the whole view lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    // Disable the title bar's right button while loading
                    bindings?.titleBar?.setRightButtonEnabled(!state.isLoading)

                    // Show/hide loading indicator
                    bindings?.pbInit?.visibility = if (state.isLoading) View.VISIBLE else View.GONE

                    // Handle errors — handleError first, error code mapper as fallback
                    state.errorMessage?.let { errorMessage ->
                        val consumed = handleError(UiError(state.errCode, errorMessage, state.source))
                        if (!consumed) {
                            // The fallback UiError also carries state.i18nKey, which the
                            // handleError attempt above does not pass.
                            val msg = errCodeMapper.resolveError(requireContext(), UiError(state.errCode, errorMessage, state.source, state.i18nKey))
                            SnackbarToaster.showToast(requireContext(), msg, SnackType.ERROR)
                        }
                        // Clearing the error stops a later state emission from showing the same
                        // message again.
                        viewModel.clearError()
                    }
                }
            }
        }

        // Observe create group event
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.createGroupEvent.collect { event ->
                when (event) {
                    is CreateGroupEvent.CreateGroupSuccessEvent -> {
                        val message = getString(StringResources.create_success)
                        SnackbarToaster.showToast(
                            requireContext(),
                            message,
                            SnackType.SUCCESS
                        )

                        // Navigate back
                        findNavController().popBackStack()
                        // The second pop also removes the back stack entry beneath this screen.
                        findNavController().popBackStack()
                    }
                    else -> {}
                }
            }
        }

        // Observe avatar changes
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.groupAvatarUri.collect { uri ->
                bindings?.ivAvatar?.setImageURI(uri)
                // A null uri still reaches setImageURI above but skips the Glide load.
                uri?.let {
                    bindings?.ivAvatar?.let { imageView ->
                        GlideUtil.displayUri(requireContext(), it, imageView, true, true, placeholderType = ImagePlaceholder.GROUP)
                    }
                }
            }
        }
    }

    private fun createGroup() {
        // Returns silently if the view binding is already gone.
        val currentBindings = bindings ?: return
        // Get group name from edit text
        val groupName = currentBindings.editText.getText().trim()

        // The name is trimmed first, so a name made only of spaces, such as "   ", is rejected
        // here.
        if (groupName.isEmpty()) {
            currentBindings.editText.setError(getString(StringResources.min_length, 1))
            return
        }

        // Evaluate creation attempt through ViewModel's policy
        handleCreateGroup()
    }

    /**
     * Evaluates the group creation attempt through the ViewModel's policy.
     */
    private fun handleCreateGroup() {
        // BLOCK_PENDING does nothing and BLOCK_DENIED shows a toast; any other result proceeds to
        // creation.
        when (viewModel.evaluateCreateAttempt()) {
            GroupCreationAttempt.BLOCK_PENDING -> {
                // Pending state — no action
            }
            GroupCreationAttempt.BLOCK_DENIED -> {
                showCreateGroupDenied()
            }
            else -> {
                // Create group — upload avatar first if selected
                val currentBindings = bindings ?: return
                // The name is read and trimmed again rather than passed in from createGroup.
                val groupName = currentBindings.editText.getText().trim()
                val currentAvatar = viewModel.groupAvatarUri.value
                if (currentAvatar != null) {
                    // The group is not created here; creation continues in
                    // observeUploadAvatarEvent once the upload result arrives.
                    viewModel.uploadHeadImg(currentAvatar)
                } else {
                    // Without an avatar, both trailing arguments are empty strings.
                    viewModel.createGroup(groupName, "", "")
                }
            }
        }
    }

    private fun showCreateGroupDenied() {
        // A fixed code is resolved through errCodeMapper, with an empty message and
        // ErrSource.UNKNOWN.
        val denyMessage = errCodeMapper.resolve(requireContext(), 20738, "", ErrSource.UNKNOWN)
        SnackbarToaster.showToast(requireContext(), denyMessage, SnackType.ERROR)
    }

    private fun observeUploadAvatarEvent() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uploadAvatarEvent.collect { event ->
                    when (event) {
                        is CreateGroupResult.Success -> {
                            // The uploaded image URL becomes the third createGroup argument. This
                            // is skipped if the binding is gone by then.
                            bindings?.editText?.getText()?.trim()?.let { groupName ->
                                viewModel.createGroup(groupName, "", event.imageUrl)
                            }
                        }
                        is CreateGroupResult.Error -> {
                            // handleError first, error code mapper as fallback
                            if (!handleError(UiError(event.errCode, event.message, event.source))) {
                                // This fallback path runs only when handleError did not consume
                                // the error.
                                val msg = errCodeMapper.resolve(requireContext(), event.errCode, event.message, event.source)
                                SnackbarToaster.showToast(requireContext(), msg, SnackType.ERROR)
                                // After an unconsumed upload error, the group is still created,
                                // with no image. A consumed error creates nothing.
                                bindings?.editText?.getText()?.trim()?.let { groupName ->
                                    viewModel.createGroup(groupName, "", "")
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun uploadHeadImg() {
        // The cropped image arrives as a String under "cropUri" in this entry's saved state. The
        // observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        findNavController().currentBackStackEntry?.savedStateHandle
            ?.getLiveData<String>("cropUri")
            ?.observe(viewLifecycleOwner) { result ->
                result?.let {
                    // The previous avatar is cleared before the new uri is set, and the
                    // groupAvatarUri collector then shows the new one.
                    viewModel.clearAvatar()
                    viewModel.setGroupAvatarUri(Uri.parse(it))
                }
            }
    }
}
