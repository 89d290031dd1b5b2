package com.meldatra.ui.chat.room

import android.media.MediaRecorder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Audio Recording ViewModel - handles voice recording logic
 * 
 * Responsibilities:
 * - Recording state management
 * - MediaRecorder lifecycle
 * - Recording duration tracking
 * - Maximum duration enforcement
 * - File management
 */
class AudioRecordViewModel(
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {
    
    private val _recordingState = MutableStateFlow(false)
    val recordingState: StateFlow<Boolean> = _recordingState

    /**
     * Replay of one lets a collector that subscribes after the cap was hit still receive the
     * event. Dropping the oldest keeps emit from suspending.
     */
    private val _audioRecordOneMinuteEvent = MutableSharedFlow<Boolean>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val audioRecordOneMinuteEvent: SharedFlow<Boolean> = _audioRecordOneMinuteEvent.asSharedFlow()

    private val _duration = MutableStateFlow(0)
    val duration: StateFlow<Int> = _duration
    
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var timerJob: Job? = null
    
    /**
     * The timer compares with >=, so the event fires on the 60th one-second tick.
     */
    private val maxDurationSec = 60 // Maximum 1 minute
    
    /**
     * Start audio recording
     * @param output File to write audio to
     * @return true if recording started successfully
     */
    fun startRecording(output: File): Boolean {
        // Prevent multiple recording instances
        if (_recordingState.value) {
            Timber.d("startRecording: already recording, ignoring call")
            // Refusing a second start returns false, the same value as a failed start.
            return false
        }
        
        // Clean up any existing recording resources
        stopRecording()
        
        // Short pause after cleanup
        Thread.sleep(100)
        
        // Set recording state after cleanup
        _recordingState.value = true
        // The state is already true here, so the timer's first check passes. Duration restarts at
        // zero for each recording.
        _duration.value = 0
        outputFile = output
        
        return try {
            // MediaRecorder needs this order: source, output format, encoder and its settings,
            // output file, then prepare before start. Here that is 128000 bps AAC sampled at 44100
            // Hz in an MPEG-4 container.
            recorder = MediaRecorder()
            recorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(128000)
                setAudioSamplingRate(44100)
                setOutputFile(output.absolutePath)
                prepare()
                start()
            }
            
            Timber.d("startRecording: successfully started recording")
            
            // Start timer for duration tracking and max duration enforcement
            timerJob = viewModelScope.launch(ioDispatcher) {
                // Double check recording state before starting timer
                if (!_recordingState.value) {
                    return@launch
                }
                
                // This counts whole seconds until the state goes false. Reaching the cap emits the
                // event and stops counting, but the recorder keeps running until a caller stops or
                // cancels it.
                while (_recordingState.value) {
                    delay(1000)
                    _duration.value = _duration.value + 1
                    
                    // Check if we've reached maximum duration
                    if (_duration.value >= maxDurationSec) {
                        // Emit event when maximum duration is reached
                        _audioRecordOneMinuteEvent.emit(true)
                        break
                    }
                }
            }
            
            true
        } catch (e: IllegalStateException) {
            Timber.e(e, "startRecording: IllegalStateException occurred")
            // Clearing the state lets a later startRecording proceed instead of being refused.
            _recordingState.value = false
            recorder?.release()
            recorder = null
            outputFile = null
            false
        } catch (e: Exception) {
            Timber.e(e, "startRecording: unexpected error occurred")
            _recordingState.value = false
            recorder?.release()
            recorder = null
            outputFile = null
            false
        }
    }
    
    /**
     * Cancel recording without saving
     */
    fun cancelRecording() {
        // Prevent multiple cancel calls
        if (!_recordingState.value) {
            Timber.d("cancelRecording: not recording, ignoring call")
            return
        }
        
        // Set state to false first to prevent new operations
        _recordingState.value = false
        
        // Cancel timer job before releasing resources
        timerJob?.cancel()
        timerJob = null
        
        try {
            // Then reset and release MediaRecorder
            recorder?.apply {
                // Reset and release are tried separately, so a failing reset still lets release
                // run.
                try {
                    reset()
                } catch (resetException: Exception) {
                    Timber.w(resetException, "cancelRecording: MediaRecorder.reset() failed")
                }
                
                try {
                    release()
                } catch (releaseException: Exception) {
                    Timber.d(releaseException, "cancelRecording: MediaRecorder.release() failed")
                }
            }
        } catch (e: Exception) {
            Timber.d(e, "cancelRecording: unexpected error")
        }
        // This is cleared even when release threw, so a stale instance is never reused.
        recorder = null
        // The output file itself is not deleted here
        outputFile = null
        Timber.d("cancelRecording: recording cancelled successfully")
    }
    
    /**
     * Stop recording and return duration and file
     * @return Pair of (duration in seconds, recorded file)
     */
    fun stopRecording() : Pair<Int, File?> {
        // Prevent multiple stop calls
        if (!_recordingState.value) {
            Timber.d("stopRecording: not recording, ignoring call")
            return 0 to null
        }
        
        // Set state to false first to prevent new operations
        _recordingState.value = false
        
        // Cancel timer job before releasing resources
        timerJob?.cancel()
        timerJob = null
        
        return try {
            // Get current recording data before stopping
            val currentDuration = duration.value
            var stopFailed = false
            
            // Then stop and release MediaRecorder
            recorder?.apply {
                // A failing stop() is logged and the recording is treated as invalid. Release
                // still runs.
                try {
                    stop()
                } catch (stopException: IllegalStateException) {
                    // This is expected if recorder is not in recording state
                    Timber.d(stopException, "stopRecording: MediaRecorder.stop() failed")
                    stopFailed = true
                } catch (stopException: Exception) {
                    Timber.d(stopException, "stopRecording: unexpected error during stop()")
                    stopFailed = true
                }
                
                try {
                    release()
                } catch (releaseException: Exception) {
                    Timber.d(releaseException, "stopRecording: MediaRecorder.release() failed")
                }
            }
            
            recorder = null
            
            if (stopFailed) {
                return 0 to null
            }
            
            // Poll for the output file
            var retryCount = 0
            // The file is checked up to five times, 100 ms apart, blocking the calling thread for
            // at most about 500 ms.
            while (retryCount < 5) {
                // Check if output file exists
                val file = outputFile
                if (file != null && file.exists()) {
                    Timber.d("stopRecording: file found after $retryCount attempts")
                    return currentDuration to outputFile
                }
                
                retryCount++
                Thread.sleep(100) // Wait before retry
            }
            
            // File not found, return null
            Timber.w("stopRecording: file not found after 5 attempts")
            // A missing file also reports zero duration, so callers get 0 to null for every
            // failure path.
            return 0 to null
        } catch (e: Exception) {
            Timber.e(e, "stopRecording: unexpected error")
            return 0 to null
        }
    }
}
