/*
 * Contract for values the cache table can store: key, expiry and text payload.
 */
package com.renvanix.persistence.sqlite

import org.joda.time.DateTime

interface CacheObject {
    val cacheKey : String
    val cacheExpires : DateTime
    val cacheData : String
}
