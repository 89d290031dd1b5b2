/*
 * Holds the current API and download domains as two strings.
 */
package com.meldatra.openim.bridge

data class MediaDomainSnapshot(val api: String, val download: String)
