package app.chat.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.meldatra.sdk.ColorIds

fun String.highlightText(query: String, context: Context, colorResId: Int = ColorIds.foreground_primary): SpannableString {
    val spannable = SpannableString(this)
    if (query.isEmpty()) return spannable
    
    // Matching ignores case char by char, so each span, which uses the original query's length,
    // fits the original text.
    var startIndex = 0
    
    while (true) {
        val index = indexOf(query, startIndex, ignoreCase = true)
        if (index == -1) break
        
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, colorResId)),
            index,
            index + query.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        // Advancing by one also colors overlapping matches. "aa" in "aaa" spans 0–2 and 1–3.
        startIndex = index + 1
    }
    
    return spannable
}
