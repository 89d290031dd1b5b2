/*
 * Loads and keeps one LocalNotificationSetting under the cache key "SP_NotificationSettings". Each
 * is* check goes through checkIsHave, which returns the cached object or, on first use, builds
 * defaults, saves them and reads them back.
 */
package com.meldatra.core.entity.kotlin

import android.content.Context
import com.meldatra.core.utils.CacheUtils

class LocalNotificationSettingUtils(private val context: Context) {
    private val addObject = Any()

    fun checkIsHave(): LocalNotificationSetting {
        // Do-not-disturb and shake default to off and the rest to on. After saving, the stored
        // copy is read back, and this new object is returned only if that read gives null.
        return getLocalNotificationSetting() ?: LocalNotificationSetting().apply {
            userID = try {
                // A UID that fails toInt leaves userID at 0.
                CacheUtils.getUID().toInt()
            } catch (e: Exception) {
                0
            }
            messageAllNotDisturb = SwitchState.OFF
            deviceNotOpenMessageNotification = SwitchState.ON
            deviceNotOpenVoiceChatNotification = SwitchState.ON
            deviceOpenSound = SwitchState.ON
            deviceOpenShake = SwitchState.OFF
            save(this)
        }.let { getLocalNotificationSetting() ?: it }
    }

    fun getLocalNotificationSetting(): LocalNotificationSetting? {
        return CacheUtils.getObject(
            context,
            "SP_NotificationSettings",
            LocalNotificationSetting::class.java
        )
    }

    fun isMessageAllNotDisturb(): Boolean = checkIsHave().messageAllNotDisturb == SwitchState.ON

    fun isOpenSound(): Boolean = checkIsHave().deviceOpenSound == SwitchState.ON

    fun isOpenShake(): Boolean = checkIsHave().deviceOpenShake == SwitchState.ON

    fun save(data: LocalNotificationSetting) {
        // The lock covers only this instance's writes; reads are not locked.
        synchronized(addObject) {
            CacheUtils.putObject(context, "SP_NotificationSettings", data)
        }
    }
}
