/*
 * Collects the settings flow's DataResult values for SettingNotificationFragment. Success data is
 * shown through setData. Errors are turned into a message by the fragment's errCodeMapper and
 * logged, and any other state is ignored.
 */
package com.meldatra.ui.my.notificationsetting

import com.meldatra.core.entity.kotlin.LocalNotificationSetting
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class StateCollector(private val fragment: SettingNotificationFragment) : FlowCollector<DataResult<*>> {
    override suspend fun emit(value: DataResult<*>) {
        handleState(value)

    }

    private fun handleState(state : DataResult<*>) {
        when (state) {
            is DataResult.SuccessResult<*> -> {
                // The success payload must be a LocalNotificationSetting, or the cast throws.
                fragment.setData( state.data as LocalNotificationSetting)
            }
            is DataResult.ErrorResult -> {
                // The resolved message is only written to the debug log here. Nothing is shown to
                // the user.
                val errorMsg = fragment.errCodeMapper.resolve(fragment.requireContext(), state.errCode, state.message, state.source)
                Timber.d("SettingNotificationFragment error: %s (errCode=%d, source=%s)", errorMsg, state.errCode, state.source)
            }
            else -> {}
        }
    }
}
