package chatlist

/**
 * Packs a message's bubble (content) type and its direction into one RecyclerView view type, and
 * unpacks it again. Received messages keep the bubble type; sent ones add [SENT_OFFSET]. View
 * type 7 is the date separator, and no bubble type is 7, so no message is ever given 7.
 */
object BubbleTypeResolver {
    private const val SENT_OFFSET = 100

    fun resolve(bubbleType: Int, isSelf: Boolean): Int =
        if (isSelf) bubbleType + SENT_OFFSET else bubbleType

    fun isSent(viewType: Int): Boolean = viewType >= SENT_OFFSET

    fun contentType(viewType: Int): Int =
        if (viewType >= SENT_OFFSET) viewType - SENT_OFFSET else viewType
}
