/*
 * Callable that invalidates a line sampling policy coordinator when one is passed. It does nothing
 * when the argument is null.
 */
package com.meldatra.openim.di

import com.meldatra.openim.repository.LineSamplingPolicyCoordinator

internal object CoordinatorInvalidator : Function1<LineSamplingPolicyCoordinator?, Unit> {
  override fun invoke(coordinator: LineSamplingPolicyCoordinator?): Unit {
    coordinator?.let {
        it.invalidate()
    }
  }
}
