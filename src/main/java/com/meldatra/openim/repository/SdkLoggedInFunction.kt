/*
 * Wraps the companion's sdkLoggedIn check as a no-argument Boolean function.
 */
package com.meldatra.openim.repository


internal class SdkLoggedInFunction(private val receiver: IMFriendRepository.Companion) : () -> Boolean {
    override fun invoke(): Boolean = receiver.sdkLoggedIn()
}
