/*
 * Supplies a device identifier as a nullable string through get().
 */
package com.meldatra.openim.bridge

interface DeviceIdProvider {
    fun get(): String?
}
