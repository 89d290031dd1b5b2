package com.meldatra.core.preferences

import com.google.gson.reflect.TypeToken

/**
 * ObjectTypeToken - TypeToken for Any type
 */
internal class ObjectTypeToken : TypeToken<Any>()
