/*
 * Lets the user edit a nickname and submit it through a view model shared across the main
 * navigation graph, then reacts to the update result. When the view is created, the fragment
 * resets the update state, wires back and keyboard handling, fills the field from the navigation
 * argument and then starts collecting results. Every text change revalidates the field, so blank
 * text shows an error and disables the submit button. On success it shows a toast and navigates
 * up. On error it logs the code and shows a resolved message.
 */
package com.meldatra.ui.my.personalInfo.nickname

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentNickNameBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.my.MyViewModelFactory
import com.meldatra.ui.my.MyViewModel
import kotlinx.coroutines.launch
import androidx.core.content.ContextCompat
import timber.log.Timber

class NickNameFragment : BaseFragment<FragmentNickNameBinding>() {
  private val args by navArgs<NickNameFragmentArgs>()
  /**
   * Scoped to the nav graph, so this instance and its update state are shared with other fragments
   * in that graph rather than created for each screen.
   */
  private val myViewModel by navGraphViewModels<MyViewModel>(ResourceIds.vchat_main_nav) {
    MyViewModelFactory()
  }

  private fun editTextUI() { with(bindings ?: return) {
    etNickName.setText(args.nickName)
    etNickName.selectAll()
    etNickName.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        validateNickname(s?.toString() ?: "")
      }
      override fun afterTextChanged(editable: Editable?) {}
    })

    // Needed because the text was set before the watcher was attached, so the watcher never saw
    // it. For example, an empty argument starts with the button disabled and the error shown.
    validateNickname(args.nickName)

    btSubmit.setOnClickListener {
      // Trimming keeps surrounding spaces out of the submitted name. The blank check also drops
      // whitespace-only input, so no update is requested for it.
      val nickname = etNickName.getText().trim().toString()
      if (nickname.isNotBlank()) {
        myViewModel.updateNickName(nickname)
      }
    }
  }
  }

  private fun observe() {
    val updateNickName = myViewModel.updateNickName

    viewLifecycleOwner.lifecycleScope.launch {
      // Results are handled only while the view is at least STARTED, so the toast and the
      // navigation never run while the screen is in the background.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        updateNickName.collect { res ->
          when (res) {
              DataResult.Loading -> Unit
            is DataResult.Idle -> {}

            is DataResult.SuccessResult -> {
              SnackbarToaster.showToast(requireContext(),
                  getString(StringResources.nickname_updated), SnackType.SUCCESS)

              findNavController().navigateUp()
            }

            is DataResult.ErrorResult -> {
              Timber.d(
                  "NickNameFragment: updateNickName error: errCode=${res.errCode}")
              val errResolver = errCodeMapper
              val errMsg =
                  errResolver.resolve(requireContext(), res.errCode, res.message, res.source)
              SnackbarToaster.showToast(requireContext(), errMsg, SnackType.ERROR)
            }
          }
        }
      }
    }
  }

  private fun validateNickname(text: String) { with(bindings ?: return) {
    val isEmpty = text.isBlank()
    if (isEmpty) {
      etNickName.setError(StringResources.nickname_empty)
    } else {
      etNickName.hideError()
    }
    btSubmit.isEnabled = !isEmpty
    btSubmit.setTextColor(ContextCompat.getColor(requireContext(), if (isEmpty) ColorIds.foreground_disable else ColorIds.foreground_inverse))
  }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Runs before observe() starts collecting, so the collector begins from a reset state rather
    // than from a result left in the shared view model by an earlier visit.
    myViewModel.resetUpdateNickNameState()

    bindings?.titleBar?.setOnBackClickListener { findNavController().popBackStack() }

    setupKeyboardStatePreservation(showKeyboard = {
      bindings?.etNickName?.requestEditFocusAndShowKeyboard()
      bindings?.etNickName?.selectAll()
    }, hideKeyboard = {
      bindings?.etNickName?.hideKeyboard()
      bindings?.etNickName?.clearEditFocus()
    })

    editTextUI()
    observe()
  }

  override fun inflateBinding(
    inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean
  ) = FragmentNickNameBinding.inflate(inflater, container, attachToRoot)
}
