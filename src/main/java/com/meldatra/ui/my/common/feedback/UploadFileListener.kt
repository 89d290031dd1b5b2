/*
 * Passed to the OpenIM upload; it overrides no callbacks.
 */
package com.meldatra.ui.my.common.feedback

import io.openim.android.sdk.listener.OnPutFileListener

internal class UploadFileListener : OnPutFileListener
