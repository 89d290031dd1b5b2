/*
 * Turns a ChatFeature into the Android runtime permissions it needs, asks only for those not yet
 * granted and reports the outcome to a PermissionCallback. The three instance methods and the
 * fragment overload all reach the private request. That method registers a one-shot launcher on
 * the activity's result registry, launches it, and unregisters it once the result arrives. The
 * permissions for files and notifications depend on the device's API level.
 */
package com.meldatra.ui.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for the runtime permissions a feature needs and reports the outcome to a callback.
 */
class PermissionHelper(
    private val activity: Activity,
    @Suppress("unused") private val lifecycleOwner: Any? = null,
) {

    interface PermissionCallback {
        fun onGranted()
        fun onDenied(deniedPermissions: List<String>)
    }

    /**
     * A callback that may be written against any of the names its callers use.
     */
    interface PermissionCallback2 : PermissionCallback {
        /**
         * Each method forwards down a chain, from onGranted to onPermissionGranted to
         * onAllGranted, and likewise for denial. An implementer overrides whichever name it uses,
         * and the rest default to doing nothing.
         */
        override fun onGranted() = onPermissionGranted()
        fun onPermissionGranted() = onAllGranted()
        fun onAllGranted() {}
        override fun onDenied(deniedPermissions: List<String>) = onPermissionDenied(deniedPermissions)
        fun onPermissionDenied(deniedPermissions: List<String>) {}
    }

    /**
     * requestPermission, requestPermissions and request do the same work for the activity given to
     * the constructor.
     */
    fun requestPermission(feature: ChatFeature, callback: PermissionCallback) =
        request(activity, permissionsFor(feature), callback)

    fun requestPermissions(feature: ChatFeature, callback: PermissionCallback) =
        request(activity, permissionsFor(feature), callback)

    fun request(feature: ChatFeature, callback: PermissionCallback) =
        request(activity, permissionsFor(feature), callback)

    companion object {
        // Shared by all helpers so each registration key is unique, for example
        // permission_helper_1 and then permission_helper_2.
        private val requestSeq = AtomicInteger()

        fun getVoicePermissions(): Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)

        fun getCallPermissions(): Array<String> =
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

        fun requestPermissions(fragment: Fragment, permissions: Array<String>, callback: PermissionCallback) =
            request(fragment.requireActivity(), permissions, callback)

        fun permissionsFor(feature: ChatFeature): Array<String> = when (feature) {
            ChatFeature.PHOTO -> arrayOf(Manifest.permission.CAMERA)
            ChatFeature.VIDEO -> arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            ChatFeature.AUDIO -> getVoicePermissions()
            ChatFeature.CALL -> getCallPermissions()
            // API 33 and up use the media read permissions, API 29 to 32 only read storage, and
            // older devices also ask for write storage.
            ChatFeature.FILE -> when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            ChatFeature.NOTIFICATION ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // Below API 33 notifications need no permission, so the empty array leaves
                    // nothing missing and the callback is granted at once.
                    emptyArray()
                }
        }

        /**
         * Granted at once when nothing is missing; otherwise the missing permissions are asked for
         * through the activity's result registry, which accepts a request at any time.
         */
        private fun request(activity: Activity, permissions: Array<String>, callback: PermissionCallback) {
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                callback.onGranted()
                return
            }
            val registry = (activity as? ComponentActivity)?.activityResultRegistry
            // An activity that is not a ComponentActivity has no result registry, so the missing
            // permissions are reported as denied without asking the user.
            if (registry == null) {
                callback.onDenied(missing)
                return
            }
            var launcher: ActivityResultLauncher<Array<String>>? = null
            // Registering by key, with no lifecycle owner, means the registry never releases this
            // launcher on its own, so the result callback unregisters it.
            launcher = registry.register(
                "permission_helper_${requestSeq.incrementAndGet()}",
                ActivityResultContracts.RequestMultiplePermissions(),
            ) { result ->
                launcher?.unregister()
                // A permission that is absent from the result map counts as denied, as does one
                // mapped to false.
                val denied = missing.filter { result[it] != true }
                if (denied.isEmpty()) callback.onGranted() else callback.onDenied(denied)
            }
            launcher.launch(missing.toTypedArray())
        }
    }
}
