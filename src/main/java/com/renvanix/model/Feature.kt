/*
 * Feature entry whose name maps to BankrollFeature and whose level reads the JSON field
 * levelEconomyId.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.model.bankroll.BankrollFeature

data class Feature (
        val id: Int? = null,
        val name: BankrollFeature? = null,
        val description: String? = null,
        @SerializedName("levelEconomyId")
        val level: Int? = null
)
