/*
 * Replaces each country's cnName with a name from the string resources, chosen by the country's
 * uppercased code, and falls back to the code itself when no resource matches.
 */
package com.meldatra.core.utils

import android.content.Context
import com.meldatra.core.entity.kotlin.ResCountry
import com.meldatra.sdk.StringResources

object CountryNameLocalizer {

    fun localizeCountryName(context: Context, countryCode: String): String {
        // Uppercasing makes the lookup case-insensitive, and an unmatched code is returned
        // unchanged.
        return when (countryCode.uppercase()) {
            "" -> context.getString(StringResources.country_malaysia)
            "" -> context.getString(StringResources.country_hongkong)
            "" -> context.getString(StringResources.country_taiwan)
            "" -> context.getString(StringResources.country_singapore)
            "" -> context.getString(StringResources.country_vietnam)
            "" -> context.getString(StringResources.country_china)
            else -> countryCode
        }
    }

    fun localizeCountries(context: Context, countryList: List<ResCountry>): List<ResCountry> {
        return countryList.map { country ->
            val originalCode = country.code ?: ""
            val localizedName = localizeCountryName(context, originalCode)
            // Only cnName is replaced; every other field of each country comes through as given.
            country.copy(cnName = localizedName)
        }
    }
}
