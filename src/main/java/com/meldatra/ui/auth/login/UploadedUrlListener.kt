/*
 * Supplies the put-file listener passed to uploadFile for head-image uploads.
 */
package com.meldatra.ui.auth.login

import io.openim.android.sdk.listener.OnPutFileListener

internal class UploadedUrlListener :
    OnPutFileListener
