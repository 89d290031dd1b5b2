package app.context

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the current context and notifies registered listeners when it is set
 */
class ContextListenerRegistry {
    /**
     * A copy-on-write set allows iteration while listeners are added or removed, and it ignores
     * duplicate registrations.
     */
    private val listeners = CopyOnWriteArraySet<OnContextAvailableListener>()
    @Volatile
    private var context: Context? = null

    /** Set context and notify all listeners */
    fun setContext(context: Context) {
        this.context = context
        listeners.forEach { it.onContextAvailable(context) }
    }

    /** Clear the current context */
    fun clearContext() {
        this.context = null
    }

    /** Get current context */
    fun getContext(): Context? = context

    /** Notify the listener with the current context if any, then register it */
    fun addListener(listener: OnContextAvailableListener) {
        // A listener added after setContext still receives the current context once. clearContext
        // notifies no one.
        context?.let { listener.onContextAvailable(it) }
        listeners.add(listener)
    }

    fun removeListener(listener: OnContextAvailableListener) {
        listeners.remove(listener)
    }
}
