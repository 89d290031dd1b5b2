/*
 * Shared keys for passing share, crop and tag results between fragments.
 */
package com.meldatra.core.entity.kotlin

/**
 * Fragment Result key constants.
 */
object FragmentResultKeys {
    const val SHARE_RESULT = "SHARE_RESULT"
    const val CROP_KEY = "CROP_KEY"
    /**
     * Unlike its siblings, its value does not match its constant name.
     */
    const val OUTPUT_URI = "cropUri"

    const val TAG_USER_ID = "TAG_USER_ID"
    const val TAG_NAME = "TAG_NAME"
    const val TAG_RESULT = "TAG_RESULT"
}
