package com.meldatra.ui.chat.room.viewholder.content.video

import android.content.Context
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.meldatra.openim.bridge.OpenIMMediaMetadataSource
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.sdk.StringResources
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Video file utility functions
 */

/**
 * Format video duration (milliseconds to time string)
 * 
 * @param context Context
 * @param durationMillis Duration in milliseconds
 * @return Formatted time string, or "00:00" without a context
 */
fun formatVideoDuration(context: Context?, durationMillis: Long): String {
    // Integer division drops partial seconds, and minutes are not wrapped into hours. For example,
    // 3_725_999 ms becomes 3725 s, shown as 62 minutes and 5 seconds.
    val totalSeconds = durationMillis / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return context?.getString(StringResources.time_format_mmss, minutes, seconds) ?: "00:00"
}

/**
 * Get video duration
 * 
 * @param videoPath Video path (network URL or file path)
 * @param skipUrlResolve Skip URL resolution, default false
 * @return Video duration (milliseconds), returns 0 if failed
 */
@OptIn(InternalCoroutinesApi::class)
private suspend fun getVideoDuration(videoPath: String, skipUrlResolve: Boolean = false): Long {
    return withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        val remoteMediaSource = videoPath
            .takeIf(OpenIMMediaTransport::isRemote)
            ?.let { OpenIMMediaMetadataSource(it, skipUrlResolve) }
        val currentJob = coroutineContext[Job]
        // Close the remote source as soon as the job is cancelled so a blocking read is interrupted
        val cancellationHandle = currentJob?.invokeOnCompletion(
            onCancelling = true,
            invokeImmediately = true
        ) { cause ->
            if (cause != null) {
                // This runs only when the job is cancelling (non-null cause). Closing the remote
                // source interrupts a blocking read on the IO thread so it does not run to its
                // end.
                remoteMediaSource?.close()
            }
        }
        try {
            // This avoids opening the data source when the job was cancelled before reaching this
            // point.
            coroutineContext.ensureActive()
            if (remoteMediaSource != null) {
                retriever.setDataSource(remoteMediaSource)
            } else {
                retriever.setDataSource(videoPath)
            }
            
            val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing or non-numeric duration entry yields 0, the same as a failure.
            durationStr?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            // A read broken by the close on cancellation surfaces as an ordinary exception.
            // Rethrowing here turns it back into cancellation instead of logging it and returning
            // 0.
            coroutineContext.ensureActive()
            if (e is CancellationException) throw e
            Timber.w(e, "Unable to read video duration")
            0L
        } finally {
            // The handler is detached before the final close, so it cannot fire after cleanup. The
            // source and retriever are released on every outcome.
            cancellationHandle?.dispose()
            remoteMediaSource?.close()
            retriever.release()
        }
    }
}

/**
 * Asynchronously load video duration and update TextView
 * 
 * @param videoPath Video path
 * @param textView TextView to display duration
 * @param skipUrlResolve Skip URL resolution, default false
 */
fun loadVideoDurationAsync(videoPath: String, textView: TextView?, skipUrlResolve: Boolean = false) {
    if (textView == null) return
    
    val lifecycleOwner = textView.findViewTreeLifecycleOwner()
    val coroutineScope = lifecycleOwner?.lifecycleScope ?: CoroutineScope(Dispatchers.Main.immediate)
    
    // This is lateinit because the listener refers to the job before launch assigns it. The
    // listener is registered only after the assignment.
    lateinit var job: Job
    
    val detachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            job.cancel()
        }
    }
    
    // Every outcome of the load runs the finally block and removes the detach listener, so the
    // view keeps no listener for a finished job.
    job = coroutineScope.launch {
        try {
            val duration = getVideoDuration(videoPath, skipUrlResolve)
            textView.text = formatVideoDuration(textView.context, duration)
        } finally {
             textView.removeOnAttachStateChangeListener(detachListener)
        }
    }

    // A job that is already complete, for example because its scope was already cancelled, has run
    // its finally block. Adding the listener now would leave it attached with nothing to remove
    // it.
    if (!job.isCompleted) {
        textView.addOnAttachStateChangeListener(detachListener)
    }
}
