/*
 * Formats both numbers with the default locale's integer format, then fills them into the counter
 * string resource.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.view.View
import com.meldatra.sdk.StringResources
import java.text.NumberFormat

internal fun View.formatCounter(current: Int, total: Int): String {
    val format = NumberFormat.getIntegerInstance()
    return context.getString(StringResources.quick_reply_counter, format.format(current), format.format(total))
}
