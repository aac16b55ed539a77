/*
 * Lists user identity flags; each `key` returns its constructor string unchanged, e.g. `HasPhoto`
 * gives "hasPhoto".
 */
package com.renvanix.analytics

enum class Identity constructor(private val alt: String) {
    PushEnabled("pushNotifEnabled"),
    FacebookConnected("fbConnected"),
    TwitterConnected("twitterConnected"),
    HasPhoto("hasPhoto"),
    BankrollOn("bankrollToggledOn");

    val key: String
        get() = alt
}
