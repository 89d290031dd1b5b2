/*
 * Lets the user edit the remark name shown for a friend. The field starts with the name from the
 * navigation arguments. Submitting trims the text and sends it to the view model, and the view
 * model's state drives an error or success toast. onViewCreated sets up keyboard handling, the
 * field, the event and state observers, and then the click listeners, in that order. The friend's
 * user ID and starting name both come from args.
 */
package com.meldatra.ui.user.remark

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
import com.meldatra.sdk.LimitResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentFriendRemarkBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.LoadingState
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Remark name editing fragment
 */
class FriendRemarkFragment : BaseFragment<FragmentFriendRemarkBinding>() {

  private val viewModel: FriendRemarkViewModel by viewModel()
  private val args: FriendRemarkFragmentArgs by navArgs()

  override fun inflateBinding(
      inflater: LayoutInflater,
      container: ViewGroup?,
      attachToRoot: Boolean,
  ): FragmentFriendRemarkBinding {
    return FragmentFriendRemarkBinding.inflate(inflater, container, attachToRoot)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Both callbacks use safe calls on bindings, so they do nothing once the view binding is gone.
    setupKeyboardStatePreservation(
        showKeyboard = { bindings?.etRemarkName?.requestEditFocusAndShowKeyboard() },
        hideKeyboard = {
          bindings?.etRemarkName?.hideKeyboard()
          bindings?.etRemarkName?.clearEditFocus()
        })

    setupViews()
    observeUiEvent(viewModel.uiEvent)
    setupObservers()
    setupClickListeners()
  }

  private fun setupViews() {
    // When the caller passed no name, this is the args default.
    bindings?.etRemarkName?.setText(args.remarkName)
  }

  private fun setupObservers() {
    val uiState = viewModel.uiState
    // Collection is tied to the view lifecycle. It runs only while the view is at least STARTED
    // and begins again when the view returns to that state.
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        uiState.collect { state ->
          if (state.loadingState == LoadingState.Loading) return@collect
          when {
            state.hasError -> {
              // This relies on error being set whenever hasError is true. When a state has both an
              // error and data, the error is shown.
              val error = state.error!!
              val errorMsgRes =
                  errCodeMapper.resolveWithMessage(requireContext(), error.errCode, error.errMsg)
              // The message mapped from the error code and the error message is shown as an error
              // toast.
              SnackbarToaster.showToast(
                  requireContext(), errorMsgRes, SnackType.ERROR)
            }
            state.hasData -> {
              SnackbarToaster.showToast(
                  requireContext(), getString(StringResources.success), SnackType.SUCCESS)
            }
          }
        }
      }
    }
  }

  private fun setupClickListeners() {
    bindings?.titleBar?.setOnBackClickListener { findNavController().popBackStack() }
    bindings?.btSubmit?.setOnClickListener { submitRemark() }
  }

  private fun submitRemark() {
    // Leading and trailing spaces are dropped. A missing binding or text gives an empty name, and
    // that name still reaches the view model.
    val remarkName = bindings?.etRemarkName?.getText()?.trim().orEmpty()
    // The limit is read from an integer resource. With a limit of 20, "  Alice  " trims to 5
    // characters and is sent, while a 21-character name is dropped without any message.
    val maxLength = resources.getInteger(LimitResourceIds.limit_remark_name)
    // Names longer than the configured limit are not submitted
    if (remarkName.length > maxLength) return
    // The outcome comes back through uiState and is handled in setupObservers.
    viewModel.updateRemark(args.friendUserId, remarkName)
  }
}
