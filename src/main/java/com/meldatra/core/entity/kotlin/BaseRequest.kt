package com.meldatra.core.entity.kotlin

/**
 * Common base of the request bodies sent to the chat server.
 */
abstract class BaseRequest
