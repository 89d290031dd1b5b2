/*
 * Empty OnPutFileListener that UriUploadCallback passes to every file upload.
 */
package com.meldatra.ui.my

import io.openim.android.sdk.listener.OnPutFileListener

class UriEmptyPutListener : OnPutFileListener
