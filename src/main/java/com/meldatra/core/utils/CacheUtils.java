/*
 * Static facade over one PreferencesManager and the application Context, both set by init. Every
 * read or write reaches the manager through getManager, which throws IllegalStateException until
 * init has run. Typed getters fall back to false, 0, 0.0f or an empty string when a key is absent.
 * Object getters decode stored values by class for keys such as the user info and file limits.
 * Some helpers derive values from those reads, such as the numeric user id and the user type.
 */
package com.meldatra.core.utils;

import android.content.Context;

import com.meldatra.core.entity.kotlin.FileLimits;
import com.meldatra.core.entity.kotlin.LocalNotificationSetting;
import com.meldatra.core.entity.kotlin.UserInfo;
import com.meldatra.core.preferences.PreferencesManager;

@Deprecated
public class CacheUtils {
    /**
     * Both fields stay null until init runs, and calling init again replaces them.
     */
    private static PreferencesManager preferencesManager;
    private static Context sContext;

    public static Boolean getBoolean(String str) {
        return Boolean.valueOf(getManager().getBoolean(str, false));
    }

    /**
     * Reads SP_CHUNK_SIZE as an int, which is 0 when unset, and widens it to float.
     */
    public static float getChunkSize() {
        return getInt("SP_CHUNK_SIZE");
    }

    /**
     * Applies the same initialization guard as getManager, for the getters that pass a context
     * along.
     */
    private static Context getContext() {
        Context context = sContext;
        if (context != null) {
            return context;
        }
        throw new IllegalStateException("CacheUtils not initialized. Call VChatSDK.init() first.");
    }

    public static FileLimits getFileLimits() {
        return getObject(getContext(), "SP_FILE_LIMITS", FileLimits.class);
    }

    public static float getFloat(String str) {
        return getManager().getFloat(str, 0.0f);
    }

    public static int getInt(String str) {
        return getManager().getInt(str, 0);
    }

    public static LocalNotificationSetting getLocalNotificationSetting() {
        return getObject(getContext(), "SP_NotificationSettings", LocalNotificationSetting.class);
    }

    private static PreferencesManager getManager() {
        PreferencesManager preferencesManager2 = preferencesManager;
        if (preferencesManager2 != null) {
            return preferencesManager2;
        }
        throw new IllegalStateException("CacheUtils not initialized. Call VChatSDK.init() first.");
    }

    public static <T> T getObject(Context context, String str, Class<T> cls) {
        return (T) getManager().getObject(str, cls);
    }

    public static PreferencesManager getPreferencesManager() {
        return getManager();
    }

    public static String getString(String str) {
        return getManager().getStringOrDefault(str, "");
    }

    public static int getTagMemberLimit() {
        return getManager().getTagMemberLimit();
    }

    public static String getTagUpgradeMessage() {
        return getManager().getTagUpgradeMessage();
    }

    /**
     * getUID parses the stored id string; any value that does not parse as a long is printed and
     * yields 0.
     */
    public static long getUID() {
        try {
            return Long.parseLong(getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static String getUIDString() {
        return getString("id");
    }

    public static UserInfo getUserInfo() {
        return getObject(getContext(), "SP_USER_INFO", UserInfo.class);
    }

    /**
     * Falls back to 1 on any exception, including when no user info is stored and getType is
     * called on null.
     */
    @Deprecated(forRemoval = true)
    public static int getUserType() {
        try {
            return getUserInfo().getType();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static void init(Context context) {
        // Keeping the application context rather than the caller's context avoids holding an
        // Activity for the life of the process.
        sContext = context.getApplicationContext();
        preferencesManager = new PreferencesManager(sContext);
    }

    public static void putBoolean(String str, Boolean bool) {
        // A null Boolean is stored as false, because only a true value equals Boolean.TRUE.
        getManager().setBoolean(str, Boolean.TRUE.equals(bool));
    }

    public static void putFloat(String str, float value) {
        getManager().setFloat(str, value);
    }

    public static void putInt(String str, int value) {
        getManager().setInt(str, value);
    }

    public static void putObject(Context context, String str, Object obj) {
        getManager().setObject(str, obj);
    }

    public static void putString(String str, String value) {
        getManager().setString(str, value);
    }

    public static void setTagMemberLimit(int limit) {
        getManager().setTagMemberLimit(limit);
    }

    public static void setTagUpgradeMessage(String str) {
        // A null message is stored as an empty string, so this setter never writes null.
        getManager().setTagUpgradeMessage(str != null ? str : "");
    }

    /**
     * This overload lets the caller choose the value returned for an absent key instead of 0.
     */
    public static int getInt(String str, int defaultValue) {
        return getManager().getInt(str, defaultValue);
    }

    public static String getString(Context context, String str) {
        return getManager().getStringOrDefault(str, "");
    }
}
