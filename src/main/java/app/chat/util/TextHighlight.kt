package app.chat.util

import android.content.Context
import android.text.SpannableString
import com.meldatra.sdk.ColorIds
import com.meldatra.ui.utils.extension.highlightQuery

// The same highlight as highlightQuery (every case-insensitive match, overlapping ones too).
fun String.highlightText(query: String, context: Context, colorResId: Int = ColorIds.foreground_primary): SpannableString =
    highlightQuery(query, context, colorResId)
