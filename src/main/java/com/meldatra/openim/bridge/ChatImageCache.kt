/*
 * Keeps one process-wide chat image store and the transport that fetches images, and hands both to
 * readers through [source]. Nothing works until install runs: before then store is null,
 * preheatLocal does nothing and isAllowedLocalPath refuses every path. The store keeps images in
 * the app cache dir and its aliases in no-backup storage. Sender preheats are tracked in memory as
 * userID/clientMsgID keys next to their disk copies, and both clear calls drop that set along with
 * the files.
 */
package com.meldatra.openim.bridge

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import timber.log.Timber

/**
 * Singleton entry point for native chat image references. [store] is null
 * until [install].
 *
 * [source] joins the installed store to the swappable transport, which
 * defaults to the production [OpenIMMediaTransport] seam and is replaced only
 * through the internal [installForTesting] fixture.
 */
object ChatImageCache {
    private const val DIR_NAME = "chat_image_cache"

    /**
     * Set by installRoot and cleared only by resetForTesting; while it is null most calls here
     * return early.
     */
    @Volatile private var store: ChatImageCacheStore? = null

    /**
     * Canonical cache dir used by isAllowedLocalPath, or the absolute path when canonicalizing
     * throws.
     */
    @Volatile private var localRoot: File? = null
    private val preheated: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val productionTransport = ChatImageTransport { url, skipUrlResolve, cancellation, inspector ->
        OpenIMMediaTransport.openInspecting(url, skipUrlResolve, cancellation, inspector)
    }

    @Volatile private var transport: ChatImageTransport = productionTransport

    /**
     * The transport lambda reads [transport] on every open, so a transport swapped in later still
     * reaches this already built source.
     */
    val source: ChatImageSource = ChatImageSource(
        { store },
        ChatImageTransport { url, skipUrlResolve, cancellation, inspector ->
            transport.open(url, skipUrlResolve, cancellation, inspector)
        },
    )

    @Synchronized
    private fun installRoot(cacheDir: File, aliasDir: File) {
        // Checked again under the lock because install tests store without locking, so two racing
        // callers can both get here.
        if (store != null) return
        val resolved = cacheDir.absoluteFile
        localRoot = runCatching { cacheDir.canonicalFile }.getOrDefault(resolved)
        store = ChatImageCacheStore(
            root = File(cacheDir, DIR_NAME),
            sessionRoot = aliasDir,
        )
    }

    fun install(context: Context) {
        if (store != null) return
        val applicationContext = context.applicationContext
        installRoot(
            applicationContext.cacheDir,
            File(applicationContext.noBackupFilesDir, "chat_image_aliases"),
        )
    }

    internal fun installForTesting(
        cacheDir: File,
        transport: ChatImageTransport? = null,
        aliasDir: File = File(cacheDir, DIR_NAME),
    ) {
        resetForTesting()
        installRoot(cacheDir, aliasDir)
        store?.startSession("fixture")
        this.transport = transport ?: productionTransport
    }

    fun clearAll() {
        preheated.clear()
        store?.clearAll()
    }

    fun clearContent() {
        preheated.clear()
        store?.clearContent()
    }

    fun retireSession(scope: CoroutineScope): Deferred<Unit> {
        // The store moves to a new session right away; only deleting the old aliases runs in the
        // coroutine.
        val finish = store?.retireSession()
        return scope.async {
            if (finish == null) return@async
            var delay = 250L
            while (true) {
                try {
                    finish()
                    return@async
                } catch (failure: IOException) {
                    Timber.w(failure, "Retrying chat image alias retirement")
                    kotlinx.coroutines.delay(delay)
                    // Waits 250, 500, 1000 ms and so on, capped at 30 s, retrying until deletion
                    // succeeds or the coroutine is cancelled.
                    delay = (delay * 2).coerceAtMost(30_000L)
                }
            }
        }
    }

    /** Records a locally picked file keyed by its message. */
    fun preheatLocal(userID: String, clientMsgID: String, file: File) {
        val activeStore = store ?: return
        if (userID.isEmpty() || clientMsgID.isEmpty()) return
        try {
            activeStore.putLocal(userID, clientMsgID, file)
            // The key is added only after the copy succeeds, so a failed copy is never reported as
            // preheated.
            preheated.add("$userID/$clientMsgID")
        } catch (failure: Exception) {
            Timber.tag("ChatImageCache").w(failure, "sender preheat failed")
        }
    }

    fun isAllowedLocalPath(path: String): Boolean {
        val root = localRoot ?: return false
        val canonical = runCatching { File(path).canonicalFile }.getOrNull() ?: return false
        // Canonical paths resolve .. and symlinks, and File.startsWith compares whole segments, so
        // root/x passes but a sibling like rootX or the root itself does not.
        return canonical != root && canonical.startsWith(root)
    }

    fun isPreheated(userID: String, clientMsgID: String): Boolean =
        preheated.contains("$userID/$clientMsgID")

    /** Test-only reset. */
    @Synchronized
    internal fun resetForTesting() {
        store = null
        localRoot = null
        preheated.clear()
        this.transport = productionTransport
    }

    fun store(): ChatImageCacheStore? = store
}
