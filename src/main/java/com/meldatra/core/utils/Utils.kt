package com.meldatra.core.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.pm.PackageInfoCompat
import com.meldatra.core.core.VChatCore
import java.util.Calendar

/**
 * App-wide helpers.
 */
object Utils {

    /** Applies the language the user chose (or the device default) to [context]'s resources. */
    @JvmStatic
    fun changeLanguage(context: Context) {
        LocaleUtils.applyLocaleToContext(context, LocaleUtils.getCurrentLocale(context))
    }

    /** The chosen language as a BCP 47 tag (e.g. "zh-TW"), sent as the X-Lang header. */
    @JvmStatic
    fun getLanguageStringXLang(): String =
        LocaleUtils.getCurrentLocale(VChatCore.getAppContext()).toLanguageTag()

    /** Shows [message] as a plain toast; may be called from any thread. */
    @JvmStatic
    fun toast(message: String) = showOnMain(message, SnackType.DEFAULT)

    /** Shows [message] as a success toast; a blank message shows the type's default text. */
    @JvmStatic
    fun toastSuccess(message: String) = showOnMain(message, SnackType.SUCCESS)

    private fun showOnMain(message: String, type: SnackType) {
        val context = VChatCore.getAppContext()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SnackbarToaster.showToast(context, message, type)
        } else {
            Handler(Looper.getMainLooper()).post { SnackbarToaster.showToast(context, message, type) }
        }
    }

    /** A message time (epoch ms) as shown in lists: the clock time today, "yesterday" or the date. */
    @JvmStatic
    fun getTimeDiffer(timeMillis: Long): String = TimeFormatter.formatChatTime(timeMillis)

    /** Today's date as the number yyyyMMdd, e.g. 20240131. */
    @JvmStatic
    fun getTodayYMD(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.YEAR) * 10000 +
            (calendar.get(Calendar.MONTH) + 1) * 100 +
            calendar.get(Calendar.DAY_OF_MONTH)
    }

    @JvmStatic
    fun getVerName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    @JvmStatic
    fun getVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()

    /** True when one of this app's processes is in the foreground. */
    @JvmStatic
    fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return activityManager.runningAppProcesses.orEmpty().any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    @JvmStatic
    fun isStringEmpty(value: String?): Boolean = value.isNullOrEmpty()
}
