package chat.support

import com.meldatra.core.utils.TextMeasurer

/** Checks text input against a unit limit, counting units with [counter]. */
class TabResolver(private val counter: TextMeasurer) {
    /** Resolve a candidate against [caption]. */
    fun resolve(name: String, caption: Int): InputCheckResult =
        resolveLimited(name, caption)

    /** A candidate that may legitimately be empty — empty is Ok. */
    fun resolveOrEmpty(name: String, caption: Int): InputCheckResult =
        if (name.isEmpty()) InputCheckResult.Ok else resolveLimited(name, caption)

    /** Resolve a free-text body against [limit]; same blank and over-limit gates as [resolve]. */
    fun resolveText(text: String, limit: Int): InputCheckResult = resolveLimited(text, limit)

    /** Expose the unit counter. */
    fun countUnits(text: CharSequence): Int = counter.measure(text)

    private fun resolveLimited(candidate: String, limit: Int): InputCheckResult {
        // Blank is checked before length, so whitespace-only input reports Blank even when it
        // exceeds the limit.
        if (candidate.isBlank()) return InputCheckResult.Blank
        val units = counter.measure(candidate)
        // Exactly limit units is Ok. TooLong carries both the measured count and the limit.
        return if (units > limit) InputCheckResult.TooLong(units, limit) else InputCheckResult.Ok
    }
}
