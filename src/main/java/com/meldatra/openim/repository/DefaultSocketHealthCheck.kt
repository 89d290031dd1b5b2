/*
 * Exposes defaultSocketHealthCheck as a suspend function value with a nullable result.
 */
package com.meldatra.openim.repository

private val DefaultSocketHealthCheck: suspend () -> Any? = ::defaultSocketHealthCheck
