/*
 * Builds the sign-up parameter map. Account fields are added only when given. Device and app
 * details are always added, and deviceID and advertiserId are added when known.
 */
package com.renvanix.api.request

import com.renvanix.model.Session
import com.renvanix.util.DeviceUtils

class UserCreateRequest(email: String? = null, password: String? = null, displayName: String? = null, guest: Boolean? = null): HashMap<String, Any>() {

    constructor(email: String, password: String, displayName: String): this(email, password, displayName, null)

    /**
     * Creates a map with no account fields; only the guest flag and device details go in.
     */
    constructor(anon: Boolean): this(null, null, null, anon)

    init {
        // The same email value fills both username and email.
        email?.also {
            put("username", it)
            put("email", it)
        }
        password?.also { put("password", it) }
        displayName?.also { put("fullname", it) }
        // any guest flag marks the account as anonymous
        guest?.also { put("anonymous", true) }

        // These four keys are set on every request, whichever constructor was used.
        put("sessionType", DeviceUtils.sessionType)
        put("appName", DeviceUtils.appName)
        put("appVersion", DeviceUtils.versionName)
        put("deviceName", DeviceUtils.model)
        DeviceUtils.uniqueDeviceId?.also { put("deviceID", it) }

        Session.info.advertiserId?.also { put("advertiserId", it) }
    }

}
