package com.meldatra.ui.auth.forgot

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

private suspend inline fun collectOnStarted5(
                fragment: Fragment,
                flow: Flow<Int>,
                mBinder: ForgotPasswordFragment
) {
    // Collects only while the view is at least STARTED, and starts again each time it returns
    // there.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(ForgotPasswordCollector5(mBinder))
    }
}
