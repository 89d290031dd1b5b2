/*
 * A string callback that ignores its argument, for callers needing some handler.
 */
package com.meldatra.openim.repository

private val NoOpStringHandler: (String) -> Unit = {}
