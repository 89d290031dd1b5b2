package com.meldatra.core.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import timber.log.Timber

/**
 * Plays voice messages and audio favourites, one at a time. Each playback is keyed by a message
 * id; the callback given to [play] hears the state and progress of that playback. Playing another
 * id stops the current one; playing the current id again pauses or resumes it. Use on the main
 * thread.
 */
class AudioPlayerManager {

    enum class PlaybackState { IDLE, LOADING, PLAYING, PAUSED, STOPPED, COMPLETED, ERROR }

    interface PlaybackCallback {
        /** [progress] is 0..1 of the clip, [currentSeconds] the elapsed whole seconds. */
        fun onProgressChanged(progress: Float, currentSeconds: Int)

        fun onStateChanged(state: PlaybackState)
    }

    /** A [PlaybackCallback] for list rows. */
    interface PlaybackListener : PlaybackCallback

    private val handler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null
    private var player: MediaPlayer? = null
    private var currentId: Long? = null
    private var state = PlaybackState.IDLE
    private val callbacks = HashMap<Long, PlaybackCallback>()

    private val progressTick = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (state != PlaybackState.PLAYING) return
            val duration = p.duration
            val position = p.currentPosition
            val progress = if (duration > 0) position.toFloat() / duration else 0f
            currentId?.let { callbacks[it]?.onProgressChanged(progress, position / 1000) }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    fun init(context: Context) = initialize(context)

    /**
     * Plays [url] under [messageId] and reports to [callback]; the same id again pauses or
     * resumes. [isMigrated] marks a message carried over from the old system; its URL is played
     * as given like any other.
     */
    fun play(messageId: Long, url: String, callback: PlaybackCallback, isMigrated: Boolean = false) {
        callbacks[messageId] = callback
        if (messageId == currentId && player != null) {
            when (state) {
                PlaybackState.PLAYING -> { pause(); return }
                PlaybackState.PAUSED -> { resume(); return }
                PlaybackState.LOADING -> return
                else -> Unit
            }
        }
        stop()
        currentId = messageId
        if (url.isBlank()) {
            setState(PlaybackState.ERROR)
            return
        }
        setState(PlaybackState.LOADING)
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            mp.setOnPreparedListener {
                if (player !== it) return@setOnPreparedListener
                it.start()
                setState(PlaybackState.PLAYING)
                handler.post(progressTick)
            }
            mp.setOnCompletionListener {
                if (player !== it) return@setOnCompletionListener
                currentId?.let { id -> callbacks[id]?.onProgressChanged(1f, it.duration / 1000) }
                setState(PlaybackState.COMPLETED)
                releasePlayer()
            }
            mp.setOnErrorListener { it, what, extra ->
                Timber.w("AudioPlayerManager: playback error what=%d extra=%d", what, extra)
                if (player === it) {
                    setState(PlaybackState.ERROR)
                    releasePlayer()
                }
                true
            }
            val context = appContext
            if (context != null) mp.setDataSource(context, android.net.Uri.parse(url)) else mp.setDataSource(url)
            mp.prepareAsync()
        } catch (e: Exception) {
            Timber.w(e, "AudioPlayerManager: cannot play %s", url)
            setState(PlaybackState.ERROR)
            releasePlayer()
        }
    }

    fun play(messageId: Int, url: String, callback: PlaybackCallback) = play(messageId.toLong(), url, callback)

    fun pause() {
        val p = player ?: return
        if (state != PlaybackState.PLAYING) return
        p.pause()
        handler.removeCallbacks(progressTick)
        setState(PlaybackState.PAUSED)
    }

    private fun resume() {
        val p = player ?: return
        p.start()
        setState(PlaybackState.PLAYING)
        handler.post(progressTick)
    }

    /** Stops whatever plays; its callback hears STOPPED. */
    fun stop() {
        if (player == null) return
        releasePlayer()
        setState(PlaybackState.STOPPED)
    }

    /** Stops only when [messageId] is the one playing. */
    fun stopPlayback(messageId: Long) {
        if (messageId == currentId) stop()
    }

    fun unregisterCallback(callback: PlaybackCallback) {
        callbacks.entries.removeAll { it.value === callback }
    }

    /** Stops playback and forgets every callback. */
    fun release() {
        releasePlayer()
        state = PlaybackState.IDLE
        currentId = null
        callbacks.clear()
    }

    fun getCurrentMessageId(): Long? = currentId

    fun getCurrentKey(): Long? = currentId

    fun getCurrentState(): PlaybackState = state

    fun getPlaybackState(): PlaybackState = state

    private fun setState(newState: PlaybackState) {
        state = newState
        currentId?.let { callbacks[it]?.onStateChanged(newState) }
    }

    private fun releasePlayer() {
        handler.removeCallbacks(progressTick)
        player?.let {
            try {
                it.reset()
                it.release()
            } catch (e: Exception) {
                Timber.w(e, "AudioPlayerManager: release failed")
            }
        }
        player = null
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 200L

        private val shared by lazy { AudioPlayerManager() }

        @JvmStatic
        fun getInstance(): AudioPlayerManager = shared
    }
}
