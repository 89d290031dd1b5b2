package com.meldatra.app

import android.app.Activity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.work.WorkManager
import com.meldatra.core.core.VChatCore
import com.meldatra.core.di.VChatKoinModules
import com.meldatra.sdk.VChatSDK
import com.meldatra.ui.main.VChatMainFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherActivityShowsTheMainFragment() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is VChatApplication)
        assertTrue(VChatSDK.isInitialized && VChatCore.isInitialized())

        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { controller ->
            val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container)
            assertTrue(fragment is VChatMainFragment)
        }
    }

    /**
     * Every definition of the modules the app starts builds (a screen whose view model can't be built fails here),
     * but WorkManager: it starts from androidx.startup's manifest entry, which this build's manifest does not carry.
     */
    @Test
    fun everyDefinitionOfTheAppsContainerResolves() {
        val koin = GlobalContext.get()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the view models built here end with the test, as a closed screen's do: left alive, they stay subscribed to the
        // process's event hub on the main looper, and one whose wake-up is dropped with the looper's queue at a later
        // test's end stops taking events and fills the hub's buffer (its events are dropped for everyone)
        val viewModels = ViewModelStore()
        val failed = VChatKoinModules.allModules.flatMap { it.mappings.values }.map { it.beanDefinition }.distinct()
            .filter { it.primaryType != WorkManager::class }
            // nor the legacy call repository, which no path of the app builds: built here it would stay subscribed to
            // the process's call signalling beside the app's own, share its call state and auto-reject what that one rings for
            .filter { it.qualifier?.value != "legacy" }.filter { definition ->
                runCatching { koin.get<Any>(definition.primaryType, definition.qualifier) { parametersOf(activity, SavedStateHandle()) } }
                    .onSuccess { if (it is ViewModel) viewModels.put(definition.toString(), it) }
                    .onFailure { it.printStackTrace() }.isFailure
            }
        viewModels.clear()
        ShadowLooper.idleMainLooper()
        assertTrue("do not resolve: " + failed.map { it.primaryType.simpleName }, failed.isEmpty())
    }
}
