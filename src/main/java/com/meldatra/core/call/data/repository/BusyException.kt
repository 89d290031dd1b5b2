package com.meldatra.core.call.data.repository

/**
 * Custom exception for busy scenario
 */
class BusyException(message: String) : Exception(message)
