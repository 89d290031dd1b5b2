/*
 * Supplies the AudioPlayerManager from its getInstance accessor as a no-argument function.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import com.meldatra.core.utils.AudioPlayerManager

internal class AudioPlayerManagerProvider : () -> AudioPlayerManager {

    override fun invoke(): AudioPlayerManager = AudioPlayerManager.getInstance()
}
