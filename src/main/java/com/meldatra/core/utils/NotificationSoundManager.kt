/*
 * Gives chat-message feedback as a short sound from a single-stream SoundPool and a vibration
 * pattern, chosen from the ringer mode and the user's notification settings.
 * playNotificationFeedback is the entry point: it runs only with a context and while the app is in
 * the foreground, creates the pool on first use, then decides under a lock whether to call
 * playSound, vibrate, both or neither. The sound loads asynchronously, so playSound stays silent
 * until the load listener reports success.
 */
package com.meldatra.core.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.LocalNotificationSettingUtils
import timber.log.Timber

class NotificationSoundManager(
    localNotificationSettingUtils: LocalNotificationSettingUtils,
    appForegroundTracker: AppForegroundTracker,
) {

    private var soundPool: SoundPool? = null
    private var soundId = 0
    /**
     * Written from the load-complete listener, so it turns true only after the asset has finished
     * loading, not when initSoundPool returns.
     */
    private var soundLoaded = false

    /** Notification preferences and foreground state */
    private val settings = localNotificationSettingUtils
    private val foregroundTracker = appForegroundTracker

    private val lock = Any()

    /** Initializes the SoundPool and loads the notification sound */
    fun initSoundPool(context: Context) {
        // soundPool is assigned only at the end of the try block, so a failed setup leaves it null
        // and the next feedback call tries again.
        if (soundPool != null) return

        try {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            val pool = SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build()

            // Status 0 is SoundPool's success code; any other value keeps playback disabled.
            pool.setOnLoadCompleteListener { _, _, status ->
                soundLoaded = status == 0
                if (!soundLoaded) Timber.e("NotificationSoundManager: Failed to load sound")
            }

            val afd = context.assets.openFd("ding.mp3")
            soundId = pool.load(afd, 1)
            afd.close()

            soundPool = pool
        } catch (e: Exception) {
            Timber.e(e, "NotificationSoundManager: Failed to initialize SoundPool")
        }
    }

    /** Play the chat notification sound */
    fun playSound() {
        if (!soundLoaded) {
            Timber.w("NotificationSoundManager: Sound not loaded yet")
            return
        }
        // Both channel volumes 1, priority 1, loop 0 (play once) and normal rate 1; a null pool
        // makes this a no-op.
        soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    /**
     * Play message feedback (sound/vibration) according to ringer mode & settings.
     *
     * Rules:
     * - Ringer Normal → play sound and vibrate, each only if enabled.
     * - Ringer Vibrate → vibrate only if enabled.
     * - Ringer Silent → no feedback.
     * - Do-not-disturb (messageAllNotDisturb) → only allow @mention.
     */
    fun playNotificationFeedback(isExistNoReadMessage: Boolean) {
        val context = VChatCore.getContext() ?: run {
            Timber.w("NotificationSoundManager: Context is null, skipping notification sound")
            return
        }

        if (!foregroundTracker.isInForeground) {
            Timber.d("App is not in foreground, skipping notification sound")
            return
        }

        // Because loading is asynchronous, the first message after this lazy setup may be silent,
        // since playSound can run before the sound is ready.
        if (soundPool == null) initSoundPool(context)

        synchronized(lock) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: run {
                Timber.e("NotificationSoundManager: AudioManager is null")
                return
            }

            // With all-messages do-not-disturb on, feedback continues only when the caller passes
            // true; this check runs before the ringer mode, so it silences vibration too.
            if (settings.isMessageAllNotDisturb() && !isExistNoReadMessage) {
                Timber.d("NotificationSoundManager: skip (messageAllNotDisturb=ON, isMention=false)")
                return
            }
            // Any other ringer mode, such as silent, matches neither branch and gives no feedback.
            val ringMode = audioManager.ringerMode
            if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
                if (settings.isOpenSound()) {
                    playSound()
                }
                if (settings.isOpenShake()) {
                    vibrate(context)
                }
            } else if (ringMode == AudioManager.RINGER_MODE_VIBRATE) {
                if (settings.isOpenShake()) {
                    vibrate(context)
                }
            }
        }
    }

    /** Play vibration for incoming message */
    fun vibrate(context: Context) {
        try {
            // From API 31 the default vibrator comes from VibratorManager, and older releases use
            // VIBRATOR_SERVICE; a missing service yields null and nothing vibrates.
            val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }

            // Durations in ms, starting with a delay: wait 10, buzz 60, pause 10, buzz 60. Repeat
            // index -1 plays the pattern once.
            val timings = longArrayOf(10, 60, 10, 60)
            vibrator?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val effect = VibrationEffect.createWaveform(timings, -1)
                    it.vibrate(effect)
                } else {
                    @Suppress("DEPRECATION")
                    it.vibrate(timings, -1)
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "NotificationSoundManager: Failed to play vibrator")
        }
    }
}
