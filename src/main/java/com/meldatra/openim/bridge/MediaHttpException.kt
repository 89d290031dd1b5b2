/*
 * Signals a media HTTP status as an IOException carrying the numeric code.
 */
package com.meldatra.openim.bridge

import java.io.IOException

class MediaHttpException(val statusCode: Int) : IOException("Media HTTP $statusCode")
