/*
 * Lists analytics property names. The `key` returns `alt` when given, otherwise the constant's
 * name exactly as declared, with no camel-case conversion, unlike `Event` and `Screen`. No
 * constant passes an `alt`, so every key equals its name, e.g. `userID1` gives "userID1". The
 * constants are therefore spelled in the exact case the key must carry.
 */
package com.renvanix.analytics

enum class Property constructor(private val alt: String? = null) {
    propertyValue,
    subSection,
    gameState,
    conference,
    filter,
    isEmptyList,
    appVersion,
    sessionID,
    serverVersion,
    source,
    numberOfRecipients,
    poolID,
    matchID,
    type,
    type2,
    location,
    advertiser,
    destination,
    postID,
    userID1,
    userID2,
    pickID,
    parlayID,
    league,
    betType,
    newPickResults,
    userID,
    subscriptionStatus,
    numberOfUnreadNotifs,
    platform,
    deviceType,
    screenNumber,
    section,
    numberOfViews,
    numberActivePools,
    numberOfThreads,
    unreadThreads,
    showsConsensus,
    feedEmpty,
    activePick,
    filterValues,
    openParlay,
    filterSettings,
    followingUserID,
    followedUserID,
    unfollowingUserID,
    unfollowedUserID,
    provider,
    subscriber,
    url,
    offer,
    currency,
    price,
    orderID,
    offerType,
    platformSKU,
    bankroll,
    onsideCredits,
    reason,
    duration,
    tier,
    bankrollAmount;

    val key: String
        get() = alt ?: name
}
