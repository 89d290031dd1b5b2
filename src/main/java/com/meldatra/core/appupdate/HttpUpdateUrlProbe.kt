/*
 * Turns OkHttp's callback-based enqueue into a suspending Boolean. A malformed URL, a network
 * failure and a status outside 200..399 all give false. The continuation resumes at most once,
 * whichever of callback or cancellation comes first.
 */
package com.meldatra.core.appupdate

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

/**
 * Probes an update address with a HEAD request: reachable when it answers with a success or
 * redirect status. Cancelling the caller cancels the request.
 */
class HttpUpdateUrlProbe(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build(),
) : AppUpdateApi {

    override suspend fun checkForUpdate(url: String): Boolean {
        val request = try {
            Request.Builder().url(url).head().build()
        } catch (e: IllegalArgumentException) {
            return false
        }
        return suspendCancellableCoroutine { continuation ->
            val call = client.newCall(request)
            // Cancelling the coroutine cancels the call, which may still reach onFailure. The
            // isActive checks keep a cancelled continuation from being resumed.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (continuation.isActive) continuation.resume(false)
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response body whatever the status. A 301 counts as reachable;
                    // a 404 or 500 does not.
                    val reachable = response.use { it.code in 200..399 }
                    if (continuation.isActive) continuation.resume(reachable)
                }
            })
        }
    }
}
