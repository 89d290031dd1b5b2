package com.meldatra.ui.my

import io.openim.android.sdk.listener.OnPutFileListener

/**
 * No-op listener for file uploads
 */
internal class PutFileListener : OnPutFileListener
