package keyboard

import android.app.Activity
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Reports the soft keyboard (IME) showing and hiding in an activity's window. */
object KeyboardStateObserver {
    /**
     * Calls [onChanged] with the IME visibility whenever it changes after a layout pass, until
     * [owner] is destroyed.
     */
    fun observe(activity: Activity, owner: LifecycleOwner, onChanged: (Boolean) -> Unit) {
        val root = activity.window.decorView
        var last: Boolean? = null
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = ViewCompat.getRootWindowInsets(root)
                ?.isVisible(WindowInsetsCompat.Type.ime()) ?: return@OnGlobalLayoutListener
            if (visible != last) {
                last = visible
                onChanged(visible)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        })
    }
}
