/*
 * Eight constants naming function bar button kinds; no data or behaviour attached.
 */
package com.meldatra.ui.chat.room.input.functionBar

enum class ButtonType {
    CALL,
    CAMERA,
    PHOTO,
    VIDEO,
    CARD,
    FILE,
    FAVORITE,
    QUICK_REPLY
}
