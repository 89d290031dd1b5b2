package com.meldatra.ui.utils.extension

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * Tie-break for member lists: display-name order, then id, so equal keys keep a stable order.
 */
val Identity: Comparator<ShareTarget> = comparator.then(compareBy { it.id })
