/*
 * Carries a required list of Feature entries from a legacy response.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.Feature

data class FeaturesResponse(val features: List<Feature>)
