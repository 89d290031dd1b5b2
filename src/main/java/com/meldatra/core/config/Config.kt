package com.meldatra.core.config

/**
 * App-level settings. [APP_FOLDER_NAME] names the folder saved pictures and files go to; while it
 * is empty, the app's BuildConfig or package name decides it.
 */
object Config {
    @JvmField
    var APP_FOLDER_NAME: String = ""
}
