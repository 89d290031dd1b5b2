package com.meldatra.core.utils

/**
 * Gives the current [ClientMetadata] (device, app and OS version) sent with feedback and reports.
 */
interface Supplier {
    fun get(): ClientMetadata
}

/** The device-info source registered in the core module. */
typealias DeviceInfoSupplier = Supplier

/** The client-metadata source the feedback screen reads. */
typealias AppClientMetadataProvider = Supplier
