package selection

/** Text-selection arithmetic for edit fields. */
object SelectionHelper {
    /**
     * The selection [selStart]..[selEnd] as an ordered (start, end) pair within 0..[length]. A
     * collapsed selection (the cursor) gives start == end; a missing one (-1) counts as 0.
     */
    fun resolveRange(length: Int, selStart: Int, selEnd: Int): Pair<Int, Int> {
        val start = selStart.coerceIn(0, length)
        val end = selEnd.coerceIn(0, length)
        return minOf(start, end) to maxOf(start, end)
    }
}
