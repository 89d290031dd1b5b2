package chat.support

/** Result of checking text input: fine, blank, or over its unit limit ([length] units of [limit]). */
sealed class InputCheckResult {
    data object Ok : InputCheckResult()

    data object Blank : InputCheckResult()

    data class TooLong(val length: Int, val limit: Int) : InputCheckResult()
}
