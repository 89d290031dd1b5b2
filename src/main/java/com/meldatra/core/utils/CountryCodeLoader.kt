/*
 * Loads the country list from the bundled country_codes.json asset once and keeps it in memory. A
 * volatile field plus double-checked locking let concurrent callers share a single parse. A failed
 * load is logged and returns an empty list without caching, so the next call tries again.
 */
package com.meldatra.core.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldatra.core.entity.kotlin.ResCountry
import timber.log.Timber

object CountryCodeLoader {
    @Volatile
    private var cachedCountries: List<ResCountry>? = null

    fun loadCountryCodes(context: Context): List<ResCountry> {
        cachedCountries?.let { return it }

        return synchronized(this) {
            // Checked again inside the lock because another thread may have filled the cache while
            // this one waited.
            cachedCountries?.let { return it }

            try {
                val assetManager = context.assets
                val inputStream = assetManager.open("country_codes.json")
                val reader = inputStream.bufferedReader()
                val jsonContent = reader.use { it.readText() }

                val gson = Gson()
                val type = object : TypeToken<List<ResCountry>>() {}.type
                val countries: List<ResCountry> = gson.fromJson(jsonContent, type)

                cachedCountries = countries
                countries
            } catch (e: Exception) {
                Timber.e(e, "Failed to load country codes from assets")
                emptyList()
            }
        }
    }
}
