/*
 * Runs FileProcessor on real files and content streams under Robolectric's native graphics, so PNG
 * encoding and decoding produce real sizes. A picked file is classified by extension. Photos over
 * the byte limit are recompressed to fit or rejected, and GIFs over the limit are rejected. A read
 * that breaks partway fails. An MP4 whose moov follows mdat is rewritten with moov first.
 */
package com.meldatra.core.upload

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Upload pipeline: a picked file is copied to the cache, photos compressed to the limit, videos made fast-start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FileProcessorTest {

    private val app = RuntimeEnvironment.getApplication()
    private val processor = FileProcessor(app)

    @Before
    fun types() {
        // The processor looks up types by extension, so these mappings are registered on
        // Robolectric's MimeTypeMap before each test.
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("png", "image/png")
            addExtensionMimeTypeMapping("gif", "image/gif")
            addExtensionMimeTypeMapping("mp4", "video/mp4")
        }
    }

    /**
     * Writes the bytes under filesDir and returns a file Uri for the processor to read.
     */
    private fun picked(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(app.filesDir, name).apply { writeBytes(bytes) })

    private fun noisePng(size: Int): ByteArray {
        val random = Random(7)
        // Uses opaque random pixels from a fixed seed, because noise compresses poorly. This keeps
        // the 1300×1300 PNG above 1.5 MB and produces the same bytes on every run.
        val bitmap = Bitmap.createBitmap(IntArray(size * size) { random.nextInt() or (0xFF shl 24) }, size, size, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun photoOverTheLimitIsRecompressedToFitElseRejected() = runBlocking {
        val png = noisePng(1300)
        val limit = 1_500_000L
        // Guards the premise, because an image already under the limit would not exercise
        // recompression.
        assertTrue(png.size > limit)
        val sent = processor.process(picked("big.png", png), limit).getOrThrow()
        assertEquals(FileProcessor.MessageType.PICTURE, sent.messageType)
        // When compression happens, file is the compressed copy and originalFile keeps the picked
        // size.
        assertSame(sent.compressedFile, sent.file)
        assertTrue(sent.file.length() in 1..limit)
        assertEquals(png.size.toLong(), sent.originalFile.length())

        // With the limit equal to the PNG's size, nothing is compressed and file is the original.
        val small = processor.process(picked("small.png", png), png.size.toLong()).getOrThrow()
        assertNull(small.compressedFile)
        assertSame(small.originalFile, small.file)

        // The test expects no recompression of this noisy image to reach 1,000 bytes, so the
        // result carries FileSizeExceededException.
        val tooBig = processor.process(picked("big2.png", png), 1_000L).exceptionOrNull()
        assertTrue(tooBig is FileSizeExceededException)
        val gif = "GIF89a".toByteArray() + ByteArray(5_000)
        // A GIF header with 5,000 padding bytes over a 1,000-byte limit is rejected with the same
        // size error.
        assertTrue(processor.process(picked("a.gif", gif), 1_000L).exceptionOrNull() is FileSizeExceededException)
        // An empty file yields a failed Result.
        assertTrue(processor.process(picked("empty.png", ByteArray(0)), limit).isFailure)
    }

    @Test
    fun aPickedFileWhoseReadFailsPartwayIsNotSentCut() = runBlocking {
        val uri = Uri.parse("content://picker/report.pdf")
        shadowOf(app.contentResolver).registerInputStream(uri, object : InputStream() {
            // Returns 4,096 bytes of 7, then throws, as if the connection dropped during the copy.
            private var left = 4_096
            override fun read(): Int = if (left-- > 0) 7 else throw IOException("connection lost")
        })
        // A copy cut short by the failed read must not come back as a success.
        assertTrue(processor.process(uri, 0L).isFailure)
    }

    /**
     * Builds an MP4 box: a four-byte big-endian size that includes the eight-byte header, then the
     * four-letter type, then the body.
     */
    private fun atom(type: String, body: ByteArray) =
        ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()

    @Test
    fun videoIsRemuxedWithMoovBeforeMdat() = runBlocking {
        // The ftyp body holds major brand isom, a zero minor version, and isom as the one
        // compatible brand.
        val ftyp = atom("ftyp", "isom".toByteArray() + ByteArray(4) + "isom".toByteArray())
        val mdat = atom("mdat", ByteArray(64) { it.toByte() })
        val moov = atom("moov", atom("udta", ByteArray(4)))
        val sent = processor.process(picked("clip.mp4", ftyp + mdat + moov), 0L).getOrThrow()
        assertEquals(FileProcessor.MessageType.VIDEO, sent.messageType)
        val out = sent.file.readBytes()
        // Reordering the boxes keeps the total size unchanged, and each type sits four bytes after
        // the start of its box.
        assertEquals(ftyp.size + mdat.size + moov.size, out.size)
        assertEquals("moov", String(out, ftyp.size + 4, 4))
        assertEquals("mdat", String(out, ftyp.size + moov.size + 4, 4))
    }
}
