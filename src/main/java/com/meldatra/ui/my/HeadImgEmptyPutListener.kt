/*
 * Empty OnPutFileListener that HeadImgUploadCallback passes to every avatar upload.
 */
package com.meldatra.ui.my

import io.openim.android.sdk.listener.OnPutFileListener

class HeadImgEmptyPutListener : OnPutFileListener
