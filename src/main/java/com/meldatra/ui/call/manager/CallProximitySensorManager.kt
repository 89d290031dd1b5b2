package com.meldatra.ui.call.manager

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.PowerManager
import timber.log.Timber

/**
 * CallProximitySensorManager - Manages proximity sensor for call screen
 * 
 * Responsibilities:
 * - Enable/disable the proximity wake lock
 * - Turn off the screen when the phone is close to the face
 * - Handle proximity sensor lifecycle
 * 
 * Usage:
 * ```
 * val proximityManager = CallProximitySensorManager(context)
 * 
 * proximityManager.enableProximitySensor()
 * 
 * // Don't forget to disable
 * proximityManager.disableProximitySensor()
 * ```
 */
class CallProximitySensorManager(
    private val context: Context
) {
    private val powerManager: PowerManager by lazy {
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
    }
    
    private val sensorManager: SensorManager by lazy {
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    
    private var wakeLock: PowerManager.WakeLock? = null
    private var proximityEnabled = false
    
    /**
     * Check if proximity sensor is supported on this device
     */
    fun isProximitySensorSupported(): Boolean {
        // getDefaultSensor returns null when the device has no proximity sensor; a thrown lookup
        // also counts as unsupported.
        return try {
            sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null
        } catch (e: Exception) {
            Timber.e(e, "Failed to check proximity sensor support")
            false
        }
    }
    
    /**
     * Enable proximity sensor
     * Screen will turn off when phone is close to face
     */
    fun enableProximitySensor() {
        // Guard against a second enable: a new lock would overwrite the held one, which could then
        // never be released.
        if (proximityEnabled) {
            Timber.d("Proximity sensor already enabled")
            return
        }
        
        if (!isProximitySensorSupported()) {
            Timber.w("Device does not support proximity sensor")
            return
        }
        
        try {
            if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "VChat:ProximityWakeLock"
                )
                // Not reference counted, so a single release() drops the lock however many times
                // acquire() ran.
                wakeLock?.setReferenceCounted(false)
                // Acquired with no timeout, so the lock is held until disableProximitySensor()
                // releases it.
                wakeLock?.acquire()
                // Set only after acquire() returns; if creating or acquiring throws, the flag
                // stays false and a later enable tries again.
                proximityEnabled = true
                Timber.d("Proximity sensor enabled successfully")
            } else {
                Timber.w("PROXIMITY_SCREEN_OFF_WAKE_LOCK not supported")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to enable proximity sensor")
        }
    }
    
    /**
     * Disable proximity sensor
     * Screen will remain on
     */
    fun disableProximitySensor() {
        if (!proximityEnabled) {
            Timber.d("Proximity sensor already disabled")
            return
        }
        
        try {
            wakeLock?.let { lock ->
                if (lock.isHeld) {
                    lock.release()
                    Timber.d("Proximity sensor disabled successfully")
                }
            }
            // Cleared even when the lock was no longer held, so the next enable builds a fresh
            // lock.
            proximityEnabled = false
        } catch (e: Exception) {
            Timber.e(e, "Failed to disable proximity sensor")
            // Also cleared on failure, so a later enable is not blocked by a half-released lock.
            proximityEnabled = false
        }
    }
    
    /**
     * Release all resources
     */
    fun release() {
        disableProximitySensor()
        // Runs after disable, so a held lock is released before its reference is dropped.
        wakeLock = null
        Timber.d("Proximity sensor manager released")
    }
}
