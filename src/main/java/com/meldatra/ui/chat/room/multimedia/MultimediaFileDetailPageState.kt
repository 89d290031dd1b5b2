/*
 * Holds the saved viewer position for PDF, photo and video detail pages; every field defaults to
 * null.
 */
package com.meldatra.ui.chat.room.multimedia

data class MultimediaFileDetailPageState(
    val pdfPage: Int? = null,
    val pdfZoom: Float? = null,
    val pdfXOffset: Float? = null,
    val pdfYOffset: Float? = null,
    val photoMatrixValues: FloatArray? = null,
    val videoPositionMs: Long? = null
)
