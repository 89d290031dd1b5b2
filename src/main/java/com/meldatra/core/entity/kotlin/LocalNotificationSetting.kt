/*
 * Stores notification switches as plain Int fields. Each SwitchState property has no backing field
 * and converts on every access, reading through SwitchState.fromInt and writing the state's code
 * back into its Int field.
 */
package com.meldatra.core.entity.kotlin

class LocalNotificationSetting {
    var userID: Int = 0

    /**
     * Only the Int fields hold state, and each starts at 0 until set.
     */
    var messageAllNotDisturbInt: Int = 0

    var deviceOpenSoundInt: Int = 0

    var deviceOpenShakeInt: Int = 0


    var deviceNotOpenMessageNotificationInt: Int = 0

    var deviceNotOpenVoiceChatNotificationInt: Int = 0

    /**
     * Assigning here is the same as assigning the state's code to messageAllNotDisturbInt, so a
     * change through either view shows up in the other at once.
     */
    var messageAllNotDisturb: SwitchState
        get() = SwitchState.fromInt(messageAllNotDisturbInt)
        set(value) {
            messageAllNotDisturbInt = value.code
        }
    var deviceOpenSound: SwitchState
        get() = SwitchState.fromInt(deviceOpenSoundInt)
        set(value) {
            deviceOpenSoundInt = value.code
        }
    var deviceOpenShake: SwitchState
        get() = SwitchState.fromInt(deviceOpenShakeInt)
        set(value) {
            deviceOpenShakeInt = value.code
        }
    var deviceNotOpenMessageNotification: SwitchState
        get() = SwitchState.fromInt(deviceNotOpenMessageNotificationInt)
        set(value) {
            deviceNotOpenMessageNotificationInt = value.code
        }
    var deviceNotOpenVoiceChatNotification: SwitchState
        get() = SwitchState.fromInt(deviceNotOpenVoiceChatNotificationInt)
        set(value) {
            deviceNotOpenVoiceChatNotificationInt = value.code
        }
}
