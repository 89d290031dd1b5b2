/*
 * Bundles an error's message text, numeric code and ErrSource into one value.
 */
package com.meldatra.ui.news

import com.meldatra.ui.base.ErrSource

data class NewsError(val message: String, val errCode: Int, val source: ErrSource)
