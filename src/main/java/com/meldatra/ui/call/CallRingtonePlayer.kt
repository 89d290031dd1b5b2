/*
 * Drives the sound and vibration of a call. startRinging and startDialing each read the device
 * ringer mode, then start a looping asset clip through a MediaPlayer, a repeating vibration
 * waveform, both, or nothing. stop tears both down. A single isActive flag gates every start and
 * the stop path: a second start is ignored until stop has run, and stop does nothing unless a
 * start ran first. The player and vibrator are held in fields only while in use and are nulled
 * when released or cancelled.
 */
package com.meldatra.ui.call

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import timber.log.Timber
import java.io.IOException

/**
 * Plays the ringtone, dialing tone and vibration for incoming and outgoing calls
 */
class CallRingtonePlayer(private val context: Context) {

    /**
     * Non-null from startRingtone until stopRingtone releases it; because preparation is
     * asynchronous, it can exist before it is actually playing.
     */
    private var ringtonePlayer: MediaPlayer? = null
    /**
     * Kept so stopVibration cancels the same vibrator that was started; null when no vibration was
     * started or after it was cancelled.
     */
    private var vibrator: Vibrator? = null

    // Whether ringing or dialing is in progress
    @Volatile
    private var isActive = false

    companion object {
        // Waveform timings in ms: no delay, vibrate 1s, pause 1s; repeated from index 0
        private val vibrationPattern = longArrayOf(0, 1000, 1000)
    }

    /**
     * Runs from the prepared listener set in startRingtone, so playback begins only after
     * prepareAsync has finished.
     */
    private fun startOnPrepared(player: MediaPlayer) {
        player.start()
        Timber.d("Ringtone started playing")
    }

    /**
     * Error listener for the ringtone player: logs the codes and releases the player through
     * stopRingtone, leaving isActive and any vibration untouched; returning false tells
     * MediaPlayer the error was not handled.
     */
    private fun onPlaybackError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        Timber.e("MediaPlayer error: what=$what, extra=$extra")
        stopRingtone()
        return false
    }

    /**
     * From API 31 (S) the default vibrator comes from VibratorManager, before that from the legacy
     * service; a failed cast or missing service yields null, which startVibration treats as no
     * vibration.
     */
    private fun getVibratorService(): Vibrator? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            vibratorManager?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    }

    /**
     * Stop all audio (ringtone and vibration)
     */
    fun stop() {
        // Goes through stopRinging, which also ends a dialing tone, because both share isActive
        // and the same player field.
        stopRinging()
    }

    /**
     * Start incoming ringtone and vibration
     */
    fun startRinging() {
        // Prevent double calls
        if (isActive) {
            Timber.d("Already ringing, ignoring start request")
            return
        }

        // Set before the ringer-mode check, so even silent mode counts as active and stop() must
        // run before another start takes effect.
        isActive = true

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Check ringer mode and play accordingly
        when (audioManager.ringerMode) {
            // Silent: do nothing
            AudioManager.RINGER_MODE_SILENT -> {
                Timber.d("Device in silent mode, no ringtone or vibration")
            }

            // Vibrate: only vibration
            AudioManager.RINGER_MODE_VIBRATE -> {
                startVibration()
            }

            // Ring: both vibration and ringtone
            AudioManager.RINGER_MODE_NORMAL -> {
                startRingtone()
                startVibration()
            }
        }
    }

    private fun startRingtone() {
        try {
            ringtonePlayer = MediaPlayer().apply {
                // openFd gives the clip as an offset and length inside the packaged assets, which
                // is why setDataSource takes all three values.
                val descriptor = context.assets.openFd("voice.mp3")
                setDataSource(
                    descriptor.fileDescriptor,
                    descriptor.startOffset,
                    descriptor.length
                )
                // The player no longer needs this descriptor once setDataSource has returned, so
                // it is closed right away.
                descriptor.close()
                isLooping = true
                setOnPreparedListener { player -> startOnPrepared(player) }
                setOnErrorListener { player, what, extra ->
                    onPlaybackError(player, what, extra)
                }
                // Prepares without blocking; startOnPrepared starts playback, and errors after
                // this point reach onPlaybackError rather than the catch below.
                prepareAsync()
            }
        } catch (e: IOException) {
            Timber.e(e, "Failed to start ringtone")
            // If opening or setting the asset throws, the field is cleared so stopRingtone finds
            // nothing to release.
            ringtonePlayer = null
        }
    }

    private fun startVibration() {
        try {
            vibrator = getVibratorService()

            vibrator?.let { vib ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Repeat index 0 loops the whole pattern, giving 1 s on and 1 s off every 2 s
                    // until cancel.
                    vib.vibrate(VibrationEffect.createWaveform(vibrationPattern, 0))
                } else {
                    @Suppress("DEPRECATION")
                    vib.vibrate(vibrationPattern, 0)
                }
                Timber.d("Vibration started")
            }
        } catch (e: Exception) {
            // A failure is only logged; in normal ringer mode the ringtone keeps playing without
            // vibration.
            Timber.e(e, "Failed to start vibration")
        }
    }

    /**
     * Stop ringing and vibration
     */
    private fun stopRinging() {
        // Without a prior start there is nothing to stop, which also makes a repeated stop() a
        // no-op.
        if (!isActive) return

        isActive = false

        stopRingtone()
        stopVibration()

        Timber.d("Stopped ringing")
    }

    private fun stopRingtone() {
        ringtonePlayer?.let { player ->
            try {
                // stop() is called only while playing; a player still preparing or already stopped
                // goes straight to release().
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
                Timber.d("Ringtone stopped")
            } catch (e: Exception) {
                Timber.e(e, "Error stopping ringtone")
            } finally {
                // Cleared even if stop or release threw, so a later start builds a fresh player.
                ringtonePlayer = null
            }
        }
    }

    private fun stopVibration() {
        vibrator?.let { vib ->
            try {
                vib.cancel()
                Timber.d("Vibration stopped")
            } catch (e: Exception) {
                Timber.e(e, "Error stopping vibration")
            } finally {
                // Cleared even if cancel threw, so a later start fetches the vibrator again.
                vibrator = null
            }
        }
    }

    /**
     * Outgoing counterpart of startRinging that shares its isActive guard. In normal ringer mode
     * it plays the same looping asset clip through startRingtone, without vibration. Silent and
     * vibrate modes only log.
     */
    fun startDialing() {
        // Prevent double calls
        if (isActive) {
            Timber.d("Already ringing/dialing, ignoring start request")
            return
        }

        isActive = true

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Check ringer mode and play accordingly
        when (audioManager.ringerMode) {
            // Silent: no dialing tone
            AudioManager.RINGER_MODE_SILENT -> {
                Timber.d("Device in silent mode, no dialing tone")
            }

            // Vibrate: no vibration for outgoing calls
            AudioManager.RINGER_MODE_VIBRATE -> {
                Timber.d("Dialing in vibrate mode, skipping vibration for outgoing call")
            }

            // Ring: play dialing tone
            AudioManager.RINGER_MODE_NORMAL -> {
                startRingtone()
            }
        }
    }
}
