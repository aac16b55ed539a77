package com.renvanix.api

/**
 * Base address for the legacy API.
 */
private const val legacyEndpoint = "https://app2.legacy-api.example"
