package com.meldatra.openim.bridge

import com.meldatra.openim.client.OpenIMClientManager

/** App-switch diagnostics over the IM session of [client]. */
class AppSwitchDiagnosticBridge(private val client: OpenIMClientManager)
