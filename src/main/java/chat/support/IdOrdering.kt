package chat.support

/** Pure id-ordering helpers for reorderable lists. */
object IdOrdering {
    /** `ordered` is a permutation of `original` with no duplicates/omissions. */
    fun isPermutation(original: List<String>, ordered: List<String>): Boolean =
        ordered.size == original.size &&
            ordered.toSet().size == ordered.size &&
            ordered.toSet() == original.toSet()

    /**
     * Reorder only the [allIds] entries whose id is in [newVisibleOrder], keeping
     * every other id in its original slot.
     */
    fun reorderVisible(allIds: List<String>, newVisibleOrder: List<String>): List<String> {
        val visible = newVisibleOrder.toSet()
        require(visible.size == newVisibleOrder.size) { "duplicate id in new order" }
        require(allIds.containsAll(visible)) { "new order contains unknown id" }
        val replacement = newVisibleOrder.iterator()
        // Each visible slot takes the next id from the new order: allIds [a,x,b,y] with new order
        // [b,a] gives [b,x,a,y]. An id repeated in allIds fills more slots than the new order
        // supplies, so next() throws.
        return allIds.map { id -> if (id in visible) replacement.next() else id }
    }

    /**
     * Reconcile a [draft] arrangement with a fresher [latest] order.
     *
     * Rules: drop ids [latest] no longer has; keep the `draft` relative order for every
     * id both still contain (duplicates collapsed); and append ids missing from the draft
     * at the tail, in [latest] order.
     */
    fun mergeOrder(draft: List<String>, latest: List<String>): List<String> {
        val authority = latest.toSet()
        // For draft [c,a,c,z] and latest [a,b,c], this keeps [c,a] and then appends [b], giving
        // [c,a,b].
        val userOrdered = draft.filter { it in authority }.distinct()
        val inUser = userOrdered.toSet()
        val brandNew = latest.filter { it !in inUser }
        return userOrdered + brandNew
    }
}
