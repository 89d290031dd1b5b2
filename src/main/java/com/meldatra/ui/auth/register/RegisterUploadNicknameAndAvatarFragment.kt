/*
 * Runs the registration step where the user adds an avatar, a nickname and an optional password,
 * and uses the LoginViewModel shared across the auth navigation graph for every request. An avatar
 * path comes back from the picker and crop screens through the current back stack entry's saved
 * state under "cropUri". That path is shown and uploaded, and a successful upload triggers a
 * user-info refresh. The complete button checks the password and sends nickname and password to
 * completeRegistrationProfile. Success there, or tapping "set later", logs into VChatCore with the
 * id and token cached earlier. Three flows (upload, profile completion, user info) are collected
 * only while the view is at least STARTED.
 */
package com.meldatra.ui.auth.register

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.login.PasswordValidator
import com.meldatra.core.core.VChatCore
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentRegisterUploadNickNameAndAvatarBinding
import com.meldatra.ui.auth.login.AuthEntry
import com.meldatra.ui.auth.login.LoginViewModel
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.utils.SafeNavUtils
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * The view model is owned by the vchat_auth_nav back stack entry, so it outlives this screen and
 * holds state from the other auth screens; that entry must be on the back stack when viewModel is
 * first read. updateAvatar keeps the last cropped image path.
 */
class RegisterUploadNicknameAndAvatarFragment :
    BaseFragment<FragmentRegisterUploadNickNameAndAvatarBinding>() {
    // 使用认证导航图共享的 LoginViewModel
    val viewModel: LoginViewModel by viewModel(
        ownerProducer = { findNavController().getBackStackEntry(ResourceIds.vchat_auth_nav) }
    )

    // 用户设置的头像
    private var updateAvatar: String? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): FragmentRegisterUploadNickNameAndAvatarBinding {
        return FragmentRegisterUploadNickNameAndAvatarBinding.inflate(
            inflater,
            container,
            attachToRoot,
        )
    }

    /**
     * Takes no navigation step itself and only hands the cached credentials to VChatCore.login;
     * the `!!` throws if either "id" or "token" was never cached.
     */
    fun jumpToMain() {
        val id = CacheUtils.getString("id")
        val token = CacheUtils.getString("token")
        VChatCore.login(id!!, token!!)
    }


    /**
     * Enables the button without looking at the nickname, so the calls from the text watcher only
     * re-apply the same state.
     */
    private fun updateCompleteButtonState() {
        bindings?.let {
            it.lbvComplete.isEnabled = true
            it.lbvComplete.setTextColor(ColorIds.foreground_fourth)
        }
    }

    private fun uploadHeadImg() {
        // The picker/crop destination writes "cropUri" into this entry's saved state when it pops
        // back here. The observer is tied to viewLifecycleOwner, so it stops when the view is
        // destroyed.
        findNavController().currentBackStackEntry?.let { backStackEntry ->
            backStackEntry.savedStateHandle.getLiveData<String>("cropUri")
                .observe(
                    viewLifecycleOwner,
                    Observer { cropUri ->
                        cropUri?.let { path ->
                            bindings?.let {
                                updateAvatar = path
                                // 隐藏默认头像
                                it.ivDefaultAvatar.visibility = View.GONE
                                // The image is set directly for an immediate preview and then
                                // loaded again through GlideUtil into the same view.
                                val uri = Uri.parse(path)
                                // 设置 URI
                                it.ivAvatar.setImageURI(uri)
                                // 通过 GlideUtil 加载头像
                                GlideUtil.displayUri(
                                    requireContext(),
                                    uri,
                                    it.ivAvatar,
                                    true,
                                    true
                                )

                                // 上传头像
                                viewModel.uploadHeadImg(uri)
                                // 清除 savedStateHandle 中的 cropUri
                                val currentEntry = findNavController().currentBackStackEntry
                                // Removing the key stops a later observer, such as one from a
                                // recreated view, from getting the same path and uploading it
                                // again.
                                currentEntry?.savedStateHandle?.remove<String>("cropUri")
                            }
                        }
                    }
                )
        }

        // Loading states are skipped, so the upload shows no progress on screen; only errors and
        // results are handled.
        val uiStateUploadHeadImg = viewModel.uiStateUploadHeadImg
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiStateUploadHeadImg.collect { state ->
                    // 只处理非 Loading 状态
                    if (state.loadingState == LoadingState.Loading) {
                        return@collect
                    }

                    // 处理错误
                    val error = state.error
                    if (error != null) {
                        // handleError returns true when it has dealt with the error itself; only
                        // otherwise is the mapped message shown as a toast.
                        if (!handleError(error)) {
                            val errorMessage = errCodeMapper.resolveError(requireContext(), error)
                            SnackbarToaster.showToast(
                                requireContext(),
                                errorMessage,
                                SnackType.ERROR,
                            )
                        }
                        // The error is consumed after it is shown, so a restarted collection does
                        // not show the same error again if the flow still holds it.
                        viewModel.consumeUploadHeadImgError(error)
                        return@collect
                    }

                    // 处理成功：刷新用户信息
                    if (state.hasData) {
                        Timber.d("uploadHeadImg success - refreshing user info, avatarUrl=${state.data}")
                        // A successful upload only triggers a refresh of the user info; that
                        // result is just logged by the collector further down.
                        viewModel.getUserInfo()
                    }
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // 进入完善资料流程，不允许时返回登录页
        viewModel.enterAuth(AuthEntry.PROFILE)
        // enterAuth must run before the check so the view model knows which entry point is being
        // asked about. When it is refused, the stack pops back to loginFragment and keeps it. The
        // early return then skips every listener and collector below.
        if (!viewModel.isProfileAllowed()) {
            findNavController().popBackStack(ResourceIds.loginFragment, false)
            return
        }

        updateCompleteButtonState()
        // 监听昵称输入变化
        bindings?.let {
            // Only onTextChanged acts; the other two callbacks are required by TextWatcher and do
            // nothing.
            it.etNickName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    // 更新完成按钮状态
                    updateCompleteButtonState()
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        // 点击暂时完成，跳转到主页
        bindings?.tvSetLater?.setOnClickListener {
            // Skips the profile request entirely and logs in with the cached credentials.
            jumpToMain()
        }

        // Step 2: password field instant verification
        bindings?.pivPwdStep2?.let { pivStep2 ->
            pivStep2.onVerifyTextChanged { text ->
                bindings?.pivPwdStep2?.let { piv ->
                    if (text.isEmpty()) {
                        // An empty password means the user set none, so no error is shown; the
                        // same emptiness rule is used on submit below.
                        piv.clearError()
                    } else if (!PasswordValidator.isValid(text)) {
                        piv.setError(StringResources.password_strength_invalid)
                    } else {
                        piv.clearError()
                    }
                }
            }
        }

        bindings?.let {
            it.lbvComplete.setOnClickListener {
                bindings?.let { bindings ->
                    val nickName = bindings.etNickName.text?.toString()?.trim().orEmpty()
                    val password = bindings.pivPwdStep2.getInputText()
                    // The password is optional: empty passes, but a non-empty value that fails
                    // PasswordValidator shows the error and returns before any request. For
                    // example, "" goes on, while any non-empty text that fails validation stops
                    // here.
                    if (password.isNotEmpty() && !PasswordValidator.isValid(password)) {
                        bindings.pivPwdStep2.setError(StringResources.password_strength_invalid)
                        return@setOnClickListener
                    }
                    // Empty values are sent as null. A nickname of only spaces trims to "" and is
                    // sent as null too.
                    viewModel.completeRegistrationProfile(
                        nickName.takeIf { it.isNotEmpty() },
                        password.takeIf { it.isNotEmpty() }
                    )
                }
            }
            // The chosen image does not come back through this call. It arrives later through the
            // "cropUri" observer set up in uploadHeadImg.
            it.ivAvatar.setOnClickListener {
                // 头像区域点击跳转到拍照/相册选择页面，带拍照功能
                SafeNavUtils.navigateSafely(
                    findNavController(),
                    RegisterUploadNicknameAndAvatarFragmentDirections.actionChooseCameraPhotosBottomSheet()
                )
            }
        }

        // Monitor avatar upload
        uploadHeadImg()

        // Monitor registration profile completion
        val uiStateCompleteProfile = viewModel.uiStateCompleteProfile
        // Loading shows the button spinner, and both the error and the data branch hide it again.
        // An error toast is built from errCode and errMsg. Data shows a success toast and then
        // logs in through jumpToMain.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiStateCompleteProfile.collect { state ->
                    if (state.loadingState == LoadingState.Loading) {
                        bindings?.lbvComplete?.showLoading()
                    } else if (state.hasError) {
                        bindings?.lbvComplete?.hideLoading()
                        // hasError implies error is set, so the `!!` holds here.
                        val error = state.error!!
                        val errorMessage = errCodeMapper.resolveWithMessage(
                            requireContext(),
                            error.errCode,
                            error.errMsg
                        )
                        SnackbarToaster.showToast(
                            requireContext(),
                            errorMessage,
                            SnackType.ERROR
                        )
                    } else if (state.hasData) {
                        bindings?.lbvComplete?.hideLoading()
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(StringResources.success),
                            SnackType.SUCCESS
                        )
                        jumpToMain()
                    }
                }
            }
        }

        // 监听刷新用户信息结果
        val userInfo = viewModel.userInfo
        // Refresh results are only logged. Any other DataResult variant is ignored, so a failure
        // here does not block the flow.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                userInfo.collect { result ->
                    when (result) {
                        is DataResult.SuccessResult -> {
                            Timber.d("User info refreshed successfully")
                        }
                        is DataResult.ErrorResult -> {
                            Timber.w("Failed to refresh user info: ${result.message}")
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
