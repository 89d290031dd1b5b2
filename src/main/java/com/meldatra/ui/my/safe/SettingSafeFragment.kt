/*
 * Lets the user set a first password or change the current one, and shows the bound phone number
 * passed in the navigation arguments. The view model's passwordMode decides which variant the
 * screen shows and which one submit sends. Its updatePassword results drive a toast and, on
 * success, the return to the previous screen. Input is checked locally in submit before the view
 * model is called.
 */
package com.meldatra.ui.my.safe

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
import app.login.PasswordValidator
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSettingSafeBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Account safety: shows the bound phone and sets a first password or changes the current one.
 */
class SettingSafeFragment : BaseFragment<FragmentSettingSafeBinding>() {

    private val viewModel by viewModel<SettingSafeViewModel>()
    private val args by navArgs<SettingSafeFragmentArgs>()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentSettingSafeBinding = FragmentSettingSafeBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBar.setOnBackClickListener { findNavController().popBackStack() }
        // The phone row shows only when a phone number was passed; an empty one hides it.
        binding.layoutPhone.isVisible = args.phone.isNotEmpty()
        // The code's leading plus is stripped and then added back, so telCode "+86" or "86" with
        // phone "12345" both show "+86 12345". An empty code shows the bare number.
        binding.tvPhone.text = if (args.telCode.isNotEmpty()) "+${args.telCode.removePrefix("+")} ${args.phone}" else args.phone
        binding.btSubmit.setOnClickListener { submit() }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED, and it restarts each time
            // the view returns to that state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.passwordMode.collect { mode ->
                        val set = mode == PasswordMode.SET
                        // In SET mode there is no current password, so the old password field is
                        // hidden.
                        binding.pivOldPwd.isVisible = !set
                        binding.tvModifyPasswordTitle.text =
                            getString(if (set) StringResources.set_password else StringResources.modify_password)
                    }
                }
                launch {
                    viewModel.updatePassword.collect { result ->
                        when (result) {
                            is DataResult.SuccessResult<*> -> {
                                SnackbarToaster.showToast(requireContext(), getString(StringResources.success), SnackType.SUCCESS)
                                // The screen is left only after success; on error the user stays
                                // on it with their input to retry.
                                findNavController().popBackStack()
                            }
                            is DataResult.ErrorResult -> SnackbarToaster.showToast(
                                requireContext(),
                                errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source),
                                SnackType.ERROR
                            )
                            else -> Unit
                        }
                    }
                }
            }
        }
    }

    private fun submit() {
        val mode = viewModel.passwordMode.value
        val oldPwd = binding.pivOldPwd.getInputText()
        val newPwd = binding.pivNewPwd.getInputText()
        val confirmPwd = binding.pivConfirmPwd.getInputText()
        // The checks run in this order and only the first failure is shown: a missing old password
        // (MODIFY only), then a new password that PasswordValidator rejects, then a confirmation
        // that differs from the new password.
        when {
            mode == PasswordMode.MODIFY && oldPwd.isEmpty() ->
                binding.pivOldPwd.setError(StringResources.please_enter_old_password)
            !PasswordValidator.isValid(newPwd) ->
                binding.pivNewPwd.setError(StringResources.password_strength_invalid)
            newPwd != confirmPwd ->
                binding.pivConfirmPwd.setError(StringResources.password_not_match)
            else -> viewModel.updatePassword(newPwd, confirmPwd, oldPwd, mode)
        }
    }
}
