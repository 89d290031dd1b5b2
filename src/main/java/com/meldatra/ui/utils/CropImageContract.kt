package com.meldatra.ui.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.yalantis.ucrop.UCrop

class CropImageContract : ActivityResultContract<Pair<Uri, Uri>, CropResult?>() {

    override fun createIntent(context: Context, input: Pair<Uri, Uri>): Intent {
        val (sourceUri, destinationUri) = input
        return UCrop.of(sourceUri, destinationUri).run {
            // Equal width and height give a square 1:1 crop.
            withAspectRatio(16f, 16f)
            // The cropped image is capped at 512 x 512 pixels.
            withMaxResultSize(512, 512)
            getIntent(context)
        }
    }

    /**
     * Cancellation, any other result code, or a null intent gives null. An error result carries
     * only the error, and an OK result carries only the output URI.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): CropResult? {
        return when (resultCode) {
            UCrop.RESULT_ERROR -> intent?.let {
                CropResult(
                    null,
                    UCrop.getError(it)
                )
            }

            Activity.RESULT_OK -> intent?.let {
                CropResult(
                    UCrop.getOutput(it),
                    null
                )
            }

            else -> null
        }
    }
}
