package com.meldatra.core.config

/**
 * Classes of message content types (OpenIM numbering: user messages below 1000, notifications
 * from 1000 on).
 *
 * Shown notifications: 1201 (friend request approved), 1400 (OA message), 1401..1599 (group and
 * OA notices, tip rows in the chat), 1606 (call summary), 1701 (burn-after-reading switch) and
 * 2101 (revoke notice). Every other notification is internal: it is neither shown nor alerted.
 * Group invitation notices are 1530..1539; they only refresh the invitation lists.
 */
object MessageType {

    private const val NOTIFICATION_BEGIN = 1000

    private val SHOWN_NOTIFICATIONS = setOf(1201, 1400, 1606, 1701, 2101)

    private val GROUP_INVITATION_NOTIFICATIONS = 1530..1539

    /** A group or OA notice, or a revoke notice, shown as a tip row. */
    @JvmStatic
    fun isNotification(contentType: Int): Boolean = contentType in 1401..1599 || contentType == 2101

    /** A notification that is neither shown nor alerted. */
    @JvmStatic
    fun isInternalNotification(contentType: Int): Boolean =
        contentType >= NOTIFICATION_BEGIN &&
            contentType !in SHOWN_NOTIFICATIONS &&
            !isNotification(contentType)

    /** An internal notification, which chat lists leave out. */
    @JvmStatic
    fun isHiddenInternalNotification(contentType: Int): Boolean = isInternalNotification(contentType)

    @JvmStatic
    fun isGroupInvitationNotification(contentType: Int): Boolean =
        contentType in GROUP_INVITATION_NOTIFICATIONS
}
