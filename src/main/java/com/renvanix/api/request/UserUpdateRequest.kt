/*
 * Builds an update map that holds unitBet only when one is given; otherwise the map is empty.
 */
package com.renvanix.api.request

class UserUpdateRequest(unitBet: Int? = null): HashMap<String, Any>() {

    init {
        unitBet?.also { put("unitBet", it) }
    }

}
