package com.meldatra.ui.common.businessbadge

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import kotlinx.coroutines.launch

/**
 * Creates a badge tracker tied to the fragment's view Lifecycle. The caller re-renders
 * whenever the tracker reports a badge visibility change while the view is started.
 */
fun Fragment.createBusinessBadgeTracker(
    repository: IBusinessBadgeRepository,
    render: (BusinessBadgeTracker) -> Unit
): BusinessBadgeTracker {
    // viewLifecycleOwner throws when the fragment has no view, so call this only between
    // onCreateView and onDestroyView.
    val owner = viewLifecycleOwner
    val tracker = BusinessBadgeTracker(repository, owner.lifecycleScope) {
        owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }
    owner.lifecycleScope.launch {
        // Collection stops below STARTED and restarts on return, and the StateFlow re-delivers its
        // current value, so render runs again after each restart.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            tracker.visibility.collect { render(tracker) }
        }
    }
    return tracker
}
