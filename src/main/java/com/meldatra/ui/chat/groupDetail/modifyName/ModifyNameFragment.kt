/*
 * Lets the user rename a group: the name field is prefilled from the navigation arguments, a
 * trimmed, non-blank name is sent to the view model, and the view model's state stream drives the
 * submit button and the toasts. On success the trimmed field text is stored under
 * "UPDATED_GROUP_NAME" in the previous back stack entry's saved state, where the earlier screen
 * can read it. onViewCreated sets up keyboard handling, then the views, then event observation,
 * then state observation.
 */
package com.meldatra.ui.chat.groupDetail.modifyName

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
import com.meldatra.sdk.databinding.FragmentModifyNameBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.LoadingState
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyNameFragment : BaseFragment<FragmentModifyNameBinding>() {

    /**
     * Resolved through Koin and scoped to this fragment, so it survives view recreation while the
     * fragment lives.
     */
    private val viewModel: ModifyNameViewModel by viewModel()
    /**
     * Read lazily from the fragment's arguments; a missing groupId or groupName makes the first
     * access throw.
     */
    private val args: ModifyNameFragmentArgs by navArgs()

    // The error state whose toast was last shown, so a re-collected state does not show it again.
    private var shownErrorState: Any? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentModifyNameBinding {
        return FragmentModifyNameBinding.inflate(inflater, container, attachToRoot)
    }

    private fun initViews() {
        // Does nothing if the binding is null.
        bindings?.apply {
            titleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }

            etGroupName.setText(args.groupName)

            btnSubmit.setOnClickListener {
                // Trimming comes before the blank check, so "   " becomes "" and is rejected,
                // while "  Team " is sent as "Team".
                val newName = etGroupName.getText().trim()
                if (newName.isBlank()) {
                    etGroupName.setError("必須包含至少1個字符")
                    return@setOnClickListener
                }

                // Only the trimmed name goes out; the success branch re-reads the field, so it
                // sends back the field's text at that moment.
                viewModel.updateGroupName(args.groupId, newName)
            }
        }
    }

    private fun observeUiState() {
        val uiState = viewModel.uiState
        // Collect the UI state only while the view is at least STARTED
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiState.collect { state ->
                    bindings?.apply {
                        // The branches are checked in order, so a loading state wins even if it
                        // also carries an error or data.
                        when {
                            state.loadingState == LoadingState.Loading -> {
                                btnSubmit.showLoading()
                                btnSubmit.isEnabled = false
                            }
                            state.hasError -> {
                                btnSubmit.hideLoading()
                                btnSubmit.isEnabled = true
                                // This is a reference comparison, so the same state object
                                // replayed after a stop/start cycle is not toasted again, while a
                                // new error state object always is.
                                if (state !== shownErrorState) {
                                    shownErrorState = state
                                    SnackbarToaster.showToast(
                                        requireContext(),
                                        errCodeMapper.resolveError(requireContext(), state.error!!),
                                        SnackType.ERROR
                                    )
                                }
                            }
                            state.hasData -> {
                                btnSubmit.hideLoading()
                                btnSubmit.isEnabled = true

                                // 顯示成功訊息
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.success),
                                    SnackType.SUCCESS
                                )

                                // If there is no previous entry, the safe calls make this a no-op
                                // and nothing is sent back.
                                findNavController().previousBackStackEntry
                                    ?.savedStateHandle?.set("UPDATED_GROUP_NAME", etGroupName.getText().trim())
                            }
                            else -> {
                                // Any other state, such as an idle one, leaves the button usable
                                // with no spinner.
                                btnSubmit.hideLoading()
                                btnSubmit.isEnabled = true
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 設置鍵盤狀態保持
        setupKeyboardStatePreservation(
            showKeyboard = {
                // 恢復時自動聚焦到EditText
                bindings?.etGroupName?.requestEditFocusAndShowKeyboard()
            },
            hideKeyboard = {
                // 隱藏時清除EditText的焦點和鍵盤
                bindings?.etGroupName?.hideKeyboard()
                bindings?.etGroupName?.clearEditFocus()
            }
        )

        initViews()
        // Events are observed before the state collection starts.
        observeUiEvent(viewModel.uiEvent)
        observeUiState()
    }
}
