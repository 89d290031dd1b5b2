/*
 * Forwards each user-info result to the view model's _userInfo.
 */
package com.meldatra.ui.my

import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for user info updates
 */
class UserInfoCollector(private val model: MyViewModel) : FlowCollector<DataResult<*>> {
    override suspend fun emit(value: DataResult<*>) {
        emitUserInfo(value)
    }
    
    private suspend fun emitUserInfo(value: DataResult<*>) {
        // tryEmit does not suspend and its result is ignored, so a value it cannot take at once is
        // dropped rather than awaited.
        model._userInfo.tryEmit(value)
    }
}
