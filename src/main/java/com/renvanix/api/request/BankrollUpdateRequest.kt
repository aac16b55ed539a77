/*
 * Builds a string-keyed map body that sets collectDrip only when it is requested.
 */
package com.renvanix.api.request

class BankrollUpdateRequest(
    collectDrip: Boolean
) : HashMap<String, Any>() {
    init {
        if (collectDrip) {
            // The flag is stored as the string "true", not a Boolean, and false adds no key.
            this["collectDrip"] = "true"
        }
    }
}
