package com.meldatra.ui.call

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.Navigation
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.BaseActivity
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.call.manager.CallNotificationHelper
import com.meldatra.ui.call.manager.CallProximitySensorManager
import com.meldatra.ui.call.service.CallForegroundService
import com.meldatra.ui.error.ErrorResolver
import com.meldatra.ui.utils.DialogUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * 通話 Activity
 * 單一 Activity 架構，透過 NavHostFragment 在不同 UI 組件間切換
 */
class CallActivity : BaseActivity() {

    // ViewModel via Koin
    private val viewModel: CallViewModel by viewModel()

    // Lazy injection
    private val errorMapper: ErrorResolver by inject()
    private val callManager: CallNotificationHelper by inject()

    // NavController
    private lateinit var navController: NavController

    // Foreground Service
    private var callService: CallForegroundService? = null
    private var isServiceBound = false
    /**
     * Guards a single start of the active-call service per activity instance.
     */
    private var isCallServiceStarted = false  // Track if FGS already started

    // Proximity Sensor Manager
    private var proximitySensorManager: CallProximitySensorManager? = null

    // Service Connection
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of another type leaves callService null while isServiceBound still becomes
            // true, so the connection is still unbound in onStop.
            val binder = service as? CallForegroundService.LocalBinder
            callService = binder?.getService()
            isServiceBound = true
            Timber.d("CallForegroundService connected")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            callService = null
            isServiceBound = false
            Timber.d("CallForegroundService disconnected")
        }
    }

    // Activity Result Launchers
    private val audioPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        handleAudioPermissionResult(granted)
    }

    // The overlay settings result is not used
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
    }

    /**
     * All three builders write the same extra keys, which are read back in handleIncomingIntent,
     * onNewIntent and startCallForegroundService. Renaming a key means changing both sides.
     */
    companion object CallIntents {
        /**
         * Create intent for incoming call
         */
        fun createIncomingIntent(context: android.content.Context, config: CallConfig): Intent {
            return Intent(context, CallActivity::class.java).apply {
                putExtra("extra_call_config", config)
                putExtra("extra_is_incoming", true)
                putExtra("extra_auto_accept", false)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        /**
         * Create intent for auto-accept incoming call (from notification Answer action)
         */
        fun createAutoAcceptIntent(context: android.content.Context, config: CallConfig): Intent {
            return Intent(context, CallActivity::class.java).apply {
                putExtra("extra_call_config", config)
                putExtra("extra_is_incoming", true)
                putExtra("extra_auto_accept", true)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        /**
         * Start outgoing call using context
         */
        fun startOutgoingCall(context: android.content.Context, config: CallConfig) {
            val intent = Intent(context, CallActivity::class.java).apply {
                putExtra("extra_call_config", config)
                putExtra("extra_is_incoming", false)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // A non-Activity context may be passed in, and starting an activity from one requires
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Turn the screen on, show over the lock screen and keep the screen on during the call
        @Suppress("DEPRECATION")
        run {
            // These window flags are deprecated on newer API levels, hence the suppression.
            // FLAG_KEEP_SCREEN_ON holds only while this window is visible.
            val callFlags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            window.addFlags(callFlags)
        }

        // The layout must be set before setupNavHost, since findFragmentById looks up the
        // NavHostFragment inside it.
        setContentView(Layout2.activity_call)

        // Initialize proximity sensor manager (does NOT enable the sensor yet)
        proximitySensorManager = CallProximitySensorManager(this)

        // Setup NavHostFragment only; do not configure the graph until caller is known.
        setupNavHost()

        // Observe events
        observeUiEvents()

        // Observe call state for foreground service
        observeCallState()

        // Check audio permission before reading the call config
        requestAudioPermission()

        // Handle back press - minimize to floating window
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                minimizeToFloating()
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handle case where CallActivity already exists and user clicks notification
        Timber.d("onNewIntent called (e.g. user clicked notification while Activity already running)")
        // Replaces the stored intent so later reads of the extras, such as extra_is_incoming in
        // startCallForegroundService, see this intent. The nav graph is not rebuilt here; it keeps
        // the start destination chosen from the first intent.
        setIntent(intent)
        // Hide floating window if present
        callService?.hideFloatingWindow()
        // Auto-accept: user tapped Answer on the incoming-call notification while the Activity was running
        if (intent != null && intent.getBooleanExtra("extra_auto_accept", false)) {
            Timber.d("onNewIntent: auto-accept requested from notification Answer action")
            autoAcceptWhenReady()
        }
    }

    /**
     * Binding is asynchronous, so callService is still null on the first start. unbindService does
     * not call onServiceDisconnected, so after a restart callService still holds the previously
     * connected service.
     */
    override fun onStart() {
        super.onStart()
        // Bind to service
        bindCallService()
        // Hide floating window if showing
        callService?.hideFloatingWindow()
    }

    override fun onResume() {
        super.onResume()
        // Enable proximity sensor for automatic screen off when near ear
        proximitySensorManager?.enableProximitySensor()
    }

    override fun onPause() {
        super.onPause()
        // Disable proximity sensor when leaving activity
        proximitySensorManager?.disableProximitySensor()
    }

    override fun onStop() {
        super.onStop()
        // Unbind from service
        unbindCallService()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release proximity sensor
        proximitySensorManager?.release()
        proximitySensorManager = null
        Timber.d("CallActivity destroyed")
    }

    /**
     * Bind to CallForegroundService
     */
    private fun bindCallService() {
        val intent = Intent(this, CallForegroundService::class.java)
        isServiceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Unbind from CallForegroundService
     */
    private fun unbindCallService() {
        // isServiceBound becomes true once bindService succeeds, before the connection completes.
        // unbindService throws IllegalArgumentException for a connection that is not registered.
        if (isServiceBound) {
            unbindService(serviceConnection)
            isServiceBound = false
        }
    }

    /**
     * Observe call state changes for foreground service
     */
    private fun observeCallState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Collection stops below STARTED. callState is read through .value elsewhere, so
                // on restart the current state is delivered again; Ended and Idle then still close
                // the screen.
                viewModel.callState.collect { state ->
                    when (state) {
                        is CallState.IncomingCall -> {
                            // Navigation handled in setupNavGraph
                        }
                        is CallState.Outgoing -> {
                            // Navigation handled in setupNavGraph
                        }
                        is CallState.Connecting, is CallState.Connected -> {
                            // Start foreground service when call connects
                            startCallForegroundService(state)
                        }
                        is CallState.Ended -> {
                            Timber.d("Call ended, finishing activity")
                            // Delay close so user can see the end state
                            window.decorView.postDelayed({
                                finish()
                            }, 500)
                        }
                        is CallState.Error -> {
                            // Also finish on error
                            Timber.d("Call error, finishing activity")
                            window.decorView.postDelayed({
                                finish()
                            }, 1500)
                        }
                        is CallState.Idle -> {
                            Timber.d("Call state is Idle, finishing activity")
                            finish()
                        }
                        else -> {
                            // Other states - no action needed
                        }
                    }
                }
            }
        }
    }

    /**
     * Start foreground service for the call
     */
    private fun startCallForegroundService(state: CallState) {
        // Only the incoming-call path starts the active-call service here, and only once
        val isIncoming = intent.getBooleanExtra("extra_is_incoming", false)
        // Only calls opened with extra_is_incoming set start the active-call service here.
        // Outgoing calls return at once. The flag also stops a second start: Connecting followed
        // by Connected, or a re-delivered state after onStart, would otherwise start it twice.
        if (!isIncoming || isCallServiceStarted) {
            return
        }

        val callConfig = state.getCallConfig() ?: return
        // The flag is set only once a config exists, so a state with a null callConfig lets a
        // later state try again. Because it is set before the try, a failed start is never retried
        // for this activity instance.
        isCallServiceStarted = true

        try {
            CallForegroundService.startActiveCall(this, callConfig)
            Timber.d("active-call FGS started from foreground CallActivity")
        } catch (e: Exception) {
            Timber.e(e, "Failed to start active-call FGS (no notify fallback: forOngoingCall illegal w/o FGS on A14)")
            // On failure, the notification with id 1001 is cancelled and nothing is posted in its
            // place.
            callManager.cancelNotification(1001)
        }
    }

    /**
     * Request overlay permission for floating window
     */
    private fun requestOverlayPermission() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:$packageName")
        )
        settingsLauncher.launch(intent)
    }

    /**
     * Check if has overlay permission
     */
    private fun canDrawOverlays(): Boolean {
        return Settings.canDrawOverlays(this)
    }

    /**
     * Minimize call to floating window.
     *
     * Without the overlay permission the activity stays open and the permission is requested.
     */
    private fun minimizeToFloating() {
        // Without overlay permission, back does not close the call screen. It shows a warning and
        // opens the system overlay settings, whose result is ignored.
        if (!canDrawOverlays()) {
            Timber.w("No overlay permission, requesting...")
            SnackbarToaster.showToast(
                this,
                getString(StringResources.need_floating_window_permission),
                SnackType.WARNING
            )
            requestOverlayPermission()
            return
        }

        // Disable proximity sensor before minimizing
        proximitySensorManager?.disableProximitySensor()

        // Show floating window
        callService?.showFloatingWindow()

        // Finish activity - the call continues in background via service
        Timber.d("Minimizing to floating window, finishing activity")
        // If the service is not yet bound, callService is null and no floating window is shown,
        // but the activity still finishes.
        finish()
    }

    /**
     * Setup NavHostFragment only — controller reference needed before any
     * navigation happens. Graph is configured in handleIncomingIntent once
     * the caller is known (incoming vs outgoing).
     */
    private fun setupNavHost() {
        val navHostFragment = supportFragmentManager
            .findFragmentById(ResourceIds.nav_host_fragment) as? NavHostFragment

        if (navHostFragment == null) {
            Timber.e("NavHostFragment not found")
            finish()
            return
        }

        navController = navHostFragment.navController
        Timber.d("NavController initialized")
    }

    /**
     * Set the start destination based on whether this is an incoming or outgoing call.
     */
    private fun setupNavGraph(isIncoming: Boolean, callConfig: CallConfig) {
        val navInflater = navController.navInflater
        val graph = navInflater.inflate(Navigation.call_navigation)

        // Set start destination based on call type
        val startFragmentId = when {
            // The incoming check comes first, so an incoming group call still opens
            // incomingCallFragment. GROUP_VOICE only matters for outgoing calls.
            isIncoming -> ResourceIds.incomingCallFragment
            callConfig.callType == CallType.GROUP_VOICE -> ResourceIds.groupCallFragment
            else -> ResourceIds.outgoingCallFragment
        }
        // The start destination must be set on the inflated graph before setGraph, because
        // setGraph navigates to it immediately.
        graph.setStartDestination(startFragmentId)
        navController.graph = graph

        Timber.d("Navigation setup complete: isIncoming=$isIncoming, callType=${callConfig.callType}, startDest=$startFragmentId")
    }

    /**
     * Observe UI events for system actions
     */
    private fun observeUiEvents() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiEvent.collect { event ->
                    handleUiEvent(event)
                }
            }
        }
    }

    /**
     * Check and request audio permission before reading the call config
     */
    private fun requestAudioPermission() {
        val hasPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED

        // Without the permission, handleIncomingIntent runs only from the result callback. Until
        // then no nav graph is set and no auto-accept is attempted.
        if (!hasPermission) {
            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            handleIncomingIntent()
        }
    }

    /**
     * Handle audio permission result
     */
    private fun handleAudioPermissionResult(granted: Boolean) {
        if (granted) {
            Timber.d("Audio permission granted")
            handleIncomingIntent()
        } else {
            Timber.w("Audio permission denied")
            // The dialog cannot be cancelled, and both buttons finish the activity, so a denied
            // permission always ends this screen.
            DialogUtils.showCommonDialog(
                context = this,
                title = getString(StringResources.call_mic_permission_title),
                content = getString(StringResources.call_mic_permission_message),
                positiveText = getString(StringResources.call_go_to_settings),
                negativeText = getString(StringResources.cancel),
                onPositive = {
                    goToAppSettings()
                    finish()
                },
                onNegative = {
                    finish()
                },
                cancelable = false,
                showContent = true,
                showNegative = true
            )
        }
    }

    /**
     * Handle incoming intent with call config or caller info
     */
    private fun handleIncomingIntent() {
        // TIRAMISU (API 33) adds the typed getParcelableExtra. Older levels need the deprecated
        // untyped form.
        val callConfig = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("extra_call_config", CallConfig::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<CallConfig>("extra_call_config")
        }
        val isIncoming = intent.getBooleanExtra("extra_is_incoming", false)
        // autoAccept is honoured only together with extra_is_incoming. Intents from
        // startOutgoingCall never set it, so it reads as false.
        val autoAccept = intent.getBooleanExtra("extra_auto_accept", false)

        if (callConfig == null) {
            Timber.e("No call config provided")
            SnackbarToaster.showToast(
                this,
                "通話配置錯誤",
                SnackType.ERROR
            )
            finish()
            return
        }

        // Now that we know the caller (group/incoming/outgoing), set the start destination.
        setupNavGraph(isIncoming, callConfig)

        // Auto-accept if triggered by notification Answer action
        if (isIncoming && autoAccept) {
            Timber.d("Auto-accepting call from notification Answer action")
            autoAcceptWhenReady()
        }
    }

    /**
     * Auto-accept an incoming call as soon as the call state becomes IncomingCall.
     * Gives up and closes the screen if that does not happen within 12 seconds.
     */
    private fun autoAcceptWhenReady() {
        // Fast path: if the state is already IncomingCall, the call is accepted without launching
        // a wait.
        val current = viewModel.callState.value
        if (current is CallState.IncomingCall) {
            viewModel.acceptCall()
            return
        }
        // Already connecting or connected: nothing to accept
        if (current is CallState.Connecting || current is CallState.Connected) {
            // A call already past IncomingCall is left alone instead of waiting for a state that
            // will not come back.
            Timber.d("auto-accept: already connecting/connected, skip")
            return
        }

        lifecycleScope.launch {
            // The wait is 12_000 ms, which is 12 seconds. first suspends until an IncomingCall
            // state arrives, and the block then yields true; on timeout it yields null. The job
            // runs in lifecycleScope, not under repeatOnLifecycle, so it keeps waiting while the
            // activity is stopped and is cancelled only on destroy.
            val ready = withTimeoutOrNull(12_000) {
                viewModel.callState.first { state ->
                    state is CallState.IncomingCall
                }
                true
            }
            if (ready == true) {
                viewModel.acceptCall()
            } else {
                Timber.w("auto-accept: IncomingCall not reached within timeout; call unavailable")
                SnackbarToaster.showToast(
                    this@CallActivity,
                    getString(StringResources.call_ended),
                    SnackType.WARNING
                )
                finish()
            }
        }
    }

    /**
     * Handle UI events
     */
    private fun handleUiEvent(event: CallUiEvent) {
        when (event) {
            is CallUiEvent.ShowError -> {
                val errorMessage = errorMapper.resolve(this, event.errCode, event.message, event.source)
                SnackbarToaster.showToast(this, errorMessage, SnackType.ERROR)
                Timber.e("Call error: errCode=${event.errCode} source=${event.source} raw=${event.message}")
            }
            is CallUiEvent.ShowSignalingError -> {
                // A null errCode falls back to the generic call_setup_failed text.
                val errorMessage = event.errCode?.let { errCode ->
                    // Resolve by errCode alone, with an empty raw message
                    errorMapper.resolve(this, errCode.toInt(), "", ErrSource.OPENIM_SDK)
                } ?: getString(StringResources.call_setup_failed)
                SnackbarToaster.showToast(this, errorMessage, SnackType.WARNING)
            }
            is CallUiEvent.CallFull -> {
                SnackbarToaster.showToast(this, getString(StringResources.call_full), SnackType.WARNING)
            }
            is CallUiEvent.ShowTermination -> {
                // The Fragment handles the farewell UI
            }
            is CallUiEvent.Dismissed -> {
                finish()
            }
            is CallUiEvent.Hidden -> {
                Timber.d("Show floating window")
            }
        }
    }

    /**
     * Go to app settings
     */
    private fun goToAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$packageName"))
        startActivity(intent)
    }
}
