package com.meldatra.core.utils

import java.io.InputStream

/**
 * 按文件头（magic bytes）识别真实图片 mime，不信任文件名后缀。
 */
object ImageMimeDetector {
    /**
     * 读取流开头的 12 字节并识别 MIME。读取的字节不会退回流中。
     *
     * @param input 输入流，至少可读取 12 字节 header
     * @return 图片 MIME（`image/png` / `image/jpeg` / `image/gif` / `image/webp`），
     *         非图片或不足 12 字节时返回 null
     */
    fun detectFromStream(input: InputStream): String? {
        val header = ByteArray(12)
        var read = 0
        while (read < header.size) {
            // read may return fewer bytes than asked for, so it loops until all 12 are filled.
            val n = input.read(header, read, header.size - read)
            // End of stream before 12 bytes gives null; bytes already read stay consumed.
            if (n < 0) return null
            read += n
        }
        return detectFromHeader(header)
    }

    fun detectFromHeader(header: ByteArray): String? {
        // Twelve bytes are required because the WebP check reads offsets 8 to 11.
        if (header.size < 12) return null
        return when {
            // PNG: 89 50 4E 47 0D 0A 1A 0A
            matchesBytesAt(header, 0, 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A) -> "image/png"
            // JPEG: FF D8 FF
            matchesBytesAt(header, 0, 0xFF, 0xD8, 0xFF) -> "image/jpeg"
            // GIF: "GIF87a" 或 "GIF89a"
            matchesAsciiAt(header, 0, "GIF87a") || matchesAsciiAt(header, 0, "GIF89a") -> "image/gif"
            // WebP: "RIFF" + 4 byte size + "WEBP"
            matchesAsciiAt(header, 0, "RIFF") && matchesAsciiAt(header, 8, "WEBP") -> "image/webp"
            else -> null
        }
    }

    private fun matchesAsciiAt(
        bytes: ByteArray,
        offset: Int,
        ascii: String,
    ): Boolean {
        if (offset + ascii.length > bytes.size) return false
        for (i in ascii.indices) {
            if (bytes[offset + i] != ascii[i].code.toByte()) return false
        }
        return true
    }

    private fun matchesBytesAt(
        bytes: ByteArray,
        offset: Int,
        vararg expected: Int,
    ): Boolean {
        if (offset + expected.size > bytes.size) return false
        for (i in expected.indices) {
            // Kotlin Byte is signed, so it is masked to 0..255; unmasked, 0x89 would read as -119.
            if ((bytes[offset + i].toInt() and 0xFF) != expected[i]) return false
        }
        return true
    }
}
