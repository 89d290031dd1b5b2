package com.meldatra.ui.chat.room

/** The room's call entry as the function panel offers it: shown when [visible]. */
@JvmInline
value class VideoButton(val visible: Boolean)

/** Shows or hides Call in the room's function panel. */
fun BaseChatFragment.handleCallButton(button: VideoButton) = setCallButtonVisibility(button.visible)
