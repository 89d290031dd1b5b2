/*
 * Base activity that applies the app language through Utils.changeLanguage when the activity is
 * created and again after each configuration change, and logs its main lifecycle callbacks with
 * the concrete subclass name.
 */
package com.meldatra.ui.base

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meldatra.core.utils.Utils
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity() {

    /**
     * The language is re-applied after super handles the new configuration, so a system-driven
     * change does not override the app's chosen language.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyAppLanguage()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("${javaClass.simpleName} onCreate")
        // This runs after super.onCreate, so the language is applied before a subclass's onCreate
        // body continues.
        applyAppLanguage()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("${javaClass.simpleName} onDestroy")
    }

    override fun onPause() {
        super.onPause()
        Timber.d("${javaClass.simpleName} onPause")
    }

    override fun onResume() {
        super.onResume()
        Timber.d("${javaClass.simpleName} onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.d("${javaClass.simpleName} onStart")
    }

    override fun onStop() {
        super.onStop()
        Timber.d("${javaClass.simpleName} onStop")
    }

    fun applyAppLanguage() {
        // Any exception from the language change is caught and logged as a warning, so a failure
        // never crashes creation or a configuration change.
        runCatching {
            Utils.changeLanguage(this)
        }.onFailure { throwable ->
            Timber.w(throwable, "${javaClass.simpleName} apply app language failed")
        }
    }
}
