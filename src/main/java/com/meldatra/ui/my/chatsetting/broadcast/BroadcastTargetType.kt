/*
 * Broadcast target kinds, each paired with its lowercase string form.
 */
package com.meldatra.ui.my.chatsetting.broadcast

enum class BroadcastTargetType(val wireValue: String) {
    USER("user"),
    GROUP("group"),
    TAG("tag"),
}
