/*
 * Inflates every layout of the module in an AppCompat activity themed with the app's theme,
 * collecting each failure instead of stopping at the first. Generated view-binding classes are
 * inflated through their static inflate methods, and layouts with no binding are inflated by
 * resource id. Class and resource folders are read by relative path, so the module root must be
 * the working directory.
 */
package com.meldatra.sdk

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertTrue
import org.xmlpull.v1.XmlPullParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {

    /** Every binding of the build inflates and binds its layout, and every other layout of the app inflates, in the app's theme. */
    @Test
    fun everyLayoutInflatesAndBinds() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme goes on before create, so views that read theme attributes can resolve them.
        controller.get().setTheme(app.applicationInfo.theme)
        val activity = controller.create().get()
        val inflater = LayoutInflater.from(activity)
        val failures = mutableListOf<String>()
        fun check(name: String, block: () -> Unit) = try { block() } catch (e: Throwable) {
            // Records the whole cause chain, outermost first, joined by " <- ".
            failures += "$name: " + generateSequence(e) { it.cause }.joinToString(" <- ") { "${it.javaClass.simpleName}: ${it.message}" }
        }

        val dir = File("target/classes/com/meldatra/sdk/databinding")
        val bindings = dir.list()!!.filter { it.endsWith("Binding.class") }.map { Class.forName("com.meldatra.sdk.databinding." + it.removeSuffix(".class")) }
            .filter { ViewBinding::class.java.isAssignableFrom(it) }
        val covered = mutableSetOf<String>()
        for (b in bindings.sortedBy { it.simpleName }) {
            // Maps a binding to its layout name: ChatItemBinding drops Binding, gains an
            // underscore before each inner capital and is lowercased to chat_item.
            covered += b.simpleName.removeSuffix("Binding").replace(Regex("(?<=.)([A-Z])"), "_$1").lowercase()
            check(b.simpleName) {
                try {
                    b.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                        .invoke(null, inflater, null, false)
                } catch (e: NoSuchMethodException) {
                    // A binding with no three-argument inflate is given the two-argument one, with
                    // a FrameLayout as its parent.
                    b.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, FrameLayout(activity))
                }
            }
        }
        val layouts = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        for (name in layouts.sorted()) if (name !in covered) check("layout/$name") {
            val id = R.layout::class.java.getField(name).getInt(null)
            // Reads up to the first start tag, because a merge root inflates only when attached to
            // a parent, so attachToRoot is true just for merge.
            val merge = activity.resources.getLayout(id).run { while (next() != XmlPullParser.START_TAG) Unit; this.name == "merge" }
            inflater.inflate(id, FrameLayout(activity), merge)
        }
        // More than 100 of each shows that both folders were found and read rather than coming
        // back empty.
        assertTrue(bindings.size > 100 && layouts.size > 100)
        assertTrue("${failures.size} failed:\n" + failures.joinToString("\n"), failures.isEmpty())
    }
}
