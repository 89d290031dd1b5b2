package com.meldatra.openim.repository

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument function reference that calls sdkLoggedIn on the companion receiver.
 */
internal class SdkLoggedInFunction(receiver: IMFriendRepository.Companion) :
    () -> Boolean,
    FunctionReferenceImpl(0, receiver, IMFriendRepository.Companion::class.java, "sdkLoggedIn", "sdkLoggedIn()Z", 0) {
    override fun invoke(): Boolean = (receiver as IMFriendRepository.Companion).sdkLoggedIn()
}
