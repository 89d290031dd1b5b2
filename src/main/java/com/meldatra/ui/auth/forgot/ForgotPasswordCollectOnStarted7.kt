package com.meldatra.ui.auth.forgot

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.login.InviteCodeValidator
import kotlinx.coroutines.flow.Flow

/**
 * 验证码错误信息收集
 */
private suspend inline fun collectOnStarted7(
                fragment: Fragment,
                flow: Flow<Int>,
                mBinder: ForgotPasswordFragment
) {

    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

        flow.collect { errCode ->

            mBinder.bindings?.apply {

                // Any code error resets every pending control. Code loading stops and the get-code
                // button becomes clickable again before the error shows.
                vivVerify.apply {
                    hideLoading()
                    setGetCodeClickable(true)
                }

                lbvNext.hideLoading()

                lbvComplete.hideLoading()

                InviteCodeValidator.showError(mBinder.requireContext(), errCode)
            }
        }
    }
}
