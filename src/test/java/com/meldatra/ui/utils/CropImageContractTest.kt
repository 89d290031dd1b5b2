/*
 * Runs CropImageContract against the uCrop activity under Robolectric with native graphics, so the
 * crop really decodes and writes image files. A helper builds the contract's intent, sets up the
 * activity with it, and parses the result code and intent the activity set. One test checks a good
 * image's output size. The other checks an unreadable source and a cancelled result.
 */
package com.meldatra.ui.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.yalantis.ucrop.UCropActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Avatar crop: the contract asks the crop screen for a square of at most 512 px and reads its answer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropImageContractTest {

    /**
     * The result is read right after setup(), so the crop has to set it while the activity starts.
     */
    private fun crop(source: Uri, dest: File): CropResult? {
        val app = RuntimeEnvironment.getApplication()
        val contract = CropImageContract()
        val intent = contract.createIntent(app, source to Uri.fromFile(dest))
        val activity = Robolectric.buildActivity(UCropActivity::class.java, intent).setup().get()
        val shadow = shadowOf(activity)
        return contract.parseResult(shadow.resultCode, shadow.resultIntent)
    }

    @Test
    fun wideImageIsCroppedToSquareNoLargerThan512() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val src = File(dir, "wide.png")
        // At 1200 by 800 the image is wider than tall and larger than 512 on both sides, so the
        // output shows both the square shape and the size cap.
        src.outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val dest = File(dir, "out.jpg")
        val result = crop(Uri.fromFile(src), dest)!!
        assertNull(result.error)
        assertEquals(Uri.fromFile(dest), result.outputUri)
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(dest.path, opts)
        // Only the bounds are decoded. Getting 512 by 512 from a 1200 by 800 source confirms both
        // the square crop and the 512 cap.
        assertEquals(512, opts.outWidth)
        assertEquals(512, opts.outHeight)
    }

    @Test
    fun undecodableSourceComesBackAsError() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Text stored under a .png name cannot be decoded as an image.
        val src = File(dir, "bad.png").apply { writeText("not an image") }
        val result = crop(Uri.fromFile(src), File(dir, "out.jpg"))!!
        assertNull(result.outputUri)
        assertNotNull(result.error)
        // A cancelled result with no data parses to null rather than to an error result.
        assertNull(CropImageContract().parseResult(Activity.RESULT_CANCELED, null))
    }
}
