/*
 * Declares a configured flag plus network-change and background notifications.
 */
package com.meldatra.openim.recovery

import kotlinx.coroutines.flow.StateFlow

interface DomainLifecycleClient {
    val configured: StateFlow<Boolean>
    fun networkChanged()
    fun setBackground(background: Boolean)
}
