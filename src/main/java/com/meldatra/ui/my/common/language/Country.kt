/*
 * Holds one language row's label and whether it is the marked choice.
 */
package com.meldatra.ui.my.common.language

data class Country(
    val name: String,
    val selected: Boolean
)
