/*
 * Shows toasts built from a custom layout whose icon, text color and background come from the
 * SnackType. showToast and its alias show use the short duration; showTimedToast uses the long one
 * and can cut it short. Both go through createToast, which inflates and styles the view, and
 * resolveMessage, which supplies a default text.
 */
package com.meldatra.core.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import androidx.core.content.ContextCompat
import timber.log.Timber

object SnackbarToaster {
    fun show(context: Context, message: String, type: SnackType) = showToast(context, message, type)

    fun showToast(
        context: Context,
        message: String,
        type: SnackType,
    ) {
        createToast(context, message, type, Toast.LENGTH_SHORT).show()
    }

    fun showTimedToast(
        context: Context,
        message: String,
        type: SnackType,
        durationMillis: Long,
    ): Toast {
        val toast = createToast(context, message, type, Toast.LENGTH_LONG)
        toast.show()
        // The long duration is about 3.5 s, so shorter requests schedule cancel on the main
        // looper: 1000 ms closes it after one second, while 5000 ms is not lengthened.
        if (durationMillis < 3_500L) {
            Handler(Looper.getMainLooper()).postDelayed(toast::cancel, durationMillis)
        }
        // Returned so a caller can cancel the toast early.
        return toast
    }

    private fun createToast(
        context: Context,
        message: String,
        type: SnackType,
        duration: Int,
    ): Toast {
        val view = LayoutInflater.from(context).inflate(Layout2.layout_custom_snackbar, null)
        val iconView: ImageView = view.requireViewById(ResourceIds.iv_icon)
        val titleView: TextView = view.requireViewById(ResourceIds.tv_title)
        val containerView: View = view.requireViewById(ResourceIds.layout_container)

        // An iconRes of -1 means no icon, and the view is removed from layout.
        if (type.iconRes == -1) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(type.iconRes)
        }

        titleView.text = resolveMessage(context, message, type)
        val textColor =
            when (type) {
                // Only DEFAULT and WARNING_BLACK get the inverse foreground color; every other
                // type uses the body color.
                SnackType.DEFAULT, SnackType.WARNING_BLACK ->
                    ContextCompat.getColor(context, ColorIds.foreground_inverse)

                else ->
                    ContextCompat.getColor(context, ColorIds.foreground_body)
            }
        titleView.setTextColor(textColor)
        containerView.setBackgroundResource(type.backgroundRes)

        return Toast(context).apply {
            this.duration = duration
            this.view = view
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 150)
        }
    }

    private fun resolveMessage(
        context: Context,
        message: String,
        type: SnackType,
    ): String {
        // A blank message, empty or spaces only, is logged and replaced by the type's default
        // string.
        return if (message.isNotBlank()) {
            message
        } else {
            Timber.w("showCustomToast received blank message, type=$type")
            context.getString(type.messageRes)
        }
    }
}
