/*
 * Holds one Gson instance, created lazily on first access and reused afterwards.
 */
package com.meldatra.openim.repository

import com.google.gson.Gson

private val BusinessAccountGson: Gson by lazy { Gson() }
