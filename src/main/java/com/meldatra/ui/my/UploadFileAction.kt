package com.meldatra.ui.my

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.PutArgs
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Uploads the captured file through OpenIM, reporting to the given callback
 */
internal class UploadFileAction(private val ref: Ref.ObjectRef<File>) : (OnBase<String>) -> Unit {
    /**
     * The path is read from ref at call time, so whatever file it holds then is uploaded.
     */
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().uploadFile(callback, PutFileListener(), PutArgs(ref.element.absolutePath))
    }
}
