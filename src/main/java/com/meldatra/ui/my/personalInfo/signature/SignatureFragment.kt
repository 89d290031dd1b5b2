/*
 * Lets the user edit a personal signature: the screen pre-fills an input with the signature passed
 * as a navigation argument, checks the trimmed text on submit, and hands valid text to a view
 * model shared across the navigation graph. The update result is collected as a flow while the
 * view is at least started. Errors become error toasts, and success shows a toast and leaves the
 * screen. In onViewCreated, the update state is reset first, then observe starts collecting, and
 * only then does editTextUI wire the submit button.
 */
package com.meldatra.ui.my.personalInfo.signature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.navigation.fragment.navArgs
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSignatureBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.my.MyViewModel
import com.meldatra.ui.my.MyViewModelFactory
import kotlinx.coroutines.launch

class SignatureFragment : BaseFragment<FragmentSignatureBinding>() {
    /**
     * Scoped to the navigation graph, so other destinations in that graph share this MyViewModel
     * instance and it outlives this fragment.
     */
    private val myViewModel: MyViewModel by navGraphViewModels(ResourceIds.vchat_main_nav) { MyViewModelFactory() }
    private val args: SignatureFragmentArgs by navArgs()

    /**
     * 编辑文本框UI
     */
    private fun editTextUI() {
        // The argument defaults to empty text when the caller passed none, so the field then
        // starts blank.
        bindings?.etSignature?.apply {
            // 预填充签名内容
            setText(args.signature)
        }

        bindings?.btSubmit?.setOnClickListener {
            val b = bindings ?: return@setOnClickListener
            // Trimming happens before both checks, so outer spaces don't count toward the limit:
            // 52 characters with one space at each end become 50 and pass.
            val signature = b.etSignature.getText().trim().toString()
            // Counts UTF-16 chars, so 50 is allowed and 51 is rejected; an empty string passes
            // both checks and is sent.
            if (signature.length > MAX_SIGNATURE_LENGTH) {
                SnackbarToaster.showToast(
                    requireContext(),
                    getString(StringResources.signature_invalid_length),
                    SnackType.ERROR
                )
                return@setOnClickListener
            }
            // Only line breaks inside the text can reach this check, since trim already removed
            // any at the ends.
            if (signature.contains('\n') || signature.contains('\r')) {
                SnackbarToaster.showToast(
                    requireContext(),
                    getString(StringResources.signature_invalid_newline),
                    SnackType.ERROR
                )
                return@setOnClickListener
            }
            // No result is handled here; observe reacts to whatever updateUserSign emits.
            myViewModel.updateSignature(signature)
        }
    }

    /**
     * 监听更新签名的结果
     */
    private fun observe() {
        val flow = myViewModel.updateUserSign
        // Collection stops when the view drops below STARTED and restarts when it returns, so
        // toasts and navigation run only while the view is started, and a restart collects the
        // flow anew.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect { result ->
                    when (result) {
                        is DataResult.ErrorResult -> {
                            val errCodeMapper = errCodeMapper
                            val errorMessage = errCodeMapper.resolve(
                                requireContext(),
                                result.errCode,
                                result.message,
                                result.source
                            )
                            SnackbarToaster.showToast(requireContext(), errorMessage, SnackType.ERROR)
                        }

                        is DataResult.Loading -> {

                        }

                        is DataResult.Idle -> {}
                        is DataResult.SuccessResult -> {
                            // A success toast is followed by popping the back stack, which leaves
                            // this screen.
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.signature_update_success),
                                SnackType.SUCCESS
                            )
                            // 返回上一页
                            findNavController().popBackStack()
                        }
                    }
                }
            }
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentSignatureBinding = FragmentSignatureBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before observe, so collection of the shared update state begins only after this
        // reset.
        myViewModel.resetUpdateUserSignState()

        // 设置标题栏返回按钮
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().navigateUp()
        }

        // 设置键盘状态保持机制
        setupKeyboardStatePreservation(
            showKeyboard = {
                // 恢复键盘状态：重新显示键盘
                bindings?.etSignature?.requestEditFocusAndShowKeyboard()
            },
            hideKeyboard = {
                // 键盘隐藏：清除编辑焦点
                bindings?.etSignature?.apply {
                    hideKeyboard()
                    clearEditFocus()
                }
            }
        )
        // 监听更新签名的结果
        observe()

        // 编辑框UI
        editTextUI()
    }

    companion object {
        /**
         * 个性签名最大长度
         */
        private const val MAX_SIGNATURE_LENGTH = 50
    }
}
