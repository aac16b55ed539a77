/*
 * Brings country codes to the two-letter form and checks each against the platform's ISO country
 * list. The map from three-letter codes is built from that list once, on first use.
 */
package com.renvanix.util

import java.util.Locale

/**
 * Country code conversions.
 */
object CountryUtil {

    /**
     * ISO 3166 alpha-3 codes (e.g. "BRA") to alpha-2 codes ("BR"), upper case.
     */
    private val iso3ToIso2: Map<String, String> by lazy {
        // A country whose three-letter code is unavailable makes isO3Country throw or come back
        // empty, and both cases are dropped from the map.
        Locale.getISOCountries().mapNotNull { iso2 ->
            runCatching { Locale("", iso2).isO3Country.uppercase(Locale.ROOT) }.getOrNull()
                ?.takeIf { it.isNotEmpty() }
                ?.let { it to iso2 }
        }.toMap()
    }

    /**
     * The two-letter code of a country given by its two- or three-letter code, in any case; null
     * when the code names no country.
     */
    @JvmStatic
    fun iso2Code(countryCode: String?): String? {
        // Trimming and upper-casing first lets " bra " and "Br" resolve; null returns at once, and
        // other lengths fall to null.
        val code = countryCode?.trim()?.uppercase(Locale.ROOT) ?: return null
        return when (code.length) {
            2 -> code.takeIf { Locale.getISOCountries().contains(it) }
            3 -> iso3ToIso2[code]
            else -> null
        }
    }
}
