/*
 * Screen for editing the user's remark name inside one group. On view creation it wires the
 * keyboard behaviour, the title bar, the submit button and the text field, starts collectors for
 * two view model states, and then asks the view model to load using the group id from the
 * navigation arguments. Each text change is pushed into the view model, so submitting needs no
 * arguments. The load state fills the field or shows an error snackbar. The update state either
 * shows a success snackbar and navigates back, or puts the error on the field.
 */
package com.meldatra.ui.chat.groupDetail.remark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupRemarkUserNameBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class GroupRemarkUserNameFragment : BaseFragment<FragmentGroupRemarkUserNameBinding>() {

    private val viewModel: GroupRemarkUserNameViewModel by viewModel()
    private val args: GroupRemarkUserNameFragmentArgs by navArgs()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentGroupRemarkUserNameBinding {
        return FragmentGroupRemarkUserNameBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first callback focuses the name field and raises the keyboard. The second hides the
        // keyboard and then drops focus.
        setupKeyboardStatePreservation(
            {
                bindings?.etGroupName?.requestEditFocusAndShowKeyboard()
            },
            {
                bindings?.etGroupName?.hideKeyboard()
                bindings?.etGroupName?.clearEditFocus()
            }
        )
        initView()
        initListener()
        initObserver()
        initData()
    }

    private fun initView() {
        bindings?.titleBar?.setTitle(StringResources.edit_group_nickname)
    }

    private fun initData() {
        // The view model is given the group id before the load is requested.
        viewModel.setGroupId(args.groupId)
        Timber.d("Setting group ID: ${args.groupId}")
        viewModel.loadGroupInfo()
    }

    private fun initListener() {
        bindings?.apply {
            titleBar.setOnBackClickListener {
                findNavController().navigateUp()
            }
            
            btnSubmit.setOnClickListener {
                updateGroupRemarkName()
            }
            
            // Every edit overwrites the view model's remark name. Whatever the field last held is
            // what the update at submit time works from.
            etGroupName.setOnTextChangedListener { text ->
                viewModel.setGroupRemarkName(text)
            }
        }
    }

    private fun initObserver() {
        // Collect both states only while the view is at least STARTED
        val loadState = viewModel.loadState
        // Each collector runs in its own coroutine tied to the view lifecycle. Collection stops
        // below STARTED and restarts on return. If the binding is null when a state arrives, that
        // state is dropped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                loadState.collect { state ->
                    bindings?.apply {
                        // Idle and Loading change nothing on screen. Only success and error act.
                        when (state) {
                            is DataResult.Idle -> {

                            }

                            is DataResult.SuccessResult<*> -> {
                                // The success payload is not read. The text comes from the view
                                // model's current groupRemarkName value instead.
                                val groupRemarkName = viewModel.groupRemarkName.value
                                etGroupName.setText(groupRemarkName)
                                Timber.d("Setting group remark name in EditText: '$groupRemarkName'")
                            }

                            is DataResult.ErrorResult -> {
                                // Load failures are turned into a message by errCodeMapper and
                                // shown as an error snackbar. The field keeps whatever it held.
                                val errorMessage = errCodeMapper.resolve(
                                    requireContext(),
                                    state.errCode,
                                    state.message,
                                    state.source
                                )
                                SnackbarToaster.show(requireContext(), errorMessage, SnackType.ERROR)
                            }

                            DataResult.Loading -> {

                            }
                        }
                    }
                }
            }
        }

        val updateState = viewModel.updateState
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                updateState.collect { state ->
                    bindings?.apply {
                        when (state) {
                            is DataResult.Idle -> {

                            }

                            is DataResult.SuccessResult<*> -> {
                                SnackbarToaster.show(
                                    requireContext(),
                                    getString(StringResources.success),
                                    SnackType.SUCCESS
                                )
                                // On success the screen closes straight after the snackbar is
                                // shown.
                                findNavController().navigateUp()
                            }

                            is DataResult.ErrorResult -> {
                                val errorMessage = errCodeMapper.resolve(
                                    requireContext(),
                                    state.errCode,
                                    state.message,
                                    state.source
                                )
                                // Update failures appear inline on the field instead of as a
                                // snackbar. The user stays on the screen and can edit and submit
                                // again.
                                etGroupName.setError(errorMessage)
                            }

                            DataResult.Loading -> {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries no text of its own. The view model already holds the name from the text change
     * listener.
     */
    private fun updateGroupRemarkName() {
        viewModel.updateGroupRemarkName()
    }
}
